package app.model

/** 界面配置 pages 的页面；[key] 是 pages 中的键。 */
enum class AppText(val key: String) {
    /**
     * Keys must match the pages keys exactly.
     */
    Common("common"),
    Task("task"),
    Encyclopedia("encyclopedia"),
    Shop("shop"),
}
