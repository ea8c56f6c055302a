package app.api

/** 业务或网络异常，保留接口错误码 */
class ApiException(
    val code: Int,
    override val message: String,
    val httpStatus: Int? = null,
) : Exception(message)
