/*
 * Draws a rounded, bordered card as a lazy list item that is also registered as the balance coach
 * target. The card shows a title line, a fixed two-line tagline, the wallet balance and a task
 * link. A large, faint, tilted leaf icon sits behind the text. The balance group and the task link
 * each call their own callback. The balance is read from the state passed in at construction and
 * formatted before it is shown.
 */
package app.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.guide.CoachTarget
import app.guide.coachTarget
import app.theme.AppColors
import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.formatAmount
import app.ui.components.pressable

internal class GoldCardContent(
    private val colors: AppColors,
    private val title: String,
    private val onBalanceClick: () -> Unit,
    private val onTaskClick: () -> Unit,
    private val state: WalletUiState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Clip and border use the same 16dp shape, so the outline follows the rounded corners.
        // Clip comes before background, so the fill stays inside the shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .coachTarget(CoachTarget.Balance)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.surface)
                .border(1.dp, colors.border, RoundedCornerShape(16.dp)),
        ) {
            // The icon is declared before the Column, so it draws beneath the text. The positive x
            // offset from TopEnd pushes it 14dp past the right edge, where the clip cuts it off.
            Icon(
                imageVector = AppIcons.Leaf,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 14.dp, y = 25.dp)
                    .size(150.dp)
                    .rotate(-20f)
                    .alpha(0.09f),
                tint = colors.accent,
            )
            // The 20dp padding insets all text from the card edges and clear of the border.
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top) {
                // The caller's title is joined to a fixed suffix with a middle dot.
                Text(
                    text = "$title · 每天发现一点好",
                    color = colors.textPrimary,
                    style = AppTheme.typography.overline,
                )
                Spacer(Modifier.height(10.dp))
                // The explicit newline forces the two-line break. The font size and line height
                // override the h3 defaults for this text only.
                Text(
                    text = "读一点新知，\n遇见日常好物。",
                    color = colors.textSecondary,
                    style = AppTheme.typography.h3.copy(fontSize = 26.sp, lineHeight = 38.sp),
                )
                Spacer(Modifier.height(16.dp))
                // The 48dp minimum height keeps the tap targets usable. SpaceBetween pushes the
                // balance to the start and the task link to the end.
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The pressable modifier wraps the whole icon-and-amount row, so a tap on
                    // either part fires onBalanceClick.
                    Row(
                        modifier = Modifier.pressable(onBalanceClick),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(AppIcons.Coin, null, modifier = Modifier.size(24.dp), tint = colors.accent)
                        // formatAmount turns the raw balance into display text, and a fixed unit
                        // label follows it.
                        Text(
                            "${formatAmount(state.wallet.balance)} 金豆",
                            color = colors.accent,
                            style = AppTheme.typography.body.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
                        )
                    }
                    // The task link is a separate pressable target, so its taps never reach the
                    // balance handler.
                    Text("去做任务 →", color = colors.accent, style = AppTheme.typography.body, modifier = Modifier.pressable(onTaskClick))
                }
            }
        }
    }
}
