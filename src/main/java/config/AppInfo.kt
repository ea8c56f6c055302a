/*
 * Holds build constants and the backend address; baseUrl reads the system property on every call,
 * so resolveUrl follows any change to it at once.
 */
package config

/**
 * 应用构建信息与后端地址。
 */
object AppInfo {
    /** 渠道号，随登录与版本检查上报。 */
    const val channelId: String = "official"

    /** 代理商编码；为空时不上报。 */
    const val agentCode: String = ""

    private const val VERSION_CODE = 1

    /** 后端地址，取系统属性 app.baseUrl，末尾不带 /。 */
    fun baseUrl(): String = System.getProperty("app.baseUrl") ?: "http://127.0.0.1:8080"

    fun versionCode(): Int = VERSION_CODE

    /** 相对路径按后端地址补全；绝对地址原样返回，空白返回 null。 */
    fun resolveUrl(url: String?): String? = when {
        // Example with the property unset: "img/a.png" and "/img/a.png" both become
        // <base>/img/a.png, with exactly one slash between.
        url.isNullOrBlank() -> null
        url.startsWith("http://") || url.startsWith("https://") -> url
        else -> baseUrl() + (if (url.startsWith("/")) url else "/$url")
    }
}
