/*
 * Stateless team screen that renders TeamState and sends every user action to a callback; apart
 * from the remembered QR bitmap, it holds no state of its own. The main column picks one body, in
 * this order: loader, blocked notice, load error, the not-joined card, or JoinedTeam. Create,
 * join, invite, extract and confirm overlays are drawn after the column, each gated by its own
 * state flag, so the caller decides which are open. Joining takes two steps: a query fills
 * joinPreview, and only a preview that allows joining enables the join button.
 */
package app.team

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.model.TeamMe
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppBottomSheet
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.AppTextField
import app.ui.components.BannerStyle
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.ConfirmDialog
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.KeyValueRow
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.SectionLabel
import app.ui.components.StateChip
import app.ui.components.formatAmount
import app.ui.scan.JoinTeamItemContent
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dates.DateFormats

/**
 * 我的团队：未加入时可创建或按编号加入（先预览再加入）；已加入时展示团队、成员与资金，
 * 可邀请成员（团队编号与二维码）、提取资金（队长）、解散（队长）或退出（成员）。
 */
@Composable
fun TeamScreen(
    state: TeamState,
    onCreateNameChange: (String) -> Unit,
    onOpenCreateSheet: () -> Unit,
    onDismissCreateSheet: () -> Unit,
    onSubmitCreate: () -> Unit,
    onJoinInputChange: (String) -> Unit,
    onOpenJoinSheet: () -> Unit,
    onDismissJoinSheet: () -> Unit,
    onPeekJoinInput: () -> Unit,
    onSubmitJoin: () -> Unit,
    onOpenInviteSheet: () -> Unit,
    onDismissInviteSheet: () -> Unit,
    onRequestExtract: () -> Unit,
    onDismissExtract: () -> Unit,
    onExtractAmountChange: (String) -> Unit,
    onFillExtractMax: () -> Unit,
    onExtract: () -> Unit,
    onRequestDissolve: () -> Unit,
    onDismissDissolveConfirm: () -> Unit,
    onDissolve: () -> Unit,
    onRequestLeave: () -> Unit,
    onDismissLeaveConfirm: () -> Unit,
    onLeave: () -> Unit,
    onMessageShown: () -> Unit,
    onBack: () -> Unit,
    onLoad: () -> Unit,
    onLoadMoreMembers: () -> Unit,
    onLoadMoreFunds: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val messageHolder = LocalAppMessage.current
    // Each new message is shown once, then reported back through onMessageShown so the caller can
    // clear it.
    LaunchedEffect(state.message) {
        state.message?.let {
            messageHolder.show(it)
            onMessageShown()
        }
    }
    // Read once into a local so the checks below can smart-cast it.
    val me = state.me

    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar("我的团队", onBackClick = onBack)
        when {
            // Loading wins over everything; blocked comes next and reuses state.error as its
            // explanation.
            state.loading -> LoadingState(modifier = Modifier.padding(top = AppDimens.spaceLg))
            state.blocked -> EmptyState(title = "团队功能暂不可用", message = state.error)
            // With no data and no error text, the retry state falls back to a generic failure
            // message.
            me == null -> ErrorState(state.error ?: "加载失败", onLoad)
            // Not joined: the rules text plus create and join-by-number actions, both of which
            // open sheets through callbacks.
            !me.isJoined -> ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                AppCard {
                    Text("还没有加入团队", color = colors.textPrimary, style = AppTheme.typography.h3)
                    Spacer(Modifier.height(AppDimens.spaceSm))
                    // The rule numbers are read from me.config rather than fixed in the screen.
                    Text(
                        "满 ${me.config.formSize} 人成团，成团后成员收益的 ${me.config.formatIncomeRatio()} 进入团队资金；每队最多 ${me.config.maxSize} 人。",
                        color = colors.textSecondary,
                        style = AppTheme.typography.bodyCopy,
                    )
                    Spacer(Modifier.height(AppDimens.spaceLg))
                    AppBlockButton(text = "创建团队", onClick = onOpenCreateSheet)
                    Spacer(Modifier.height(AppDimens.spaceSm))
                    AppBlockButton(text = "输入编号加入", onClick = onOpenJoinSheet, variant = ButtonVariant.Outline)
                }
            }
            else -> JoinedTeam(
                me = me,
                state = state,
                onOpenInviteSheet = onOpenInviteSheet,
                onRequestExtract = onRequestExtract,
                onRequestDissolve = onRequestDissolve,
                onRequestLeave = onRequestLeave,
                onLoadMoreMembers = onLoadMoreMembers,
                onLoadMoreFunds = onLoadMoreFunds,
            )
        }
    }

    // Create sheet: open while createPage is set; closing it only calls onDismissCreateSheet.
    if (state.createPage) {
        AppBottomSheet(onDismiss = onDismissCreateSheet) {
            Text("创建团队", color = colors.textPrimary, style = AppTheme.typography.h3)
            Spacer(Modifier.height(AppDimens.spaceMd))
            AppTextField(
                value = state.createName,
                onValueChange = onCreateNameChange,
                placeholder = "2-12 个字",
                label = "团队名称",
            )
            Spacer(Modifier.height(AppDimens.spaceLg))
            // Needs at least 2 characters after trimming, so " a " keeps it disabled; busy also
            // disables it against repeat submits.
            AppBlockButton(
                text = if (state.busy) "创建中…" else "创建",
                onClick = onSubmitCreate,
                enabled = !state.busy && state.createName.trim().length >= 2,
            )
        }
    }
    // Join sheet, open while joinPage is set.
    if (state.joinPage) {
        AppBottomSheet(onDismiss = onDismissJoinSheet) {
            Text("加入团队", color = colors.textPrimary, style = AppTheme.typography.h3)
            Spacer(Modifier.height(AppDimens.spaceMd))
            val preview = state.joinPreview
            // The query button enables only when the input length exactly equals
            // TeamViewModel.CODE_LENGTH; the supporting text prefers a not-joinable preview's
            // reason over state.joinReason.
            AppTextField(
                value = state.joinNo,
                onValueChange = onJoinInputChange,
                placeholder = "请输入 8 位团队编号",
                label = "团队编号",
                keyboardType = KeyboardType.Number,
                // 预览不可加入时显示原因，加入失败时显示错误
                supportingText = preview?.takeIf { !it.canJoin }?.describeReason() ?: state.joinReason,
                trailingContent = {
                    AppButton(
                        text = "查询",
                        onClick = onPeekJoinInput,
                        variant = ButtonVariant.Text,
                        size = ButtonSize.Sm,
                        enabled = state.joinNo.length == TeamViewModel.CODE_LENGTH,
                    )
                },
            )
            // The preview card appears only once a query returns a team.
            preview?.team?.let { team ->
                Spacer(Modifier.height(AppDimens.spaceMd))
                AppCard {
                    // Reuses the scan screen's JoinTeamItemContent to draw the team preview.
                    with(JoinTeamItemContent(team, colors)) { renderItem() }
                }
            }
            Spacer(Modifier.height(AppDimens.spaceLg))
            // Joining requires a preview with canJoin true, so the user must query first; a null
            // preview keeps the button disabled.
            AppBlockButton(
                text = if (state.busy) "加入中…" else "加入",
                onClick = onSubmitJoin,
                enabled = !state.busy && preview?.canJoin == true,
            )
        }
    }
    // Shown only when the flag is set and the user has a team to invite into.
    if (state.inviteSheet && me?.team != null) {
        InviteSheet(teamNo = me.team.teamNo, onDismiss = onDismissInviteSheet)
    }
    // Needs loaded data for the balance; without me, the flag alone shows nothing.
    if (state.extractPage && me != null) {
        AppBottomSheet(onDismiss = onDismissExtract) {
            Text("提取团队资金", color = colors.textPrimary, style = AppTheme.typography.h3)
            Spacer(Modifier.height(AppDimens.spaceSm))
            // A null balance is displayed as 0.
            Text(
                "团队资金 ${formatAmount(me.balance ?: 0)} 金豆，提取后进入你的可用金豆。",
                color = colors.textSecondary,
                style = AppTheme.typography.bodyCopy,
            )
            Spacer(Modifier.height(AppDimens.spaceMd))
            // The supporting text shows the error first and the hint only when there is no error;
            // the fill-all button asks the caller for the maximum amount.
            AppTextField(
                value = state.extractAmount,
                onValueChange = onExtractAmountChange,
                placeholder = "提取金豆数",
                keyboardType = KeyboardType.Number,
                supportingText = state.extractError ?: state.extractHint,
                trailingContent = {
                    AppButton(text = "全部", onClick = onFillExtractMax, variant = ButtonVariant.Text, size = ButtonSize.Sm)
                },
            )
            Spacer(Modifier.height(AppDimens.spaceLg))
            // Any non-null extractHint blocks submission, so the hint doubles as the validation
            // result.
            AppBlockButton(
                text = if (state.busy) "提取中…" else "确认提取",
                onClick = onExtract,
                enabled = !state.busy && state.extractHint == null,
            )
        }
    }
    // Dissolve and leave confirmations use separate flags; both show a spinner while busy.
    if (state.dissolveConfirm) {
        ConfirmDialog(
            title = "解散团队？",
            message = "解散后团队资金结算到你的可用金豆，成员全部退出，不能恢复。",
            onConfirm = onDissolve,
            onDismiss = onDismissDissolveConfirm,
            confirmText = "确认解散",
            danger = true,
            loading = state.busy,
        )
    }
    // Leave confirmation; confirming calls onLeave.
    if (state.leaveConfirm) {
        ConfirmDialog(
            title = "退出团队？",
            message = "退出后不再分享团队资金，可以再加入其他团队。",
            onConfirm = onLeave,
            onDismiss = onDismissLeaveConfirm,
            confirmText = "确认退出",
            danger = true,
            loading = state.busy,
        )
    }
}

