/*
 * Builds an immutable ad-strategy snapshot from a JSON object. Its parse method reads three keys
 * through JsonHelper, passing 0 as the fallback for both counts.
 */
package app.model

import org.json.JSONObject

/**
 * 广告策略快照。
 *
 *   - [dailyIpuCap]            每日 IPU 上限
 *   - [newUserDays]            新用户口径天数
 *   - [newUserBlockTypes]      仅对新用户生效的屏蔽类型清单
 */
data class AdStrategy(
    val dailyIpuCap: Int,
    val newUserDays: Int,
    val newUserBlockTypes: List<String>
) {

    companion object {

        fun parse(json: JSONObject?): AdStrategy {
            return AdStrategy(
                dailyIpuCap = JsonHelper.getInt(json, "daily_ipu_cap", 0),
                newUserDays = JsonHelper.getInt(json, "new_user_days", 0),
                newUserBlockTypes = JsonHelper.getStringList(json, "new_user_block_types")
            )
        }
    }
}
