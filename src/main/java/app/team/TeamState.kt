/*
 * Holds the team screen's immutable state: the caller's team data, paged member and fund lists,
 * and the inputs and open flags for each create, join, invite, extract, dissolve and leave flow.
 */
package app.team

import app.model.TeamFundRow
import app.model.TeamMe
import app.model.TeamMemberRow
import app.model.TeamPeek
import app.ui.components.formatAmount

/**
 * 团队页共用的界面状态。
 */
data class TeamState(
    val loading: Boolean = true,
    val me: TeamMe? = null,
    val members: List<TeamMemberRow> = emptyList(),
    val membersTotal: Int = 0,
    val membersMore: Boolean = false,
    val funds: List<TeamFundRow> = emptyList(),
    val fundsTotal: Int = 0,
    val fundsMore: Boolean = false,
    val blocked: Boolean = false,
    val error: String? = null,
    val busy: Boolean = false,
    val message: String? = null,
    val createPage: Boolean = false,
    val createName: String = "",
    val joinPage: Boolean = false,
    val joinNo: String = "",
    val joinReason: String? = null,
    val joinPreview: TeamPeek? = null,
    val inviteSheet: Boolean = false,
    val extractPage: Boolean = false,
    val extractAmount: String = "",
    val dissolveConfirm: Boolean = false,
    val leaveConfirm: Boolean = false,
    val extractError: String? = null,
) {
    /**
     * Empty when no team data is loaded or the team has no name.
     */
    val teamName: String get() = me?.team?.name ?: ""

    /** 提取金额输入的校验提示；输入合法时为 null。 */
    val extractHint: String?
        get() {
            val a = me?.balance ?: 0
            val s = extractAmount.trim()
            val n = s.toIntOrNull()
            // Checks run in order. With a balance of 500, blank input gives the range hint, "0" or
            // "abc" the integer hint, "600" the maximum hint, and "300" null.
            return when {
                s.isEmpty() -> "单次可提取 1 – ${formatAmount(a)} 金豆"
                n == null || n <= 0 -> "请输入大于 0 的整数金豆"
                n > a -> "最多可提取 ${formatAmount(a)} 金豆"
                else -> null
            }
        }
}
