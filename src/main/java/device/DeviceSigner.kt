/*
 * Stamps a JSON body with a stored device id, the time in milliseconds and a fresh
 * 32-hex-character nonce; sign edits and returns the same object.
 */
package device

import android.content.Context
import org.json.JSONObject
import java.util.UUID

/**
 * 给登录类请求体附上设备标识：安装时生成并保存的 device_id，加上时间戳与随机 nonce。
 */
class DeviceSigner(context: Context) {
    private val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)

    /**
     * Generated and saved on first use, then reused across launches.
     */
    private val deviceId: String = prefs.getString(KEY_DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }

    fun sign(body: JSONObject): JSONObject = body
        .put("device_id", deviceId)
        .put("timestamp", System.currentTimeMillis())
        .put("nonce", UUID.randomUUID().toString().replace("-", ""))

    private companion object {
        const val KEY_DEVICE_ID = "device_id"
    }
}
