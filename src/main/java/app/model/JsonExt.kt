/*
 * Receiver-style wrappers that pass a possibly null JSONObject straight to the matching JsonHelper
 * method, so model parsers can chain calls. All null and type handling lives in JsonHelper.
 */
package app.model

import org.json.JSONObject

// JsonHelper 的扩展函数写法，供模型解析链式调用

fun JSONObject?.optStringLenient(key: String): String? = JsonHelper.optStringLenient(this, key)

fun JSONObject?.optNonBlankString(key: String): String? = JsonHelper.optNonBlankString(this, key)

fun JSONObject?.optIntOrNull(key: String): Int? = JsonHelper.optIntOrNull(this, key)

/**
 * The extra default parameter keeps this from clashing with JSONObject's own one-argument getInt.
 */
fun JSONObject?.getInt(key: String, default: Int): Int = JsonHelper.getInt(this, key, default)

fun JSONObject?.getBoolean(key: String, default: Boolean): Boolean = JsonHelper.getBoolean(this, key, default)

fun JSONObject?.optJsonObject(key: String): JSONObject? = JsonHelper.optJsonObject(this, key)

fun JSONObject?.getObjectList(key: String): List<JSONObject> = JsonHelper.getObjectList(this, key)

fun JSONObject?.getStringList(key: String): List<String> = JsonHelper.getStringList(this, key)

fun JSONObject?.toBooleanMap(): Map<String, Boolean> = JsonHelper.toBooleanMap(this)
