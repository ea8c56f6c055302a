package app.api

/** 登录态已失效 */
val ApiException.isAuthExpired: Boolean
    get() = code == 20006

/** 可在回调后重试请求的错误码 */
val ApiException.isRetryable: Boolean
    get() = code in setOf(
        20000,
        20001,
        20002,
    )
