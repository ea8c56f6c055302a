/*
 * Turns an ApiException into user text: fixed wording for -1 and -3, otherwise its message with
 * code-based fallbacks.
 */
package app.api

/** 把接口异常转成给用户看的提示文字。 */
object ErrorMessages {
    fun toMessage(e: ApiException): String = when (e.code) {
        // -1 的原文多为底层网络异常，-3 为未预期异常，均不直接展示
        -1 -> "网络连接失败，请检查网络后重试"
        -3 -> "加载失败，请稍后重试"
        else -> e.message.ifBlank { if (e.code == -2) "服务暂时不可用，请稍后重试" else "操作失败（${e.code}）" }
    }
}
