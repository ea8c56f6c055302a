/*
 * Carries team sizing and income ratio settings read from JSON, with 0 given as the default for
 * each integer.
 */
package app.model

import org.json.JSONObject

data class TeamConfig(
    val formSize: Int,
    val maxSize: Int,
    val incomeRatioBp: Int
) {
    /**
     * Prints whole hundreds without decimals: 1500 gives "15%", while 1250 goes through floating
     * division and gives "12.5%".
     */
    fun formatIncomeRatio(): String {
        return if (incomeRatioBp % 100 == 0) {
            "${incomeRatioBp / 100}%"
        } else {
            "${incomeRatioBp / 100.0}%"
        }
    }

    companion object {
        fun fromJson(json: JSONObject): TeamConfig {
            return TeamConfig(
                formSize = JsonHelper.getInt(json, "form_size", 0),
                maxSize = JsonHelper.getInt(json, "max_size", 0),
                incomeRatioBp = JsonHelper.getInt(json, "income_ratio_bp", 0)
            )
        }
    }
}
