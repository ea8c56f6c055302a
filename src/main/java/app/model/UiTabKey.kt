/*
 * Bottom tabs; HOME and MINE are the required ones restored when missing from config.
 */
package app.model

/** 底部标签；[required] 的标签在配置缺失时补回。 */
enum class UiTabKey(val key: String, val required: Boolean) {
    HOME("home", true),
    TASK("task", false),
    ENCYCLOPEDIA("encyclopedia", false),
    SHOP("shop", false),
    MINE("mine", true),
}
