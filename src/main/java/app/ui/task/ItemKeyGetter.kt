package app.ui.task

/**
 * Always yields a null content type, but still throws for an index outside the list.
 */
class ItemKeyGetter
    (
        private val items: List<*>,
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            // The element is read only for its bounds check; every item shares the null content type.
            items[index]
            return null
        }
    }
