/*
 * Concatenates pages and drops any later item whose id was already seen.
 */
package app.core

// 分页合并：拼接当前列表与新一页，按 id 去重，保留先出现的项
object PageMerger {
    fun <T, K> mergeUnique(current: List<T>, page: List<T>, id: (T) -> K): List<T> {
        return (current + page).distinctBy(id)
    }
}
