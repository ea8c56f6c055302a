/*
 * Wraps an enum's constants array in the read-only list view EnumEntriesList.
 */
package enums

public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
