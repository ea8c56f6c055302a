/*
 * Presents an enum constants array as a fixed list whose contains and index lookups use each
 * constant's ordinal instead of scanning.
 */
package enums

import java.io.Serializable

internal class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(),
    EnumEntries<E>, Serializable {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): E {
        // The explicit check puts both the index and the size in the exception message.
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    fun containsEntry(element: E): Boolean {
        // Looks the entry up by its ordinal and checks it is the same constant
        val ordinal = element.ordinal
        return entries.getOrNull(ordinal) == element
    }

    override fun contains(element: E): Boolean = containsEntry(element)

    fun indexOfEntry(element: E): Int {
        val ordinal = element.ordinal
        // Assumes the array holds the constants in ordinal order; a constant whose ordinal slot
        // holds a different value reports -1.
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    override fun indexOf(element: E): Int = indexOfEntry(element)

    /**
     * Each constant appears at most once, so the last index is the same as the first.
     */
    fun lastIndexOfEntry(element: E): Int = indexOf(element)

    override fun lastIndexOf(element: E): Int = lastIndexOfEntry(element)
}
