/*
 * Maps each index to null, though an out-of-range index still throws.
 */
package app.feedback

class NullItemProvider(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
