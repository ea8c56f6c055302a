package app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppDimens
import app.theme.AppTheme
import kotlin.math.abs

/**
 * One shrink step for a hero amount line: font size, line height and icon size.
 * Index 0 of [tiers] is the preferred (largest) look.
 */
private data class AmountStep(val fontSize: TextUnit, val lineHeight: TextUnit, val iconSize: Dp)

/**
 * Four shrink steps for a hero amount. Only the first 2 are used by [AmountLayout.Summary].
 */
private val tiers = listOf(
    AmountStep(32.sp, 40.sp, 22.dp),
    AmountStep(28.sp, 35.sp, 20.dp),
    AmountStep(24.sp, 30.sp, 18.dp),
    AmountStep(20.sp, 25.sp, 16.dp),
)

fun formatAmount(value: Int): String {
    val sign = if (value < 0) "-" else ""
    val digits = abs(value).toString()
    /**
     * Digits are grouped in threes from the right by reversing, chunking and reversing back.
     * Example: -1234567 becomes "-1,234,567", and 999 stays "999".
     */
    return sign + digits.reversed().chunked(3).joinToString(",").reversed()
}

/**
 * 格式化积分区间：`end` 为 null → 单点；
 * 非空则渲染为 `start–end`，所有数字均经 [formatAmount] 千分位处理。
 */
fun formatAmountRange(start: Int, end: Int?): String {
    val s = formatAmount(start)
    return if (end != null) {
        // An en dash joins both formatted ends, e.g. (1000, 25000) gives "1,000–25,000". A null
        // end gives the single value only.
        s + "–" + formatAmount(end)
    } else s
}

/**
 * Reusable coin + numeric text line.
 * The rendered text is passed through as-is; no symbol prefix or number formatting is applied.
 */
@Composable
fun CoinText(
    text: String,
    modifier: Modifier = Modifier,
    coinSize: CoinSize = CoinSize.Md,
    textColor: Color = AppTheme.colors.textPrimary,
    iconTint: Color = AppTheme.colors.textPrimary,
    suffix: String = "",
) {
    CoinValue(
        text = text,
        modifier = modifier,
        coinSize = coinSize,
        textColor = textColor,
        iconTint = iconTint,
        suffix = suffix,
    )
}

/** Int variant of [CoinText]; formats [amount] with [formatAmount], prepending "+" for positive values when [positive] is true, followed by [prefix]. */
@Composable
fun CoinText(
    amount: Int,
    modifier: Modifier = Modifier,
    coinSize: CoinSize = CoinSize.Md,
    textColor: Color = AppTheme.colors.textPrimary,
    iconTint: Color = AppTheme.colors.textPrimary,
    positive: Boolean = false,
    prefix: String = "",
) {
    // A "+" goes only on positive amounts and comes before the prefix. Negative amounts keep
    // formatAmount's "-", which then follows the prefix, e.g. prefix "x" and -1200 give "x-1,200".
    val sign = if (positive && amount > 0) "+" else ""
    CoinValue(
        text = sign + prefix + formatAmount(amount),
        modifier = modifier,
        coinSize = coinSize,
        textColor = textColor,
        iconTint = iconTint,
        suffix = "",
    )
}

