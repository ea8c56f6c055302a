package app.ui.components;

import t5.u_2;
import t5.w_2;

import util.lists.a0_2;

public abstract class MoneyFormatKt {
    public static final String formatCents(int cents) {
        int abs = cents < 0 ? 1 : 0;
        // Widening before abs keeps Integer.MIN_VALUE positive. For example, -12345 gives whole
        // 123 and decimal 45.
        long absCents = Math.abs((long)cents);
        long whole = absCents / 100L;
        long decimal = absCents % 100L;
        // Whole part with a comma between each group of three digits.
        String wholePart = w_2.W0(a0_2.r0((Iterable)w_2.T0(w_2.W0(String.valueOf(whole)).toString(), (int)3), (CharSequence)",", null, null, (int)0, null, null, (int)62, null)).toString();
        String decimalPart = u_2.R0((String)u_2.h0(String.valueOf(decimal), (int)2, (char)'0'), (char)'0');
        String string = abs != 0 ? "-" : "";
        // The decimal point appears only when the decimal part is non-empty.
        return string + (String)wholePart + (decimalPart.length() == 0 ? "" : "." + decimalPart);
    }
}
