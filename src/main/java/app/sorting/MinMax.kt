/*
 * Picks the largest or smallest of several numbers, or of two comparable values, in one pass that
 * keeps the best value seen so far.
 */
package app.sorting

public fun maxOf(a: Int, vararg others: Int): Int {
    var best = a
    for (value in others) {
        best = if (best >= value) best else value
    }
    return best
}

public fun maxOf(a: Float, vararg others: Float): Float {
    var best = a
    for (value in others) {
        best = Math.max(best, value)
    }
    return best
}

public fun <T : Comparable<T>> maxOf(a: T, b: T): T {
    // On a tie it returns a.
    return if (a >= b) a else b
}

public fun minOf(a: Float, vararg others: Float): Float {
    var best = a
    for (value in others) {
        best = Math.min(best, value)
    }
    return best
}
