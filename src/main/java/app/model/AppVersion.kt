/*
 * Holds one app update record read from a JSON object. parse maps the snake_case keys onto the
 * fields, putting an empty string or 0 where the helper yields nothing, and releaseNoteLines turns
 * the note into trimmed display lines.
 */
package app.model

import org.json.JSONObject

/**
 * 版本更新信息
 */
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val channel: String,
    val url: String,
    val fileHash: String?,
    val forceUpdate: Boolean,
    val minBuild: Int,
    val releaseNote: String?
) {
    /** 将多行 releaseNote 拆分为行列表，过滤空行 */
    val releaseNoteLines: List<String>
        get() = releaseNote
            ?.split('\n')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()

    companion object {
        // Blank file_hash and release_note stay null rather than empty. force_update falls back to
        // false and both integer fields to 0. As an example for releaseNoteLines, a note "a\n  \n
        // b" yields ["a", "b"].
        fun parse(json: JSONObject): AppVersion {
            return AppVersion(
                versionCode = JsonHelper.getInt(json, "version_code", 0),
                versionName = JsonHelper.optStringLenient(json, "version_name") ?: "",
                channel = JsonHelper.optStringLenient(json, "channel") ?: "",
                url = JsonHelper.optStringLenient(json, "url") ?: "",
                fileHash = JsonHelper.optNonBlankString(json, "file_hash"),
                forceUpdate = JsonHelper.getBoolean(json, "force_update", false),
                minBuild = JsonHelper.getInt(json, "min_build", 0),
                releaseNote = JsonHelper.optNonBlankString(json, "release_note")
            )
        }
    }
}
