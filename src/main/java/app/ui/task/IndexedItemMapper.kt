/*
 * Maps an index to transform(index, items[index]); an out-of-range index throws.
 */
package app.ui.task

class IndexedItemMapper<T, R>
    (
        private val transform: (Int, T) -> R,
        private val items: List<T>,
    ) : (Int) -> R {
        override fun invoke(index: Int): R = transform(index, items[index])
    }
