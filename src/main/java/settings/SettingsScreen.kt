/*
 * Renders the account settings page from a SettingsState snapshot and reports every user action
 * through callbacks, so the caller owns all state changes. The page can show one of three views. A
 * tapped legal document takes the whole screen first. While a close-account confirmation is
 * pending, the deletion page takes over. Otherwise the scrolling list is drawn, with a logout
 * dialog over it. Messages, logout and deletion are driven by flags in SettingsState that the
 * caller sets and clears.
 */
package settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talterix.ad.R
import app.ui.components.AppBlockButton
import app.ui.components.AppIcons
import app.ui.components.AppListContainer
import app.ui.components.AppListRow
import app.ui.components.AppNavBar
import app.ui.components.AppSwitch
import app.ui.components.AppTextField
import app.ui.components.FilterRow
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.ConfirmDialog
import app.ui.components.pageWidth
import app.ui.legal.LegalDocumentScreen
import app.model.LegalDocument
import app.theme.AppTheme
import app.theme.AppDimens
/**
 * Each pair is a reader scale factor and its label. The FilterRow index maps straight into this
 * list in both directions, so order matters.
 */
private val scaleOptions = listOf(0.90f to "小", 1.00f to "标准", 1.15f to "大")

/**
 * Holds no persistent state of its own apart from the selected legal document. Toggles, dialogs,
 * messages and navigation all read SettingsState and call back out.
 */
