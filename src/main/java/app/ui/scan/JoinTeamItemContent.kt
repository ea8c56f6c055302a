/*
 * Draws one team entry inside a column. The first row holds the team name and a brand-styled
 * status chip, followed by a small gap and a caption with the member count.
 */
package app.ui.scan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.model.TeamInfo
import app.ui.components.BannerStyle
import app.ui.components.StateChip
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTheme

internal class JoinTeamItemContent(
    private val team: TeamInfo,
    private val colors: AppColors,
) {
    /**
     * Declared on ColumnScope, so it can only be called from inside a Column's content.
     */
    @Composable
    fun ColumnScope.renderItem() {
        // The name takes whatever width the chip leaves. Because it is cut to one line with an
        // ellipsis, a long name never pushes the chip out of the row.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(
                text = team.name,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.body.copy(fontWeight = FontWeight.SemiBold),
            )
            // The chip shows team.statusLabel exactly as given, always in the Brand style.
            StateChip(team.statusLabel, BannerStyle.Brand)
        }
        Spacer(Modifier.height(AppDimens.spaceSm))
        // Example: a memberCount of 3 renders as 已有 3 人加入.
        Text(
            text = "已有 ${team.memberCount} 人加入",
            color = colors.textSecondary,
            style = AppTheme.typography.cap,
        )
    }
}
