package app.main

import app.model.ContentMessage
import app.model.EncyclopediaEntry
import app.model.FeatureFlags
import app.model.ShopProduct
import app.model.TaskItem
import app.model.WalletSummary

/** 首页状态：金豆余额、最新消息、精选任务、知识与好物推荐。 */
data class WalletUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val siteName: String = "",
    val nickname: String = "",
    val isGuest: Boolean = false,
    val levelName: String? = null,
    val continuousDays: Int = 0,
    val wallet: WalletSummary = WalletSummary.EMPTY,
    val tasks: List<TaskItem> = emptyList(),
    val encyclopedia: List<EncyclopediaEntry> = emptyList(),
    val latestMessage: ContentMessage? = null,
    val products: List<ShopProduct> = emptyList(),
    val flags: FeatureFlags = FeatureFlags.DEFAULT,
    val encyclopediaError: String? = null,
    val errorMessage: String? = null,
)
