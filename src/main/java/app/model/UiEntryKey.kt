package app.model

/** 界面配置 entries 的入口；[key] 是入口的键。 */
enum class UiEntryKey(val key: String) {
    /**
     * Keys must match the entries keys exactly.
     */
    SIGN_IN("sign_in"),
    INVITE("invite"),
    TASKS("tasks"),
}
