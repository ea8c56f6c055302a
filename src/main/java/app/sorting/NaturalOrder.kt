/*
 * Compares values by their own compareTo; reversed() returns ReverseOrder instead of wrapping this
 * comparator.
 */
package app.sorting

public object NaturalOrder : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any?>> {
        return ReverseOrder
    }
}
