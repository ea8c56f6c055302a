/*
 * Turns an integer count of cents into a signed decimal string with comma-grouped whole units and
 * no trailing zeros in the fraction.
 */
package app.ui.components;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class MoneyFormatKt {
    public static final String formatCents(int cents) {
        int abs = cents < 0 ? 1 : 0;
        // Widening to long first keeps the absolute value of Integer.MIN_VALUE from overflowing.
        long absCents = Math.abs((long)cents);
        long whole = absCents / 100L;
        long decimal = absCents % 100L;
        // Whole part with a comma between each group of three digits.
        String wholePart = StringsKt.reversed(CollectionsKt.joinToString((Iterable)StringsKt.chunked(StringsKt.reversed(String.valueOf(whole)).toString(), 3), (CharSequence)",", "", "", -1, "...", null)).toString();
        // With 120 cents the remainder 20 becomes "2", giving "1.2". With 5 it stays "05", and
        // with 100 it becomes empty, giving "1".
        String decimalPart = StringsKt.trimEnd(StringsKt.padStart(String.valueOf(decimal), 2, '0'), '0');
        String string = abs != 0 ? "-" : "";
        return string + wholePart + (decimalPart.length() == 0 ? "" : "." + decimalPart);
    }
}
