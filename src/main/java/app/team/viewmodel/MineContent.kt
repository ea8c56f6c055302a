/*
 * Renders the profile screen from one NavState snapshot and sends every user action out through
 * the callbacks, so the screen itself keeps only the skipResume flag. A LaunchedEffect shows each
 * new one-off message and reports it consumed, and a lifecycle observer asks for a silent refresh
 * on every resume except the first. The body chooses between a loading view, an error view and the
 * scrolling content by looking at profile and loading. Feature flags decide which balance cards,
 * list rows and whole sections appear.
 */
package app.team.viewmodel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.model.FeatureType
import app.theme.AppTheme
import app.ui.components.AppAvatar
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppListContainer
import app.ui.components.AppListRow
import app.ui.components.AppNavBar
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.MoneyFormatKt
import app.ui.components.RefreshBox
import app.ui.components.ScrollColumn
import app.ui.components.SectionLabel
import app.ui.components.formatAmount

/** 「我的」页：资料、金豆与红包余额，以及通往各功能的入口。 */
@Composable
fun MineContent(
    state: NavState,
    onRefresh: () -> Unit,
    onSilentRefresh: () -> Unit,
    onLoadUpdate: () -> Unit,
    onWallet: () -> Unit,
    onRedPacketWallet: () -> Unit,
    onWithdraw: () -> Unit,
    onWithdrawRecords: () -> Unit,
    onConvert: () -> Unit,
    onTeam: () -> Unit,
    onShop: () -> Unit,
    onEnrollments: () -> Unit,
    onMessages: () -> Unit,
    onFeedback: () -> Unit,
    onBindPhone: () -> Unit,
    onSettings: () -> Unit,
    onCheckUpdate: () -> Unit,
    onNewUserReward: () -> Unit,
    onProfileEdit: () -> Unit,
    onConsumeStartMessage: () -> Unit,
    onSignIn: () -> Unit,
    onShopOrders: () -> Unit,
    onInvite: () -> Unit,
    onReplayGuide: () -> Unit,
) {
    val colors = AppTheme.colors
    val appMessage = LocalAppMessage.current
    // The Withdraw flag is checked twice below: once for the red-packet balance card and once for
    // the four red-packet and withdrawal rows in the wallet section.
    val flags = state.featureFlags
    // Keyed on the message text, so the effect runs again only when the text changes. After
    // showing it, onConsumeStartMessage lets the state clear the message. When it becomes null,
    // the effect runs once more and the let block does nothing.
    LaunchedEffect(state.message) {
        state.message?.let {
            appMessage.show(it)
            onConsumeStartMessage()
        }
    }
    // 从其它页面返回时静默刷新；首次进入由 ViewModel 自己加载
    var skipResume by rememberSaveable { mutableStateOf(true) }
    // Keying the effect on the owner means a new owner gets its own observer, and the old observer
    // is removed first.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // addObserver replays lifecycle events up to the owner's current state, so a screen that
        // is already resumed receives ON_RESUME at registration. The first resume only clears
        // skipResume. Because the flag is saved with rememberSaveable, it stays false after
        // recreation, and the resume that follows does call onSilentRefresh.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (skipResume) skipResume = false else onSilentRefresh()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops a screen that has left composition from still
        // triggering refreshes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        // A blank site name gives a null subtitle instead of an empty line.
        AppNavBar(title = "我的", subtitle = state.siteName.ifBlank { null })
        val profile = state.profile
        // The order of these checks matters. With no profile and loading true, the spinner shows.
        // With no profile and loading false, the error view shows, using a fallback text when
        // errorMessage is null, and retry calls onLoadUpdate. Once a profile exists, the content
        // stays on screen even if loading is true again.
        when {
            profile == null && state.loading -> LoadingState()
            profile == null -> ErrorState(state.errorMessage ?: "加载失败，请稍后重试", onLoadUpdate)
            else -> RefreshBox(refreshing = state.refreshing, onRefresh = onRefresh) {
                ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                    Spacer(Modifier.height(AppTheme.spacing.contentTop))
                    AppCard(onClick = onProfileEdit) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AppAvatar(imageUrl = profile.avatarUrl, size = 56.dp, name = profile.nickname)
                            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                                Text(profile.nickname, color = colors.textPrimary, style = AppTheme.typography.h2)
                                // listOfNotNull drops every null entry. Guests show "游客" in place
                                // of the masked phone. For example, a level of null and a userTag
                                // of "42" give "<masked phone> · ID 42".
                                val tags = listOfNotNull(
                                    if (profile.isGuest) "游客" else profile.getMaskedPhone(),
                                    profile.level?.name,
                                    state.userTag?.let { "ID $it" },
                                )
                                Text(tags.joinToString(" · "), color = colors.textSecondary, style = AppTheme.typography.cap)
                            }
                        }
                    }
                    Spacer(Modifier.height(AppTheme.spacing.cardGap))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Each card takes weight 1f, so with Withdraw off the bean card fills the
                        // whole row, and with it on the two cards split the row equally.
                        BalanceItem("金豆", formatAmount(state.wallet.balance), onWallet, Modifier.weight(1f))
                        if (flags.isEnabled(FeatureType.Withdraw)) {
                            // The red-packet balance is held in fen and goes through formatCents;
                            // the bean balance uses formatAmount.
                            BalanceItem("红包（元）", MoneyFormatKt.formatCents(state.wallet.redPacketBalanceFen), onRedPacketWallet, Modifier.weight(1f))
                        }
                    }
                    // This block appears only while newUserReward is non-null, and the row label
                    // shows the reward amount.
                    state.newUserReward?.let { reward ->
                        Spacer(Modifier.height(AppTheme.spacing.cardGap))
                        AppListContainer {
                            AppListRow(label = "新人奖励 ${formatAmount(reward.amount)} 金豆", icon = AppIcons.Gift, value = "去领取", hideDivider = true, onClick = onNewUserReward)
                        }
                    }
                    // The bind prompt shows when the phone is null or blank. A guest without a
                    // phone therefore sees it too.
                    if (profile.phone.isNullOrBlank()) {
                        Spacer(Modifier.height(AppTheme.spacing.cardGap))
                        AppListContainer {
                            AppListRow(label = "绑定手机号", icon = AppIcons.Phone, value = "保护账号与收益", hideDivider = true, onClick = onBindPhone)
                        }
                    }

                    MineSection("钱包") {
                        AppListRow(label = "金豆钱包", icon = AppIcons.Coin, onClick = onWallet)
                        if (flags.isEnabled(FeatureType.Withdraw)) {
                            AppListRow(label = "红包钱包", icon = AppIcons.Wallet, onClick = onRedPacketWallet)
                            AppListRow(label = "金豆转红包", icon = AppIcons.Trend, onClick = onConvert)
                            AppListRow(label = "提现", icon = AppIcons.WeChat, onClick = onWithdraw)
                            AppListRow(
                                label = "提现记录",
                                icon = AppIcons.Clock,
                                value = if (state.withdrawCount > 0) "${state.withdrawCount} 笔进行中" else null,
                                onClick = onWithdrawRecords,
                            )
                        }
                    }
                    // This section label is always drawn, even when all four flags inside are off,
                    // in which case its container is empty.
                    MineSection("任务与活动") {
                        if (flags.isEnabled(FeatureType.Task)) {
                            AppListRow(
                                label = "我的报名",
                                icon = AppIcons.Checklist,
                                value = if (state.reviewCount > 0) "${state.reviewCount} 个待审核" else null,
                                onClick = onEnrollments,
                            )
                        }
                        if (flags.isEnabled(FeatureType.SignIn)) AppListRow(label = "每日签到", icon = AppIcons.Calendar, onClick = onSignIn)
                        if (flags.isEnabled(FeatureType.Invite)) {
                            // Before actionCard loads, the invite row has no count.
                            AppListRow(label = "邀请好友", icon = AppIcons.Users, value = state.actionCard?.let { "已邀请 ${it.inviteeCount} 人" }, onClick = onInvite)
                        }
                        if (flags.isEnabled(FeatureType.Team)) {
                            // The trailing text is null unless both teamMe and its team exist.
                            AppListRow(label = "我的团队", icon = AppIcons.Users, value = state.teamMe?.team?.name, onClick = onTeam)
                        }
                    }
                    // Unlike the task section, the whole shop section, label included, is hidden
                    // when the Shop flag is off.
                    if (flags.isEnabled(FeatureType.Shop)) {
                        MineSection("金豆商城") {
                            AppListRow(label = "逛逛商城", icon = AppIcons.Bag, onClick = onShop)
                            AppListRow(label = "兑换订单", icon = AppIcons.Box, onClick = onShopOrders)
                        }
                    }
                    MineSection("服务") {
                        AppListRow(label = "消息中心", icon = AppIcons.Bell, onClick = onMessages)
                        if (flags.isEnabled(FeatureType.Feedback)) AppListRow(label = "意见反馈", icon = AppIcons.Headset, onClick = onFeedback)
                        AppListRow(
                            label = "检查更新",
                            icon = AppIcons.Refresh,
                            value = state.latestVersion?.takeIf { state.hasUpdate }?.let { "新版本 ${it.versionName}" },
                            onClick = onCheckUpdate,
                        )
                        AppListRow(label = "新手指引", icon = AppIcons.Compass, onClick = onReplayGuide)
                        AppListRow(label = "设置", icon = AppIcons.Settings, hideDivider = true, onClick = onSettings)
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * The modifier comes from the calling Row so that weight applies. The label is drawn small above a
 * large number in the accent colour.
 */
@Composable
private fun BalanceItem(label: String, value: String, onClick: () -> Unit, modifier: Modifier) {
    AppCard(modifier = modifier, onClick = onClick) {
        Text(label, color = AppTheme.colors.textSecondary, style = AppTheme.typography.cap)
        Text(value, color = AppTheme.colors.accent, style = AppTheme.typography.heroNum)
    }
}

/**
 * Each section starts with sectionGap spacing, then the label, then the caller's rows inside one
 * list container.
 */
@Composable
private fun MineSection(title: String, rows: @Composable () -> Unit) {
    Spacer(Modifier.height(AppTheme.spacing.sectionGap))
    SectionLabel(title)
    Spacer(Modifier.height(8.dp))
    AppListContainer { rows() }
}
