/*
 * Renders a task's detail page from a TaskDetailState and passes enrollment, navigation and
 * dismissal actions to caller-supplied callbacks, while sharing is handled locally. The body picks
 * a loading view, an error view or the task content from the state. Content is a scrolling column
 * with a chip, title, reward card, instructions and stage cards, and a fixed action bar below it
 * whose buttons depend on the task's enrollState string. Two bottom sheets, for enrollment success
 * and for the phone-binding wall, are drawn over the page when their state flags are set. A
 * lifecycle observer reports each return to the foreground after the first resume, and one-shot
 * messages are shown and then handed back through onConsumeMessage.
 */
package app.ui.task

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.model.TaskItem
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBarWidth
import app.ui.components.AppBlockButton
import app.ui.components.AppBottomSheet
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.KeyValueRow
import app.ui.components.AppDivider
import app.ui.components.AppIconButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.BannerStyle
import app.ui.components.CardStyle
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.StateChip
import app.ui.components.formatAmount

@Composable
fun TaskDetailScreen(
    state: TaskDetailState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onEnroll: () -> Unit,
    onOpenBindPhone: () -> Unit,
    onOpenEnrollments: () -> Unit,
    onOpenLanding: (String) -> Unit,
    onDismissSheet: () -> Unit,
    onDismissBindWall: () -> Unit,
    onReturnFromBind: () -> Unit,
    onConsumeMessage: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    val task = state.task
    // A null or blank landing URL becomes null here. That hides the execute buttons in both the
    // action bar and the success sheet, because ActionBar then receives a null onExecute.
    val proxyLandingUrl = task?.providerLandingUrl?.takeIf { it.isNotBlank() }
    val messageHolder = LocalAppMessage.current

    // Keyed on the message value, so the effect reruns only when the value changes. A null message
    // exits early, and onConsumeMessage is called only after the message has been handed to the
    // shared holder.
    LaunchedEffect(state.message) {
        val msg = state.message ?: return@LaunchedEffect
        messageHolder.show(msg)
        onConsumeMessage()
    }

    // 首次 ON_RESUME 只清除标记，之后每次回到前台都调用 onReturnFromBind。
    var seenFirstResume by rememberSaveable { mutableStateOf(true) }
    // Because seenFirstResume is saveable, it stays false after the screen is recreated, so a
    // resume that follows recreation is reported through onReturnFromBind as well.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer, and onDispose removes it
    // so it does not outlive this composition.
    DisposableEffect(lifecycleOwner) {
        // An observer added to an already-resumed lifecycle receives ON_RESUME at once, and that
        // first event is the one swallowed. For example, opening the screen clears the flag, and
        // coming back from the bind-phone page later calls onReturnFromBind.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (!seenFirstResume) {
                    onReturnFromBind()
                } else {
                    seenFirstResume = false
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Column(modifier.fillMaxSize().background(colors.background)) {
        // The context is read here so the local share helper can start the system chooser.
        val context = LocalContext.current
        // 导航条分享按钮触发系统分享。
        fun share(title: String) = shareText(context, title, "任务详情")

        // The share action passes the task title as the shared text, or an empty string while no
        // task is loaded; shareText then returns without launching anything.
        AppNavBar(
            title = "任务详情",
            onBackClick = onBack,
            actions = { AppIconButton(AppIcons.Share, "分享任务", onClick = { share(task?.title ?: "") }) }
        )
        // The order of the branches matters. Loading and error replace the page only while no task
        // exists, so a refresh that sets loading or error after a task has loaded keeps showing
        // the loaded task. When there is no task, no loading and no error, nothing is drawn below
        // the nav bar.
        when {
            state.loading && task == null -> {
                Column(Modifier.padding(AppTheme.spacing.padX)) { LoadingState() }
            }
            state.error != null && task == null -> {
                ErrorState(message = state.error, onRetry = onRetry, modifier = Modifier.fillMaxSize())
            }
            task != null -> {
                Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // weight(1f) gives the scroll area all the remaining height, which keeps
                    // ActionBar pinned at the bottom of the column.
                    ScrollColumn(modifier = Modifier.weight(1f).padding(horizontal = AppTheme.spacing.padX)) {
                        StateChip("三方任务", BannerStyle.Brand)
                        Spacer(Modifier.height(12.dp))
                        // 标题
                        Text(task.title, style = AppTheme.typography.h1.copy(fontSize = 25.sp, lineHeight = 37.5.sp), color = colors.textPrimary)
                        Spacer(Modifier.height(24.dp))
                        TaskHero(task)
                        Spacer(Modifier.height(28.dp))
                        Text("你需要做什么", style = AppTheme.typography.h3, color = colors.textPrimary)
                        Spacer(Modifier.height(14.dp))
                        // A blank description is skipped rather than rendered as an empty text
                        // block.
                        val instructions = task.description?.takeIf { it.isNotBlank() }
                        if (instructions != null) {
                            Text(instructions, style = AppTheme.typography.readBody, color = colors.textPrimary)
                        }
                        // Each stage gets its own flat card, preceded by a spacer. Requirements
                        // are listed as title and instruction joined by a full-width colon.
                        task.executionStages.forEach { stage ->
                            Spacer(Modifier.height(AppDimens.spaceXl))
                            AppCard(style = CardStyle.Flat) {
                                Text(stage.title, style = AppTheme.typography.cap, color = colors.textPrimary)
                                Text(stage.instruction, style = AppTheme.typography.overline, color = colors.textSecondary)
                                stage.requirements.forEach { req ->
                                    Text("${req.title}：${req.instruction}", style = AppTheme.typography.overline, color = colors.textSecondary)
                                }
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        NoticeBar("报名不等于完成。材料审核与合作方回执均通过后发奖。")
                    }
                    // onExecute is either null or a lambda that captures the non-blank URL and
                    // forwards it to onOpenLanding.
                    ActionBar(
                        task = task,
                        submitting = state.submitting,
                        onEnroll = onEnroll,
                        onViewProgress = onOpenEnrollments,
                        onExecute = proxyLandingUrl?.let { url -> { onOpenLanding(url) } }
                    )
                }
            }
        }
    }

    // 报名成功 Sheet：图标 + 居中标题与副文。
    if (state.enrolledSheet && task != null) {
        // The sheet is shown only when both the flag and a loaded task are present, since its text
        // needs the task's execute deadline.
        AppBottomSheet(onDismiss = onDismissSheet) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier.size(64.dp)
                        .background(colors.successBg, RoundedCornerShape(AppDimens.radiusMd)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(AppIcons.Check, contentDescription = null, tint = colors.success, modifier = Modifier.size(30.dp))
                }
                Spacer(Modifier.height(AppDimens.spaceXl))
                Text("报名成功", style = AppTheme.typography.h3, color = colors.textPrimary)
                Spacer(Modifier.height(2.dp))
                Text(
                    "名额已为你保留，请在 ${formatText(task.executeDeadline)} 前完成三方场景执行",
                    style = AppTheme.typography.cap, color = colors.textSecondary
                )
            }
            Spacer(Modifier.height(AppDimens.spaceLg))
            // The execute button appears only with a landing URL. The outlined enrollments button
            // is always offered.
            if (proxyLandingUrl != null) {
                AppBlockButton(text = "去执行任务", onClick = { onOpenLanding(proxyLandingUrl) }, size = ButtonSize.Lg)
                Spacer(Modifier.height(AppDimens.spaceMd))
            }
            AppBlockButton(text = "查看我的报名", onClick = onOpenEnrollments, variant = ButtonVariant.Outline, size = ButtonSize.Md)
        }
    }

    // 绑定手机墙 Sheet：说明 + 去绑定 CTA。
    if (state.bindWall) {
        // Unlike the success sheet, the bind wall does not need a loaded task.
        AppBottomSheet(onDismiss = onDismissBindWall) {
            Text("报名需要先绑定手机号", style = AppTheme.typography.h3, color = colors.textPrimary)
            Spacer(Modifier.height(AppDimens.spaceMd))
            Text(
                "手机号用于确认报名身份、接收任务通知。绑定只是补一个身份：游客身份下的金豆与报名记录全部保留。",
                style = AppTheme.typography.cap,
                color = colors.textSecondary
            )
            Spacer(Modifier.height(AppDimens.spaceXl))
            AppCard(style = CardStyle.Flat) {
                WallItem("报名不等于完成。材料审核与合作方回执均通过后发奖。")
            }
            Spacer(Modifier.height(AppDimens.spaceLg))
            AppBlockButton(text = "绑定手机号后再报名", onClick = onOpenBindPhone, size = ButtonSize.Lg)
            Spacer(Modifier.height(AppDimens.spaceMd))
            // The "later" button calls the same callback as dismissing the sheet, so both paths
            // leave the state the same way.
            AppBlockButton(text = "稍后再说", onClick = onDismissBindWall, variant = ButtonVariant.Quiet, size = ButtonSize.Md)
        }
    }
}

