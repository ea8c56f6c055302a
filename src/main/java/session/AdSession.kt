/*
 * Keeps account data, settings, search history, ad display counts and cached server JSON in one
 * SharedPreferences file, each property reading or writing prefs directly and saving with apply.
 * Only entitlements is mirrored in Compose state, so the UI can observe it; every other value is
 * read fresh on each access. clear and clearCache remove different key sets, and ad counters are
 * keyed by date string, so each new date starts from zero without any cleanup.
 */
package session

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.model.JsonHelper
import dates.DateFormats
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * 本地会话存储（SharedPreferences）：令牌与账户、协议、引导、阅读与音效设置、搜索历史、
 * 广告展示记录和服务端配置缓存。
 */
class AdSession(context: Context) {
    private val prefs = context.getSharedPreferences("ad_session", Context.MODE_PRIVATE)

    /** 本次进程的会话 id，用于拼接广告事件 id。 */
    private val processSessionId = UUID.randomUUID().toString().replace("-", "")

    /**
     * key is the suffix of the history prefs key, e.g. Shop gives "search_history_shop".
     */
    enum class SearchType(val key: String) { Shop("shop"), Encyclopedia("encyclopedia") }

    // 账户
    val accessToken: String? get() = prefs.getString(KEY_TOKEN, null)
    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit().putString(KEY_USER_ID, value).apply()
    /**
     * Defaults to true, so a missing key, as on a fresh install or after clear, reads as guest.
     */
    var isGuest: Boolean
        get() = prefs.getBoolean(KEY_GUEST, true)
        set(value) = prefs.edit().putBoolean(KEY_GUEST, value).apply()
    var phone: String?
        get() = prefs.getString(KEY_PHONE, null)
        set(value) = prefs.edit().putString(KEY_PHONE, value).apply()
    var nickname: String?
        get() = prefs.getString(KEY_NICKNAME, null)
        set(value) = prefs.edit().putString(KEY_NICKNAME, value).apply()

    /** 权益（功能编码 → 是否开通）；读写经 Compose 状态，界面随之刷新。 */
    var entitlements: Map<String, Boolean> by mutableStateOf(JsonHelper.parseBooleanMap(prefs.getString(KEY_ENTITLEMENTS, null)))
        /**
         * Only updateEntitlements changes it, keeping the Compose state and the stored JSON in
         * step.
         */
        private set

    fun updateEntitlements(value: Map<String, Boolean>) {
        entitlements = value
        prefs.edit().putString(KEY_ENTITLEMENTS, JSONObject(value).toString()).apply()
    }

    /**
     * A blank token counts as logged out, the same as no token.
     */
    fun isLoggedIn(): Boolean = !accessToken.isNullOrBlank()

