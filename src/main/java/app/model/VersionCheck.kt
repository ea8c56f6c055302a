/*
 * Turns a version-check JSON object into two update flags plus optional latest-version data. Both
 * flags are false when absent.
 */
package app.model

import org.json.JSONObject

/**
 * App 版本检查结果。
 *
 * @property hasUpdate 是否存在新版本。
 * @property forceUpdate 是否强制更新。
 * @property latest 最新版本信息；缺失时为 null。
 */
data class VersionCheck(
    val hasUpdate: Boolean,
    val forceUpdate: Boolean,
    val latest: AppVersion?,
) {
    companion object {
        fun fromJson(obj: JSONObject?): VersionCheck {
            // When latest is missing or is not an object, AppVersion.parse is not called and
            // latest stays null.
            val latestObj = JsonHelper.optJsonObject(obj, "latest")
            return VersionCheck(
                hasUpdate = JsonHelper.getBoolean(obj, "has_update", false),
                forceUpdate = JsonHelper.getBoolean(obj, "force_update", false),
                latest = latestObj?.let { AppVersion.parse(it) },
            )
        }
    }
}