/**
 * Renders the bottom action area for one task. The enroll, progress and execute buttons come from
 * the callbacks above, and other states show a disabled label with an explanation.
 */
@Composable
private fun ActionBar(
    task: TaskItem,
    submitting: Boolean,
    onEnroll: () -> Unit,
    onViewProgress: () -> Unit,
    onExecute: (() -> Unit)?
) {
    val colors = AppTheme.colors
    // 底部固定操作栏：surface 底色 + 顶部分隔线。
    Column(
        modifier = Modifier.fillMaxWidth().background(colors.surface)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppDivider()
        AppBarWidth(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceXl)) {
            Column(modifier = Modifier.weight(1f)) {
            // The branch is chosen by raw enrollState strings. "available" disables the enroll
            // button while submitting is true, which stops repeat taps during a request.
            when (task.enrollState) {
                "available" -> AppBlockButton(
                    text = "确认要求并报名",
                    onClick = onEnroll,
                    size = ButtonSize.Lg,
                    enabled = !submitting
                )
                "enrolled" -> Row(horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceMd), verticalAlignment = Alignment.Top) {
                    // 有落地页时：去执行任务（默认样式）+ 查看进度（描边）对排；否则只有查看进度。
                    if (onExecute != null) {
                        AppButton(text = "去执行任务", onClick = onExecute, size = ButtonSize.Lg, modifier = Modifier.weight(1f))
                    }
                    AppButton(
                        text = "查看进度",
                        onClick = onViewProgress,
                        variant = if (onExecute == null) ButtonVariant.Primary else ButtonVariant.Outline,
                        size = ButtonSize.Lg,
                        modifier = Modifier.weight(1f)
                    )
                }
                else -> {
                    // For any other state the button shows enrollStateLabel, has a no-op click and
                    // is disabled, so it serves only as a status label.
                    AppBlockButton(
                        text = task.enrollStateLabel,
                        onClick = {},
                        size = ButtonSize.Lg,
                        enabled = false
                    )
                    Spacer(Modifier.height(AppDimens.spaceXs))
                    // The explanation comes from statusText. It is red for "rejected", uses the
                    // tertiary colour otherwise, and is capped at two lines with an ellipsis.
                    Text(
                        statusText(task),
                        color = if (task.enrollState == "rejected") colors.danger else colors.textTertiary,
                        style = AppTheme.typography.body,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
            }
        }
    }
}

/**
 * Maps enrollState to an explanatory sentence. A rejected task with a blank or missing reason
 * falls back to a generic line. A rewarded task without an enrollment or an amount shows a line
 * with no number. Any unlisted state, including ones the server may add, falls to the last branch.
 */
private fun statusText(task: TaskItem): String = when (task.enrollState) {
    "finished" -> "报名已于 ${formatText(task.enrollEndAt)} 结束"
    "rejected" -> task.enrollment?.rejectReason?.takeIf { it.isNotBlank() } ?: "回执未通过，本次未发奖"
    "rewarded" -> task.enrollment?.rewardAmount?.let { "已入账 ${formatAmount(it)} 金豆，可在金豆流水核对" } ?: "奖励已入账"
    "full" -> "名额已抢完，可以下期再来"
    "not_started" -> "报名通道 ${formatText(task.enrollStartAt)} 开启"
    "not_published" -> "该任务已下架"
    else -> "当前状态不可报名"
}

/**
 * Shows the reward summary and three key facts about quota and deadlines inside one card.
 */
@Composable
private fun TaskHero(task: TaskItem) {
    val colors = AppTheme.colors
    AppCard {
        // 「验收通过可得」：金豆数 + 「金豆」单位小字，下方三行详情。
        Text("验收通过可得", style = AppTheme.typography.cap, color = colors.textSecondary)
        Spacer(Modifier.height(12.dp))
        // The summary text swaps "~" for an en dash, so a range written as 10~20 is shown as
        // 10–20. Both the number and the unit are bottom-aligned in the accent colour.
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
            // 数字与「金豆」同强调色。
            Text(
                task.summaryText().replace("~", "–"),
                style = AppTheme.typography.heroNum.copy(fontSize = 23.sp, fontWeight = FontWeight.SemiBold, lineHeight = 32.sp),
                color = colors.accent
            )
            Text(" 金豆", style = AppTheme.typography.cap.copy(fontSize = 11.sp), color = colors.accent)
        }
        // A quota of 0 is shown as unlimited. Otherwise the remaining count is shown, so a quota
        // of 50 with 12 left reads "12".
        KeyValueRow("剩余名额", if (task.quota == 0) "不限" else task.remainingQuota.toString())
        KeyValueRow("报名截止", formatText(task.enrollEndAt))
        KeyValueRow("执行截止", formatText(task.executeDeadline))
    }
}

/**
 * Draws one checklist line for the bind wall. The icon is nudged down 2dp to line up with the
 * first text line, and the text is capped at two lines.
 */
@Composable
private fun WallItem(text: String) {
    val colors = AppTheme.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceMd)) {
        Icon(AppIcons.Check, contentDescription = null, tint = colors.accent, modifier = Modifier.padding(top = 2.dp).size(14.dp))
        Text(text, style = AppTheme.typography.cap, color = colors.textSecondary, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}

// 文本为空白时不发起分享。
private fun shareText(context: Context, text: String, title: String) {
    val content = text.takeIf { it.isNotBlank() } ?: return
    // Builds a plain-text ACTION_SEND intent and wraps it in a chooser whose title is the title
    // argument.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, content)
    }
    // runCatching swallows any exception from startActivity, for example when no app can handle
    // the intent, so the share tap does nothing instead of crashing.
    runCatching { context.startActivity(Intent.createChooser(intent, title)) }
}
