/*
 * Builds comparators that order objects by a list of selector keys, tried in turn until one
 * differs; compareNullable puts null keys first, and naturalOrder reuses the shared NaturalOrder
 * object.
 */
package app.sorting

public fun <T> compareBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> where T : Any {
    require(selectors.size > 0)
    return Comparator<T> { a, b -> compareBySelectors(a, b, selectors) }
}

private fun <T> compareBySelectors(a: T, b: T, selectors: Array<out (T) -> Comparable<*>?>): Int where T : Any {
    for (selector in selectors) {
        val valA = selector(a)
        val valB = selector(b)
        val cmp = compareNullable(valA as Comparable<Any>?, valB as Comparable<Any>?)
        if (cmp != 0) return cmp
    }
    return 0
}

public fun compareNullable(a: Comparable<Any>?, b: Comparable<Any>?): Int {
    if (a === b) return 0
    // A null sorts before any value; for example, keys (null, 3) give -1.
    if (a == null) return -1
    if (b == null) return 1
    return a.compareTo(b)
}

public fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    return NaturalOrder as Comparator<T>
}
