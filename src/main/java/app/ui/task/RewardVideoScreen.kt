/*
 * Renders the reward-video task page from a TaskListState, turning its flags into labels and
 * button states and passing every action to the caller's callbacks. A keyed effect hands any
 * pending state.message to the shared message holder and then calls onConsumeMessage, so the
 * caller owns clearing it. The playing flag drives the heading, the play button label and the lock
 * on both buttons. rewardEntry decides the count line, the optional reason and whether play is
 * allowed. The page only reads state and never changes it directly.
 */
package app.ui.task

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonVariant
import app.ui.components.KeyValueRow
import app.ui.components.LocalAppMessage
import app.ui.components.formatAmount

/**
 * Stateless: every visible change comes from a new state, and every tap goes out through a
 * callback, so the caller decides what play, refresh and back actually do.
 */
@Composable
fun RewardVideoScreen(
    state: TaskListState,
    onPlay: () -> Unit,
    onRetry: () -> Unit,
    onConsumeMessage: () -> Unit,
    onBack: () -> Unit,
) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    // Taken from the composition local, so messages go to whatever holder encloses this screen
    // rather than one the screen creates.
    val messageHolder = LocalAppMessage.current

    // Shows a pending message once, then lets the caller clear it.
    LaunchedEffect(state.message) {
        // The effect is keyed on the message, so the same message again only shows if the caller
        // first clears it to null through onConsumeMessage.
        val msg = state.message
        if (msg != null) {
            // show runs before onConsumeMessage, so the text reaches the holder before the caller
            // clears it from state.
            messageHolder.show(msg)
            onConsumeMessage()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(colors.background),
    ) {
        AppNavBar(title = "激励视频", onBackClick = onBack)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().height(120.dp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = AppIcons.Play,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = colors.accent,
                )
            }
            // The heading depends only on playing, not on the entry, so it shows the idle text
            // even when no video is available.
            Text(
                text = if (state.playing) "视频播放中" else "轻松看一看，积累金豆",
                style = typography.h2,
                color = colors.textPrimary,
            )
            Text(
                text = "核验通过后，奖励才会进入金豆账户。播放完成不会直接发奖，金额以服务端结果为准。",
                style = typography.overline,
                color = colors.textSecondary,
            )
            AppCard {
                val entry = state.rewardEntry
                // With no entry, the card shows a fallback line instead of the count, but the
                // balance row below still appears.
                if (entry != null) {
                    // With dailyLimit 5 and todayCount 2 the value reads "2 / 5 次". A dailyLimit
                    // of 0 or below counts as no cap and shows only the count, such as "2 次".
                    KeyValueRow(
                        "今日观看次数",
                        if (entry.dailyLimit > 0) "${entry.todayCount} / ${entry.dailyLimit} 次"
                        else "${entry.todayCount} 次",
                    )
                    // The reason line appears only when the entry gives one.
                    entry.unavailableReason?.let {
                        Text(it, style = typography.micro, color = colors.textSecondary)
                    }
                } else {
                    Text("当前没有可用视频，请稍后再试。", style = typography.overline, color = colors.textSecondary)
                }
                // The balance row sits outside the entry check, so it always shows
                // state.wallet.balance through formatAmount.
                KeyValueRow("可用金豆", formatAmount(state.wallet.balance))
            }
            // A null entry or a null-safe miss on playable counts as not playable. Both buttons
            // are also locked while playing, so repeated taps cannot start a second play.
            val canPlay = (state.rewardEntry?.playable == true) && !state.playing
            // Tapping only calls onPlay. The label and the lock switch once the caller reports
            // playing in state.
            AppBlockButton(
                text = if (state.playing) "正在播放…" else "观看激励视频",
                onClick = onPlay,
                enabled = canPlay,
            )
            // Refresh is also disabled during playback, so the entry is not replaced while it is
            // in use.
            AppButton(
                text = "刷新可用视频",
                onClick = onRetry,
                variant = ButtonVariant.Ghost,
                enabled = !state.playing,
            )
            Text(
                text = "观看次数与间隔由平台配置。中途关闭、无填充或核验失败不会获得奖励。",
                style = typography.micro,
                color = colors.textSecondary,
            )
        }
    }
}