/** 已加入：团队卡片、操作、成员与资金明细。 */
@Composable
private fun JoinedTeam(
    me: TeamMe,
    state: TeamState,
    onOpenInviteSheet: () -> Unit,
    onRequestExtract: () -> Unit,
    onRequestDissolve: () -> Unit,
    onRequestLeave: () -> Unit,
    onLoadMoreMembers: () -> Unit,
    onLoadMoreFunds: () -> Unit,
) {
    val colors = AppTheme.colors
    // Returns without drawing when team is null.
    val team = me.team ?: return
    ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
        AppCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(team.name, modifier = Modifier.weight(1f), color = colors.textPrimary, style = AppTheme.typography.h3)
                // Formed teams get the success style, others the brand style.
                StateChip(team.statusLabel, if (team.formed) BannerStyle.Success else BannerStyle.Brand)
            }
            KeyValueRow("团队编号", team.teamNo)
            // For example, 3 members, a maximum of 10 and a form size of 5 read "3 / 10 人（满 5
            // 人成团）".
            KeyValueRow("成员", "${team.memberCount} / ${team.maxSize} 人（满 ${team.formSize} 人成团）")
            // The role is empty when the user's own member record is missing.
            KeyValueRow("我的角色", me.my?.roleLabel.orEmpty())
            KeyValueRow("团队资金", "${formatAmount(me.balance ?: 0)} 金豆", emphasized = true)
            Spacer(Modifier.height(AppDimens.spaceMd))
            AppBlockButton(text = "邀请成员", onClick = onOpenInviteSheet)
            Spacer(Modifier.height(AppDimens.spaceSm))
            // Leaders can extract and dissolve; other members get only the leave button.
            if (me.isLeader) {
                AppBlockButton(text = "提取资金", onClick = onRequestExtract, variant = ButtonVariant.Outline)
                Spacer(Modifier.height(AppDimens.spaceSm))
                AppBlockButton(text = "解散团队", onClick = onRequestDissolve, variant = ButtonVariant.Quiet)
            } else {
                AppBlockButton(text = "退出团队", onClick = onRequestLeave, variant = ButtonVariant.Quiet)
            }
        }
        Spacer(Modifier.height(AppTheme.spacing.sectionGap))
        // The count is the server total, which can exceed the loaded members list until more pages
        // load.
        SectionLabel("成员（${state.membersTotal}）")
        AppCard {
            // A deleted account shows a fallback name and the current user is tagged; a member who
            // left shows that status instead of a role.
            state.members.forEach { m ->
                val name = (m.nickname ?: "已注销用户") + if (m.isMe) "（我）" else ""
                val role = if (m.left) "已退出" else m.roleLabel
                // Each row shows the role and the member's total contribution.
                KeyValueRow(name, "$role · 贡献 ${formatAmount(m.contributedTotal)} 金豆")
            }
            // Paging is manual: the button shows while membersMore is set and calls
            // onLoadMoreMembers.
            if (state.membersMore) {
                AppButton(text = "加载更多", onClick = onLoadMoreMembers, variant = ButtonVariant.Text, modifier = Modifier.fillMaxWidth())
            }
        }
        Spacer(Modifier.height(AppTheme.spacing.sectionGap))
        SectionLabel("资金明细")
        // An empty fund list shows an explanatory notice instead of a card.
        if (state.funds.isEmpty()) {
            NoticeBar(text = "成团后成员的收益会按比例进入团队资金。", style = BannerStyle.Muted)
        } else {
            AppCard {
                // Titles drop missing parts, and a blank formatted date becomes null. For example,
                // kind label "K" with no nickname and an empty date gives "K".
                state.funds.forEach { f ->
                    val title = listOfNotNull(f.kindLabel, f.nickname, DateFormats.formatMonthDay(f.createdAt).ifEmpty { null })
                    // The parts are joined with " · ", and the formatted amount sits beside them.
                    KeyValueRow(title.joinToString(" · "), "${formatAmount(f.amount)} 金豆")
                }
                // Fund paging works like the members list, through onLoadMoreFunds.
                if (state.fundsMore) {
                    AppButton(text = "加载更多", onClick = onLoadMoreFunds, variant = ButtonVariant.Text, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/** 邀请成员：团队编号（可复制）与扫码加入用的二维码。 */
@Composable
private fun InviteSheet(teamNo: String, onDismiss: () -> Unit) {
    val colors = AppTheme.colors
    val clipboard = LocalClipboardManager.current
    val messageHolder = LocalAppMessage.current
    // 二维码内容就是团队编号，扫码页从中读出 8 位编号
    val qr = remember(teamNo) {
        // Remembered per team number, so the matrix is encoded only when the number changes; the
        // content is the bare team number, requested at 360 by 360.
        val matrix = QRCodeWriter().encode(teamNo, BarcodeFormat.QR_CODE, 360, 360)
        // Row-major fill: index i maps to column i % width and row i / width; with a width of 360,
        // i = 361 is (1, 1).
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix[i % matrix.width, i / matrix.width]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
        }
        // Builds an ARGB_8888 bitmap from the pixel array and converts it for Compose's Image.
        Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888).asImageBitmap()
    }
    AppBottomSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)) {
            Text("邀请成员", color = colors.textPrimary, style = AppTheme.typography.h3)
            Text("好友扫码或输入团队编号即可加入", color = colors.textSecondary, style = AppTheme.typography.bodyCopy)
            // Drawn at 200 dp, whatever the pixel size of the bitmap.
            Image(bitmap = qr, contentDescription = "团队二维码", modifier = Modifier.size(200.dp))
            Text(teamNo, color = colors.textPrimary, style = AppTheme.typography.h2)
        }
        Spacer(Modifier.height(AppDimens.spaceLg))
        // Copies the raw team number and confirms with an app message.
        AppBlockButton(
            text = "复制团队编号",
            onClick = {
                clipboard.setText(AnnotatedString(teamNo))
                messageHolder.show("团队编号已复制")
            },
        )
    }
}
