/*
 * Parses the backend's JSON envelope and turns a nonzero code into an ApiException. parse fails
 * with code -1 when the text is not a JSON object. A missing code also becomes -1, and an absent
 * or JSON-null data field becomes null.
 */
package app.api

import app.model.JsonHelper
import org.json.JSONObject

/** 接口统一包装 { code, message, data } */
class ApiResponse(val code: Int, val message: String, val data: Any?) {
    /**
     * Only code 0 counts as success; a body carrying code 20006 is thrown here, and isAuthExpired
     * is true for the resulting exception.
     */
    fun unwrap(): Any? {
        if (code != 0) {
            throw ApiException(
                code,
                message,
            )
        }
        return data
    }

    companion object {
        fun parse(
            raw: String,
            httpStatus: Int,
        ): ApiResponse {
            val json =
                try {
                    JSONObject(raw)
                } catch (error: Exception) {
                    throw ApiException(
                        -1,
                        "响应不是有效数据",
                        httpStatus,
                    )
                }

            return ApiResponse(
                code = JsonHelper.optIntOrNull(json, "code") ?: -1,
                message = JsonHelper.optStringLenient(json, "message").orEmpty(),
                data =
                    if (json.has("data") && !json.isNull("data")) {
                        json.get("data")
                    } else {
                        null
                    },
            )
        }
    }
}
