/*
 * Turns a list and an index-aware transform into a function from index to value.
 */
package app.feedback

class IndexedItemMapper(
    private val transform: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = transform(index, items[index])
}
