/*
 * Stores up to ten integer settings by slot id, with a bitmask recording which slots have been
 * assigned. Setting a slot marks it present. Getters fall back to fixed defaults for unset slots.
 * Merging copies only the slots that the other instance has set, overwriting the same slots here.
 */
package net.lorralin

class Settings {
    @JvmField
    val values = IntArray(10)

    // Bit i is set when slot i holds a value.
    @JvmField
    var presentFlags: Int = 0

    fun countSet(): Int {
        return Integer.bitCount(presentFlags)
    }

    /**
     * Returns the raw slot, which reads 0 for a slot that was never set, and throws for ids
     * outside 0..9.
     */
    fun valueAt(id: Int): Int {
        return values[id]
    }

    fun getSlotFourOrMax(): Int {
        return if (isSet(4)) values[4] else Int.MAX_VALUE
    }

    fun getSlotSevenOrMax(): Int {
        return if (isSet(7)) values[7] else 65535
    }

    fun getSlotOneOrMinusOne(): Int {
        return if (isSet(1)) values[1] else -1
    }

    fun getSlotFiveOr(defaultValue: Int): Int {
        return if (isSet(5)) values[5] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        // For example, a presentFlags value of 0b10010 makes isSet(1) and isSet(4) true.
        return presentFlags and (1 shl id) != 0
    }

    fun merge(other: Settings) {
        for (i in 0..9) {
            if (other.isSet(i)) {
                set(i, other.valueAt(i))
            }
        }
    }

    operator fun set(id: Int, value: Int): Settings {
        // Ids outside 0..9 are ignored and the instance is returned unchanged, so set(12, 1)
        // leaves presentFlags as it was.
        if (id < 0 || id >= values.size) {
            return this
        }
        presentFlags = presentFlags or (1 shl id)
        values[id] = value
        return this
    }

    companion object
}