    fun saveAccount(
        userId: String?,
        accessToken: String?,
        isGuest: Boolean,
        phone: String?,
        nickname: String?,
        entitlements: Map<String, Boolean>,
    ) {
        // Account fields are written in one edit; entitlements then go through updateEntitlements
        // so the Compose state updates as well.
        prefs.edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_TOKEN, accessToken)
            .putBoolean(KEY_GUEST, isGuest)
            .putString(KEY_PHONE, phone)
            .putString(KEY_NICKNAME, nickname)
            .apply()
        updateEntitlements(entitlements)
    }

    /** 清除令牌、账户与权益；协议、设置、历史与广告记录保留。 */
    fun clear() {
        prefs.edit()
            .remove(KEY_TOKEN).remove(KEY_USER_ID).remove(KEY_GUEST)
            .remove(KEY_PHONE).remove(KEY_NICKNAME)
            .apply()
        // Resets the Compose state too, so entitlement-gated UI switches off at once.
        updateEntitlements(emptyMap())
    }

    /** 清除缓存的配置/协议与搜索历史，账户不受影响。 */
    fun clearCache() {
        val edit = prefs.edit().remove(KEY_CLIENT_CONFIG).remove(KEY_LEGAL)
        // Each search type has its own history key, so every type's history is removed.
        SearchType.entries.forEach { edit.remove(historyKey(it)) }
        edit.apply()
    }

    // 协议：code → 已同意的版本
    fun agreedKeys(): Map<String, String> {
        // Missing or unparseable JSON gives an empty map.
        val json = JsonHelper.parseJsonObject(prefs.getString(KEY_AGREEMENTS, null)) ?: return emptyMap()
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    fun saveAgreements(agreed: Map<String, String>) {
        // Map plus keeps existing codes and lets the new version win: {a:1, b:1} + {b:2} gives
        // {a:1, b:2}.
        val merged = agreedKeys() + agreed
        prefs.edit().putString(KEY_AGREEMENTS, JSONObject(merged).toString()).apply()
    }

    // 引导与设置
    var guideDone: Boolean
        get() = prefs.getBoolean(KEY_GUIDE_DONE, false)
        set(value) = prefs.edit().putBoolean(KEY_GUIDE_DONE, value).apply()
    var fontScale: Float
        get() = prefs.getFloat(KEY_FONT_SCALE, 1f)
        set(value) = prefs.edit().putFloat(KEY_FONT_SCALE, value).apply()
    /**
     * Both sound switches default to on.
     */
    var clickSound: Boolean
        get() = prefs.getBoolean(KEY_CLICK_SOUND, true)
        set(value) = prefs.edit().putBoolean(KEY_CLICK_SOUND, value).apply()
    var rewardSound: Boolean
        get() = prefs.getBoolean(KEY_REWARD_SOUND, true)
        set(value) = prefs.edit().putBoolean(KEY_REWARD_SOUND, value).apply()

    // 搜索历史：最近的在前，去重，最多 10 条
    fun getSearchHistory(type: SearchType): List<String> {
        // A corrupt stored value is treated as empty history instead of failing.
        val array = try { JSONArray(prefs.getString(historyKey(type), "[]")) } catch (e: Exception) { JSONArray() }
        return List(array.length()) { array.optString(it) }
    }

    fun addSearchHistory(keyword: String, type: SearchType) {
        if (keyword.isBlank()) return
        // A repeated keyword moves to the front: history [b, a] plus "a" gives [a, b]; an eleventh
        // distinct keyword drops the oldest.
        val next = (listOf(keyword) + getSearchHistory(type).filter { it != keyword }).take(HISTORY_LIMIT)
        prefs.edit().putString(historyKey(type), JSONArray(next).toString()).apply()
    }

    fun clearSearchHistory(type: SearchType) {
        prefs.edit().remove(historyKey(type)).apply()
    }

    private fun historyKey(type: SearchType) = "search_history_${type.key}"

    // 广告展示记录：按日期（上海时区 yyyy-MM-dd）计数
    fun getDailyShowCount(date: String): Int = prefs.getInt("ad_day_$date", 0)

    /**
     * Counts are per slot and per date string, so a new date starts at zero.
     */
    fun getSlotDailyShowCount(slotCode: String, date: String): Int = prefs.getInt("ad_slot_${slotCode}_$date", 0)

    /** 0 表示从未展示。 */
    fun getLastShownAt(slotCode: String): Long = prefs.getLong("ad_last_$slotCode", 0L)

    /**
     * One show increments the day total and this slot's day count and sets its last-shown time;
     * two shows of slot "a" on one date leave both ad_day_<date> and ad_slot_a_<date> at 2.
     */
    fun recordShown(slotCode: String) {
        val now = System.currentTimeMillis()
        val date = DateFormats.formatMillisAsDate(now)
        prefs.edit()
            .putInt("ad_day_$date", getDailyShowCount(date) + 1)
            .putInt("ad_slot_${slotCode}_$date", getSlotDailyShowCount(slotCode, date) + 1)
            .putLong("ad_last_$slotCode", now)
            .apply()
    }

    /**
     * Fixed for this instance's lifetime; a new AdSession or process gets a new id.
     */
    fun sessionId(): String = processSessionId

    // 服务端原始 JSON 缓存
    fun saveLegalDocumentsJson(json: String) = prefs.edit().putString(KEY_LEGAL, json).apply()
    fun getLegalDocumentsJson(): String? = prefs.getString(KEY_LEGAL, null)
    fun saveClientConfigJson(json: String) = prefs.edit().putString(KEY_CLIENT_CONFIG, json).apply()
    fun getClientConfigJson(): String? = prefs.getString(KEY_CLIENT_CONFIG, null)

    private companion object {
        const val KEY_TOKEN = "access_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_GUEST = "is_guest"
        const val KEY_PHONE = "phone"
        const val KEY_NICKNAME = "nickname"
        const val KEY_ENTITLEMENTS = "entitlements"
        const val KEY_AGREEMENTS = "agreements"
        const val KEY_GUIDE_DONE = "guide_done"
        const val KEY_FONT_SCALE = "font_scale"
        const val KEY_CLICK_SOUND = "click_sound"
        const val KEY_REWARD_SOUND = "reward_sound"
        const val KEY_LEGAL = "legal_documents_json"
        const val KEY_CLIENT_CONFIG = "client_config_json"
        // Cap for each search type's history list.
        const val HISTORY_LIMIT = 10
    }
}
