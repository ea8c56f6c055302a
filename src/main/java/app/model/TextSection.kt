package app.model

/** 界面配置 texts 的分组；[key] 是 texts 中的键。 */
enum class TextSection(val key: String) {
    /**
     * Keys are lowercase and must match the texts keys exactly.
     */
    TASK("task"),
    SHOP("shop"),
    ENCYCLOPEDIA("encyclopedia"),
    DISCOVER("discover"),
}
