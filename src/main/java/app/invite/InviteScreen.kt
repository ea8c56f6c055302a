/*
 * Renders the invite-friends page from an InviteState and hands loading, applying, retrying and
 * navigation back to the caller through callbacks. The when block shows one of three bodies: a
 * loading view, an error view only when there is an error and no invite data, or the scrolling
 * content. In the content, the card shows either the invite code with a copy button or an apply
 * button, then count and reward rows that read zero when invite is null. The only local state is
 * promptBind: the apply button sets it when the phone conditions are not met, and it keeps a
 * confirm dialog up until the user confirms or dismisses. The describeStat extension turns a
 * stage's conditionType and threshold into label text, falling back to conditionLabel for unknown
 * types.
 */
package app.invite

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.model.InviteStage
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonVariant
import app.ui.components.ConfirmDialog
import app.ui.components.ErrorState
import app.ui.components.IconTile
import app.ui.components.KeyValueRow
import app.ui.components.AppListRow
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.formatAmount
import app.theme.AppDimens

/**
 * 邀请好友：展示邀请码 / 累计邀请 / 已解锁 / 待解锁，提供复制、申请邀请码、跳转详情。
 * 申请前校验手机号。
 */
@Composable
fun InviteScreen(
    state: InviteState,
    onApply: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenBindPhone: () -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // The clipboard and the app message host are read once per composition so that the copy
    // button's click lambda can use both.
    val clipboard = LocalClipboardManager.current
    val message = LocalAppMessage.current
    // A plain remember keeps the dialog flag across recompositions but not across configuration
    // changes, and it starts false whenever the screen enters composition.
    var promptBind by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar("邀请好友", onBackClick = onBack)
        // Loading is checked first, so a state with both loading and error set shows only the
        // spinner.
        when {
            state.loading -> LoadingState(modifier = Modifier.padding(top = AppDimens.spaceLg))
            // An error with invite data still present falls through to the content branch. The
            // stale data is shown and the error text is not; for example, error "timeout" with
            // invite non-null renders the card.
            state.error != null && state.invite == null -> ErrorState(state.error, onRetry)
            else -> ScrollColumn(
                modifier = Modifier.padding(horizontal = AppDimens.spaceMd, vertical = 0.dp),
            ) {
                // 品牌文案区，位于数据卡片之上
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.surface, RoundedCornerShape(16.dp))
                        .border(1.dp, colors.border, RoundedCornerShape(16.dp))
                        .padding(horizontal = 20.dp, vertical = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    IconTile(icon = AppIcons.Gift, size = 48.dp)
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            "把小收获，\n分享给朋友。",
                            color = colors.textPrimary,
                            style = AppTheme.typography.h2,
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            "朋友完成指定条件后，奖励逐步解锁。",
                            color = colors.textSecondary,
                            style = AppTheme.typography.bodyCopy,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Every row in this card reads state.invite, so a null invite and an invite with a
                // null code both show the apply button.
                AppCard(
                    content = {
                        val invite = state.invite
                        val code = invite?.code
                        if (code != null) {
                            Text("我的邀请码", color = colors.textSecondary, style = AppTheme.typography.bodyCopy)
                            Spacer(modifier = Modifier.height(12.dp))
                            // The code uses the body style with extra letter spacing so its
                            // characters read apart.
                            Text(
                                text = code,
                                color = colors.textPrimary,
                                style = AppTheme.typography.body.copy(
                                    letterSpacing = 3.sp,
                                ),
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // The click lambda captures the smart-cast non-null code, writes it to
                            // the clipboard as an AnnotatedString, then shows a confirmation
                            // message.
                            AppBlockButton(
                                text = "复制邀请码",
                                onClick = {
                                    clipboard.setText(AnnotatedString(code))
                                    message.show("邀请码已复制")
                                },
                                variant = ButtonVariant.Ghost,
                            )
                        } else {
                            // While state.applying is true the label changes and enabled is false.
                            // The click applies only when phoneBound is true and phoneRequired is
                            // false. For example, phoneBound=true with phoneRequired=true opens
                            // the dialog rather than calling onApply.
                            AppBlockButton(
                                text = if (state.applying) "申请中…" else "申请我的邀请码",
                                enabled = !state.applying,
                                onClick = {
                                    // 不满足申请条件时先弹确认，不在这里直接跳绑定页
                                    if (state.phoneBound && !state.phoneRequired) onApply() else { promptBind = true }
                                },
                            )
                        }
                        KeyValueRow("邀请人数", (invite?.inviteeCount ?: 0).toString())
                        KeyValueRow("已解锁奖励", "${formatAmount(invite?.unlocked ?: 0)} 金豆")
                        KeyValueRow("待解锁奖励", "${formatAmount(invite?.locked ?: 0)} 金豆")
                    },
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Opening the progress detail is left entirely to onOpenDetail, and it does not
                // depend on whether a code exists.
                AppListRow(
                    label = "邀请进度",
                    subtitle = "查看朋友与奖励档位",
                    icon = AppIcons.Users,
                    showChevron = true,
                    onClick = onOpenDetail,
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Per the notice text, the locked amount shown above is not counted as available
                // balance.
                NoticeBar(
                    text = "达标后服务端自动解锁，待解锁金额不计入可用金豆。",
                )
            }
        }
    }

    // The dialog is emitted outside the Column, so it can appear over any of the three bodies.
    // Each of its buttons clears promptBind, and confirming also calls onOpenBindPhone after the
    // flag is cleared.
    if (promptBind) {
        ConfirmDialog(
            title = "绑定手机号后继续",
            message = "绑定后保留当前账户、金豆和全部记录。",
            confirmText = "去绑定",
            cancelText = "稍后",
            onConfirm = {
                promptBind = false
                onOpenBindPhone()
            },
            onDismiss = { promptBind = false },
        )
    }
}

// 奖励档位解锁条件的说明文案
fun InviteStage.describeStat(): String = when (conditionType) {
    "EARNING_TOTAL" -> "好友累计入账 $threshold 金豆"
    "TASK_COUNT" -> "好友完成 $threshold 个任务"
    "INVITE_COUNT" -> "我累计邀请 $threshold 人"
    "ACTIVE_DAYS" -> "好友活跃 $threshold 天"
    "AD_REVENUE" -> "好友累计广告奖励 $threshold 金豆"
    else -> "$conditionLabel $threshold"
}
