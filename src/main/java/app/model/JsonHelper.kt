/*
 * Reads fields from org.json values without throwing, turning missing keys and mismatched types
 * into null, empty collections or caller defaults. Scalar readers convert between strings, numbers
 * and booleans, and list readers drop elements of the wrong type. parseBooleanMap sends a raw
 * string through parseJsonObject and then toBooleanMap. Each function accepts a null input and
 * treats it like a missing value.
 */
package app.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * 从 org.json 安全解析数据模型所需的通用工具（字段缺失/类型不符/服务端返回数字字符串
 * 或布尔字符串时给默认值或做宽松转换）。
 */
object JsonHelper {

    /**
     * Numbers and booleans are turned into strings, so 3 gives "3" and true gives "true". Nested
     * objects, arrays and JSONObject.NULL give null.
     */
    fun optStringLenient(obj: JSONObject?, key: String): String? = when (val value = obj?.opt(key)) {
        null -> null
        is String -> value
        is Number, is Boolean -> value.toString()
        else -> null
    }

    /**
     * This is stricter than optStringLenient: a numeric value such as 5 yields null.
     */
    fun optString(obj: JSONObject?, key: String): String? {
        val value = obj?.opt(key)
        return if (value is String) value else null
    }

    /**
     * Empty and whitespace-only values become null, so "  " looks the same as a missing key.
     */
    fun optNonBlankString(obj: JSONObject?, key: String): String? = optStringLenient(obj, key)?.takeIf { it.isNotBlank() }

    fun getBoolean(obj: JSONObject?, key: String, default: Boolean): Boolean {
        return optBooleanOrNull(obj, key) ?: default
    }

    /**
     * Decimals truncate through toInt, so 2.9 gives 2. The string "2.9" fails toIntOrNull and
     * gives the default, and true counts as 1.
     */
    fun getInt(obj: JSONObject?, key: String, default: Int): Int {
        return when (val value = obj?.opt(key)) {
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull() ?: default
            is Boolean -> if (value) 1 else 0
            else -> default
        }
    }

    /**
     * Uses the same conversions as getInt, but returns null where getInt would return the caller's
     * default.
     */
    fun optIntOrNull(obj: JSONObject?, key: String): Int? {
        return when (val value = obj?.opt(key)) {
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull()
            is Boolean -> if (value) 1 else 0
            else -> null
        }
    }

    /**
     * Strings match case-insensitively after trimming, so " TRUE " is true and "yes" is null.
     * Numbers truncate first, so 0.5 reads as false.
     */
    fun optBooleanOrNull(obj: JSONObject?, key: String): Boolean? {
        return when (val value = obj?.opt(key)) {
            is Boolean -> value
            is String -> when (value.trim().lowercase()) {
                "true" -> true
                "false" -> false
                else -> null
            }
            is Number -> value.toInt() != 0
            else -> null
        }
    }

    /**
     * The type is checked first, so getJSONObject cannot throw on a missing or differently typed
     * value.
     */
    fun optJsonObject(obj: JSONObject?, key: String): JSONObject? {
        return if (obj != null && obj.opt(key) is JSONObject) obj.getJSONObject(key) else null
    }

    fun optJsonArray(obj: JSONObject?, key: String): JSONArray? {
        return if (obj != null && obj.opt(key) is JSONArray) obj.getJSONArray(key) else null
    }

    /**
     * Keeps only object elements, so an array holding an object, a number and null gives a list of
     * one.
     */
    fun toObjectList(array: JSONArray?): List<JSONObject> {
        if (array == null) return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.opt(i)
                if (item is JSONObject) add(item)
            }
        }
    }

    fun getObjectList(obj: JSONObject?, key: String): List<JSONObject> = toObjectList(optJsonArray(obj, key))

    /**
     * Null and nested values are dropped while numbers and booleans become strings, so ["a", 2,
     * null] gives ["a", "2"].
     */
    fun getStringList(obj: JSONObject?, key: String): List<String> {
        val array = optJsonArray(obj, key) ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                when (val value = array.opt(i)) {
                    is String -> add(value)
                    is Number, is Boolean -> add(value.toString())
                    else -> Unit
                }
            }
        }
    }

    /** 只保留值为布尔的键值对；对象为 null 时返回空映射。 */
    fun toBooleanMap(obj: JSONObject?): Map<String, Boolean> {
        if (obj == null) return emptyMap()
        return buildMap {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Unlike optBooleanOrNull, this does not convert the string "true" or the number
                // 1, so such keys are left out.
                val value = obj.opt(key)
                if (value is Boolean) put(key, value)
            }
        }
    }

    /** 解析 JSON 字符串为对象，失败返回 null。 */
    fun parseJsonObject(raw: String?): JSONObject? {
        // Blank input returns null before parsing. Malformed text is caught below and also yields
        // null.
        if (raw.isNullOrBlank()) return null
        return try {
            JSONObject(raw)
        } catch (e: Exception) {
            null
        }
    }

    /** 解析 JSON 字符串中值为布尔的键值映射。 */
    fun parseBooleanMap(raw: String?): Map<String, Boolean> = toBooleanMap(parseJsonObject(raw))
}