@Composable
private fun CoinValue(
    text: String,
    modifier: Modifier,
    coinSize: CoinSize,
    textColor: Color,
    iconTint: Color,
    suffix: String = "",
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceSm),
    ) {
        // This coin carries a content description, unlike the decorative coin in HeroAmountLine.
        Icon(
            imageVector = AppIcons.Coin,
            contentDescription = "金豆",
            modifier = Modifier.size(coinSize.iconSize),
            tint = iconTint,
        )
        // A single line with an ellipsis means long amounts are cut at the end instead of wrapping
        // under the coin.
        Text(
            text = text,
            color = textColor,
            style = AppTheme.typography.body.copy(
                fontSize = coinSize.fontSize,
                fontWeight = FontWeight.Bold,
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The suffix text is added only when non-empty, so the default "" leaves no extra spacedBy
        // gap.
        if (suffix.isNotEmpty()) {
            // 单位后缀：走 label 样式，color 沿用主色，单行
            Text(
                text = suffix,
                color = textColor,
                style = AppTheme.typography.overline,
                maxLines = 1,
            )
        }
    }
}

/**
 * 大数字行。
 *
 * 布局：`[coin] [text] … [chevron ›]`。coin 与 chevron 由
 * [showCoin]/[showChevron] 独立开关；`…` 为 weight(1f) 的 Spacer 伸性空白。gap 全用 token。
 *
 * **字号台阶**：
 * 先以首档（最大）字号算出 [text] 的自然宽度，再从总宽减去 icon/chevron/gap 的固定开销得
 * 可用数字宽；逐档按字号比例折算宽度，挑**第一档**塞得下，别无可挑才用末档（它已最小，无法再小）。
 * 末档允许 2 行，其余档单行。
 *
 * 性能：自然宽经 [remember] 缓存，以 `(text, fontScale, layout)` 为 key；所选台阶以
 * `(自然宽, 可用宽)` 为 key 缓存。首档测宽纯文本宽度，完全不依赖可用宽；只在 text / fontScale / layout
 * 变化时重测。
 *
 * @param layout [AmountLayout.Summary] 限前 2 档台阶；`Display` 走全部台阶。
 */
@Composable
fun HeroAmountLine(
    text: String,
    layout: AmountLayout = AmountLayout.Display,
    modifier: Modifier = Modifier,
    textColor: Color = AppTheme.colors.textPrimary,
    showCoin: Boolean = false,
    coinTint: Color = AppTheme.colors.textSecondary,
    showChevron: Boolean = false,
    chevronTint: Color = textColor,
) {
    // 本次可选的台阶（Summary 限前 2 档；首档（最大）作为自然宽参照）。
    val steps = if (layout == AmountLayout.Summary) tiers.take(2) else tiers
    val largest = steps.first()
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // chevron 固定 14dp 的开销，供逐档预算扣减。
    val chevronBudget = 14.dp
    val gap = AppDimens.spaceMd
    BoxWithConstraints(modifier = modifier) {
        // 可供数字的宽：总宽减去 icon 开销、chevron 开销与对应 gap。
        val reserved = (if (showCoin) largest.iconSize + gap else 0.dp) +
            (if (showChevron) chevronBudget + gap else 0.dp)
        // Space reserved for the coin uses the largest icon size even when a smaller step is
        // chosen, so the estimate errs toward shrinking. This value can be negative on very narrow
        // widths, which makes every step fail and selects the last one.
        val maxNumberWidth = with(density) { (maxWidth - reserved).toPx() }

        val style = AppTheme.typography.body.copy(
            fontWeight = FontWeight.Bold,
        )
        // 按首档字号测的自然宽；字号线性缩放，故挑档可按字号比例折算，免得逐档重测文本。
        val naturalWidth = androidx.compose.runtime.remember(text, density.fontScale, layout) {
            textMeasurer
                .measure(text, style.copy(fontSize = largest.fontSize))
                .size
                .width
                .toFloat()
        }
        // Re-picks the step only when the measured width or the available width changes.
        val chosen = androidx.compose.runtime.remember(naturalWidth, maxNumberWidth) {
            // Picks the first, largest step that fits. If none fits, falls back to the smallest
            // step, which may then wrap or clip.
            steps.firstOrNull { step ->
                val scaled = naturalWidth * (step.fontSize.value / largest.fontSize.value)
                scaled <= maxNumberWidth
            } ?: steps.last()
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(gap),
        ) {
            if (showCoin) {
                Icon(
                    imageVector = AppIcons.Coin,
                    contentDescription = null,
                    modifier = Modifier.size(chosen.iconSize),
                    tint = coinTint,
                )
            }
            Text(
                text = text,
                color = textColor,
                // 末档允许 2 行自然折行，其余档单行。
                maxLines = if (chosen === steps.last()) 2 else 1,
                overflow = TextOverflow.Clip,
                style = style.copy(
                    fontSize = chosen.fontSize,
                    lineHeight = chosen.lineHeight,
                ),
            )
            if (showChevron) {
                // The spacer exists only with a chevron, pushing it to the far end. Without a
                // chevron the text stays packed next to the coin.
                androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = AppIcons.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(chevronBudget),
                    tint = chevronTint,
                )
            }
        }
    }
}
