/*
 * Builds the grid of system task tiles on the task list. renderActions first builds a list of
 * SystemEntry specs from TaskListState: sign-in, reward video, invite and encyclopedia reading, in
 * that order. Sign-in, invite and reading are added only when their feature flag is enabled, and
 * the reward video only when a reward entry exists. It then lays the specs out two per row as
 * SystemTaskTile cards. Each tile's tap goes to the matching callback given to the constructor.
 */
package app.ui.task

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.FeatureType
import app.ui.components.AppIcons

class TaskActionsItem(
    private val state: TaskListState,
    private val onSignIn: () -> Unit,
    private val onInvite: () -> Unit,
    private val onRead: () -> Unit,
    private val onRewardVideo: () -> Unit,
) {
    @Composable
    fun renderActions(
        item: LazyItemScope,
    ) {
        // The order of the add calls fixes where each tile sits: the first two entries present
        // share the top row, the next two share the second row, and so on.
        val items =
            buildList {
                if (state.flags.isEnabled(FeatureType.SignIn)) {
                    // A null signIn counts as not signed today, so both the subtitle and the
                    // action label fall back to the unsigned wording.
                    val signInStatus = state.signIn?.signedToday == true
                    add(
                        SystemEntry(
                            icon = AppIcons.Calendar,
                            title = "每日签到",
                            subtitle = if (state.signIn?.signedToday == true) "今天已签到" else "每天一点小积累",
                            action = if (signInStatus) "已签到" else "去签到",
                            onClick = onSignIn,
                        ),
                    )
                }
                // The reward video tile depends only on rewardEntry being non-null; no feature
                // flag is checked for it.
                state.rewardEntry?.let { entry ->
                    val limitText =
                        when {
                            // A limit of zero or below is shown as unlimited. For example,
                            // freqLimitPerDay 3 reads "每日最多 3 次" (at most 3 per day).
                            entry.slot.freqLimitPerDay > 0 -> "每日最多 ${entry.slot.freqLimitPerDay} 次"
                            else -> "每日不限次数"
                        }
                    val cooldownText =
                        when {
                            // Likewise, a minIntervalSec of zero or below is shown as having no
                            // interval limit, while 30 reads as a 30-second cooldown.
                            entry.slot.minIntervalSec > 0 -> "冷却 ${entry.slot.minIntervalSec} 秒"
                            else -> "无间隔限制"
                        }
                    add(
                        SystemEntry(
                            icon = AppIcons.Play,
                            title = "激励视频",
                            subtitle = "$limitText · $cooldownText",
                            action = "查看详情",
                            onClick = onRewardVideo,
                        ),
                    )
                }
                if (state.flags.isEnabled(FeatureType.Invite)) {
                    add(
                        SystemEntry(
                            icon = AppIcons.Gift,
                            title = "邀请好友",
                            subtitle = "分享日常，一起积累",
                            action = "去邀请",
                            onClick = onInvite,
                        ),
                    )
                }
                if (state.flags.isEnabled(FeatureType.Encyclopedia)) {
                    add(
                        SystemEntry(
                            icon = AppIcons.Book,
                            title = "百科阅读",
                            subtitle = "读一点知识，发现新收获",
                            action = "去阅读",
                            onClick = onRead,
                        ),
                    )
                }
            }

        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // chunked(2) splits the entries into rows of two. For example, three entries give rows
            // [A, B] and [C], and an empty list draws no rows at all.
            items.chunked(2).forEach { row ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The row's IntrinsicSize.Min height, together with fillMaxHeight on each
                    // tile, makes both tiles in a row as tall as the taller of the two.
                    row.forEach { spec ->
                        SystemTaskTile(
                            icon = spec.icon,
                            title = spec.title,
                            subtitle = spec.subtitle,
                            rewardText = spec.action,
                            onClick = spec.onClick,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                        )
                    }
                    // A lone tile in the last row gets a weighted spacer as its partner, so it
                    // keeps half the width instead of stretching across the whole row.
                    if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
