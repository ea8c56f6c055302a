package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.WechatBinding
import org.json.JSONObject

/** WeChat binding endpoints. */
class WechatBindApi(private val api: ApiClient) {

    /** POST /app/wechat/bind  body {code}; returns WechatBinding. */
    suspend fun bindWechat(code: String): Result<WechatBinding> = callSafely {
        // The code is sent exactly as received, with no check in this method.
        val body = JSONObject().put("code", code)
        val resp = api.postJson("/app/wechat/bind", body)
        // A non-object response reaches the factory as null rather than throwing here.
        WechatBinding.fromJson(resp as? JSONObject)
    }

    /** GET /app/wechat/bind — current binding status. */
    suspend fun fetchBindStatus(): Result<WechatBinding> = callSafely {
        // This cast throws when the response is not a JSON object, unlike the safe casts in the
        // other two calls.
        WechatBinding.fromJson(api.getJson("/app/wechat/bind") as JSONObject)
    }

    /** Calls [ApiClient.delete] on /app/wechat/bind and parses the returned binding, if any. */
    suspend fun unbindWechat(): Result<WechatBinding> = callSafely {
        // Unbinding is a DELETE on the path that bindWechat posts to and fetchBindStatus reads.
        val resp = api.delete("/app/wechat/bind")
        WechatBinding.fromJson(resp as? JSONObject)
    }
}
