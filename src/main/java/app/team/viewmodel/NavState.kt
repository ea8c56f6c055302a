package app.team.viewmodel

import app.model.AppMe
import app.model.AppVersion
import app.model.FeatureFlags
import app.model.InviteMe
import app.model.NewUserReward
import app.model.RedPacketRules
import app.model.TeamMe
import app.model.WalletSummary

/** 「我的」页状态：资料、余额、各入口的计数与版本信息。 */
data class NavState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val profile: AppMe? = null,
    val wallet: WalletSummary = WalletSummary.EMPTY,
    val actionCard: InviteMe? = null,
    val featureFlags: FeatureFlags = FeatureFlags.DEFAULT,
    val newUserReward: NewUserReward? = null,
    val teamMe: TeamMe? = null,
    val redPacketRules: RedPacketRules? = null,
    // 报名总数、审核中的报名数、进行中的提现数
    val total: Int = 0,
    val reviewCount: Int = 0,
    val withdrawCount: Int = 0,
    val userTag: String? = null,
    val siteName: String = "",
    val latestVersion: AppVersion? = null,
    val hasUpdate: Boolean = false,
    val errorMessage: String? = null,
    val message: String? = null,
)
