/*
 * Orders values backwards by calling compareTo on the second argument; reversed() returns
 * NaturalOrder.
 */
package app.sorting

public object ReverseOrder : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any?>> {
        return NaturalOrder
    }
}