@Composable
fun SettingsScreen(
    state: SettingsState,
    onSetReaderScale: (Float) -> Unit,
    onSetDark: (Boolean) -> Unit,
    onSetClickSound: (Boolean) -> Unit,
    onSetRewardSound: (Boolean) -> Unit,
    onOpenGuide: () -> Unit,
    onClearCache: () -> Unit,
    onRequestLogout: () -> Unit,
    onDismissLogoutConfirm: () -> Unit,
    onLogout: () -> Unit,
    onRequestCloseAccount: () -> Unit,
    onDismissCloseAccountConfirm: () -> Unit,
    onCloseAccount: () -> Unit,
    onLoggedOut: () -> Unit,
    onConsumeMessage: () -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenProfile: () -> Unit = {},
    onOpenRealName: () -> Unit = {},
    onLoginExisting: () -> Unit = {},
    onOpenPhone: () -> Unit = {},
    onOpenWechatPay: () -> Unit = {},
    onOpenAbout: () -> Unit = {},
) {
    val scheme = AppTheme.colors
    // Local UI state, not part of SettingsState. A document opened here is cleared only by the
    // document screen's close callback.
    var selectedLegal by remember { mutableStateOf<LegalDocument?>(null) }
    // This check runs before the close-account check, so an open document covers the deletion page
    // too. The early return also skips the message effects.
    selectedLegal?.let {
        LegalDocumentScreen(it) { selectedLegal = null }
        return
    }
    // While state.confirmCloseAccount is true, the deletion page replaces the whole settings page,
    // including the message effects below; its loggedIn flag is fed from state.closingAccount.
    if (state.confirmCloseAccount) {
        AccountDeletionScreen(
            loggedIn = state.closingAccount,
            onBack = onDismissCloseAccountConfirm,
            onConfirm = onCloseAccount,
        )
        return
    }

    val clipboard = LocalClipboardManager.current
    val message = LocalAppMessage.current
    // Runs on every recomposition; the fallback label comes from a string resource, so it tracks
    // the current locale.
    val appLabel = state.platform.getSiteNameOrDefault(stringResource(R.string.app_name))

    // Keyed on loggedOut, so it runs once per change; the optional logged-out message is shown
    // before onLoggedOut, which lets the caller navigate away.
    LaunchedEffect(state.loggedOut) {
        if (state.loggedOut) {
            state.leaveNotice?.let { message.show(it) }
            onLoggedOut()
        }
    }
    // Keyed on the message value. Showing it and then calling onConsumeMessage lets the caller
    // reset it to null, so a later message, even an identical one, changes the key and shows
    // again.
    LaunchedEffect(state.message) {
        state.message?.let {
            message.show(it)
            onConsumeMessage()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(scheme.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(
            title = "设置",
            onBackClick = onBack,
        )
        // The padding comes after verticalScroll, so it sits inside the scrolling content and
        // scrolls with the rows.
        Column(
            modifier = Modifier
                .pageWidth()
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppTheme.spacing.padX)
                .padding(top = AppTheme.spacing.sectionGap, bottom = AppDimens.pageBottom),
        ) {

            AppListContainer {
                AppListRow(label = "个人资料", icon = AppIcons.Person, subtitle = "头像与昵称", onClick = onOpenProfile)
                // A null user and a user without a phone both fall back to the same placeholder
                // subtitle.
                AppListRow(label = "手机号", icon = AppIcons.Phone, subtitle = state.me?.phone ?: "未绑定", onClick = onOpenPhone)
                AppListRow(label = "微信收款", icon = AppIcons.Phone, subtitle = "收款账户与授权", onClick = onOpenWechatPay)
                AppListRow(label = "实名认证", icon = AppIcons.Lock, subtitle = state.me?.getDisplayName() ?: "未绑定", hideDivider = true, onClick = onOpenRealName)
            }
            Spacer(Modifier.height(12.dp))
            AppListContainer {
                AppListRow(label = "新手指引", icon = AppIcons.Book, onClick = onOpenGuide)
                // With an empty document list, a single row calls onRetry instead, so the caller
                // can fetch the documents again.
                if (state.documents.isEmpty()) {
                    AppListRow(label = "协议暂不可用", onClick = onRetry)
                } else {
                    state.documents.forEach { doc ->
                        AppListRow(label = doc.title, onClick = { selectedLegal = doc })
                    }
                }
                AppListRow(label = "关于与版本", value = appLabel, hideDivider = true, onClick = onOpenAbout)
            }
            Spacer(Modifier.height(12.dp))
            AppListContainer {
                // A null user is treated like a guest. Both get the single login row instead of
                // the logout and delete rows.
                val observedMe = state.me
                if (observedMe != null && !observedMe.isGuest) {
                    AppListRow(label = "退出登录", subtitle = "退出当前账户", icon = AppIcons.Person, onClick = onRequestLogout)
                    AppListRow(label = "注销账户", icon = AppIcons.Trash, subtitle = "注销后无法恢复", onClick = onRequestCloseAccount, hideDivider = true)
                } else {
                    AppListRow(
                        label = "登录已有账号",
                        icon = AppIcons.Person,
                        hideDivider = true,
                        subtitle = "切换至已有账户",
                        onClick = onLoginExisting,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            AppListContainer {
                // Tapping the row sends the negation of the current value. The switch sends its
                // own new value. Both go through onSetDark, so the caller's state decides what the
                // switch shows.
                AppListRow(label = "深色外观", showChevron = false, onClick = { onSetDark(!state.themeDark) }) {
                    AppSwitch(checked = state.themeDark, onCheckedChange = onSetDark)
                }
                AppListRow(label = "阅读字号", showChevron = false, hideDivider = true) {
                    FilterRow(
                        options = scaleOptions.map { it.second },
                        selectedIndex = scaleOptions.indexOfFirst { it.first == state.readerScale },
                        onSelect = { onSetReaderScale(scaleOptions[it].first) },
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            AppListContainer {
                // Like the dark-mode row, the row tap and the switch both report through the same
                // callback. Only the switch's state comes from the caller.
                AppListRow(label = "点击音效", onClick = { onSetClickSound(!state.clickSound) }) {
                    AppSwitch(checked = state.clickSound, onCheckedChange = onSetClickSound)
                }
                AppListRow(label = "奖励音效", onClick = { onSetRewardSound(!state.rewardSound) }) {
                    AppSwitch(checked = state.rewardSound, onCheckedChange = onSetRewardSound)
                }
                AppListRow(label = "清除缓存", onClick = onClearCache, hideDivider = true)
            }
        }
    }

    // This is declared after the page Column, so the dialog draws over the list. While
    // state.loggingOut is true, the dialog shows its loading state.
    if (state.confirmLogout) {
        ConfirmDialog(
            title = "退出登录？",
            onDismiss = onDismissLogoutConfirm,
            onConfirm = onLogout,
            message = "退出后本机将以游客身份继续使用；金豆、报名记录与奖励都保留在账号里，重新登录即可恢复。",
            confirmText = "退出登录",
            danger = true,
            loading = state.loggingOut,
        )
    }

}

/**
 * The deletion request is gated behind typing a fixed phrase. While loggedIn is true, back
 * navigation, the text field and the confirm button are all inactive.
 */
@Composable
fun AccountDeletionScreen(
    loggedIn: Boolean,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The typed text is local. It is lost once this screen leaves composition, for example after
    // onBack.
    var text by remember { mutableStateOf("") }
    // The handler is always enabled. When loggedIn is true it still consumes the system back press
    // but does nothing, so the user cannot leave mid-request.
    BackHandler { if (!loggedIn) onBack() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The toolbar back button uses the same guard as the system back handler, so both exits
        // behave alike.
        AppNavBar(title = "注销账号", onBackClick = { if (!loggedIn) onBack() })
        ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
            Spacer(Modifier.height(16.dp))
            NoticeBar("注销不可恢复；存在在途资金或担任团长时服务端会阻止注销。")
            Spacer(Modifier.height(16.dp))
            Column {
                AppTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = "",
                    placeholder = "请输入“注销账号”",
                    enabled = !loggedIn,
                )
                Spacer(Modifier.height(20.dp))
                // The comparison is exact, with no trimming. The phrase in the placeholder, minus
                // its quote marks, enables the button. The same phrase with a trailing space
                // leaves it disabled.
                AppBlockButton(text = "确认注销账号", onClick = onConfirm, enabled = !loggedIn && text == "注销账号")
            }
        }
    }
}
