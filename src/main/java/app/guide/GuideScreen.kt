/*
 * Walks a new user through three fixed onboarding pages, choosing the icon, title and subtitle by
 * one saved page index. Next, system back and the nav bar icon move the index between 0 and 2.
 * Leaving happens only through onSkip, which is reached by skip or by back from page 0, and
 * through onFinish on the last page. Each page adds its own extras from MineUiState: page 0 shows
 * the reward list, page 1 the exchange note, and page 2 the withdrawal line and the new-user
 * reward card.
 */
package app.guide

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppListContainer
import app.ui.components.AppNavBar
import app.ui.components.ButtonVariant
import app.ui.components.AppListRow
import app.ui.components.ScrollColumn
import app.ui.components.formatAmount

/**
 * The screen reads MineUiState but never changes it. The only state it keeps is the page index,
 * and it reports everything else through its callbacks.
 */
@Composable
public fun GuideScreen(
    state: MineUiState,
    onSkip: () -> Unit,
    onFinish: () -> Unit,
    onOpenRewardEntry: () -> Unit,
    modifier: Modifier = Modifier,
    initialPage: Int = 0,
) {
    // Pages are 0, 1 and 2, so the start page is clamped before it indexes titles, subtitles and
    // icons. For example, an initialPage of 5 starts on page 2. Only the index is saved, so it
    // survives recreation while the lists are rebuilt.
    var pageIndex by rememberSaveable { mutableIntStateOf(initialPage.coerceIn(0, 2)) }

    // System back walks back one page, and from page 0 it leaves through onSkip instead of
    // finishing. This matches the nav bar icon below, so both kinds of back act the same.
    BackHandler {
        if (pageIndex > 0) pageIndex -= 1 else onSkip()
    }

    // These three lists must each hold exactly three entries. They are indexed by pageIndex, which
    // is kept within 0 to 2, and the page counter below also assumes three pages.
    val titles = listOf("读一点新知", "完成清楚的任务", "积累变成喜欢的好物")
    val subtitles = listOf(
        "发现百科知识，认真阅读后按规则获得奖励。",
        "先了解要求，再报名执行。验收通过后奖励到账。",
        "用金豆兑换好物，也可以按规则转为红包。",
    )
    val icons = listOf(AppIcons.Book, AppIcons.Checklist, AppIcons.Bag)

    Column(
        modifier = modifier.fillMaxSize().background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(
            title = "新手指引",
            onBackClick = { if (pageIndex > 0) pageIndex -= 1 else onSkip() },
            actions = { AppButton("跳过", onSkip, variant = ButtonVariant.Text) },
        )

        ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
            Icon(
                imageVector = icons[pageIndex],
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = AppTheme.colors.textPrimary,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = titles[pageIndex],
                color = AppTheme.colors.accent,
                style = AppTheme.typography.h1,
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = subtitles[pageIndex],
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.readBody,
            )
            Spacer(modifier = Modifier.height(14.dp))
            // The counter is one-based, so page index 0 shows "1 / 3".
            Text(
                text = "${pageIndex + 1} / 3",
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.overline,
            )
            Spacer(modifier = Modifier.height(17.dp))

            // Only the last page can finish. There the label depends on isGuideDone, but the click
            // calls onFinish either way.
            val buttonText = when {
                // Pages 0 and 1 always show "下一步", whatever isGuideDone says.
                pageIndex < 2 -> "下一步"
                state.isGuideDone -> "知道了"
                else -> "开始发现"
            }
            AppBlockButton(buttonText, {
                // The index never goes above 2 here, so the lists of three can't be read past
                // their end.
                if (pageIndex < 2) pageIndex += 1 else onFinish()
            })

            if (pageIndex == 1) {
                // The exchange note is shown only on page 1, and only when rewardCoins is not
                // null. The value is narrowed with toInt before formatting, so a count beyond the
                // Int range would wrap.
                state.rewardCoins?.let { coins ->
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "${formatAmount(coins.toInt())} 金豆 = 1 元红包，金豆不能直接提现。",
                        color = AppTheme.colors.textSecondary,
                        style = AppTheme.typography.overline,
                    )
                }
            }

            // The reward list is skipped when it is empty, so no empty container is drawn.
            if (pageIndex == 0 && state.rewardItems.isNotEmpty()) {
                Spacer(modifier = Modifier.height(16.dp))
                AppListContainer {
                    // The last row is marked by comparing against lastIndex, so isLast is true for
                    // exactly one row.
                    state.rewardItems.forEachIndexed { index, item ->
                        AppListRow(
                            label = item,
                            hideDivider = index == state.rewardItems.lastIndex,
                            showChevron = false,
                        )
                    }
                }
            }

            // On page 2 the withdrawal line always appears. The reward card appears only when
            // newUserReward is not null.
            if (pageIndex == 2) {
                Spacer(modifier = Modifier.height(16.dp))
                // The line is chosen by canWithdrawToWechat alone. Nothing else on this page
                // changes it.
                Text(
                    text = if (state.canWithdrawToWechat) "红包按档位提现至已绑定的微信零钱。" else "红包与积累记录都会保留。",
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.overline,
                )
                state.newUserReward?.let { reward ->
                    Spacer(modifier = Modifier.height(12.dp))
                    AppCard {
                        // The amount is passed to formatAmount as it is, without the toInt
                        // narrowing used for rewardCoins on page 1.
                        Text("新人奖励 ${formatAmount(reward.amount)} 金豆", color = AppTheme.colors.textPrimary, style = AppTheme.typography.h2)
                        AppButton("查看领取条件", onOpenRewardEntry, variant = ButtonVariant.Text)
                    }
                }
            }
        }
    }
}
