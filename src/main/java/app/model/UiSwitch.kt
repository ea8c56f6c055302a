package app.model

/** 界面配置 switches 的开关；[key] 是 switches 中的键。 */
enum class UiSwitch(val key: String) {
    /**
     * Keys must match the switches keys exactly.
     */
    DISCOVER_RECOMMEND("discover_recommend"),
    DISCOVER_PRODUCTS("discover_products"),
    DISCOVER_NOTICE("discover_notice"),
}
