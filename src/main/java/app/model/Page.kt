/*
 * Generic paged result: items are mapped by a caller-supplied function, and the paging numbers
 * come from the same object.
 */
package app.model

import org.json.JSONObject

data class Page<T>(
    val items: List<T>,
    val total: Int,
    val page: Int,
    val pageSize: Int,
    val totalPages: Int
) {
    /**
     * For example, page 2 of 3 gives true and page 3 of 3 gives false.
     */
    val hasMore: Boolean
        get() = page < totalPages

    companion object {
        /**
         * total and pageSize fall back to the item count, page to 1, and totalPages to page, so a
         * response holding only items reads as one page with hasMore false.
         */
        fun <T> fromJson(obj: JSONObject?, map: (JSONObject) -> T): Page<T> {
            val items = JsonHelper.getObjectList(obj, "items").map(map)
            val page = JsonHelper.getInt(obj, "page", 1)
            return Page(
                items = items,
                total = JsonHelper.getInt(obj, "total", items.size),
                page = page,
                pageSize = JsonHelper.getInt(obj, "page_size", items.size),
                totalPages = JsonHelper.getInt(obj, "total_pages", page)
            )
        }
    }
}
