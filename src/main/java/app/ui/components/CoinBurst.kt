/*
 * Plays a short coin-credit animation. CoinBurstHost collects FeedbackState events from the
 * feedback's credit flow and keeps one as the active burst for 1400 ms. While a burst is active,
 * it drives a 0..1 progress value with an Animatable. CoinBurstArt turns that single progress
 * value into several phase-local values with phaseT and applies them through graphicsLayer
 * transforms. drawCoinHalo then paints the coin for the same progress, so every phase stays in
 * step with one clock.
 */
package app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.coins.CoinFeedback
import app.coins.FeedbackState
import app.theme.AppAnimation
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTheme
import kotlinx.coroutines.delay

// 金币爆开演出。时间轴 progress 0..1：入场(0–11%) → 稳定展示 → 淡出消散(78–100%)。

// 演出时长（毫秒）。
private const val BURST_DURATION_MS = 1400

// 金币本体直径。
private val CoinDiameter = 64.dp
// 整体占位：容纳外层光晕（金币直径 × 1.9）。
private val BurstSize = CoinDiameter * 1.9f

// —— 位移量 ——
private val RiseFromAboveDp = 30.dp        // 入场时从上方落下的起始偏移
/**
 * Applied as fallT goes 0→1, during the last 22% of the run (1092–1400 ms).
 */
private val SettleOffsetDp = 24.dp         // 末尾淡出时整体下沉的距离
private val LabelSlideDp = 10.dp           // 标签从稍低处升上的竖直位移

/**
 * Stateless: everything visible is a pure function of progress, so the caller owns timing. For
 * example, progress 0.5 shows the settled coin and the fully visible label.
 */
@Composable
fun CoinBurstArt(
    label: String,
    amount: Int,
    progress: Float,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography

    // 各阶段进度（0..1）。
    val entryEased = AppAnimation.bounceMotion.transform(phaseT(progress, 0f, 0.11f)) // 入场下落（缓动后）
    // With 1400 ms, the entry phase 0..0.11 lasts 154 ms. At progress 0.055 it reads 0.5.
    val entryT = phaseT(progress, 0f, 0.11f)                                            // 入场段进度（线性）
    // The impact phase runs from progress 0.11 to 0.17, about 84 ms, right after the entry phase
    // ends.
    val burstT = 1f - AppAnimation.easing.transform(phaseT(progress, 0.11f, 0.17f))    // 落地冲击，由 1 衰减到 0
    // The fade-in completes at 0.0495, roughly 69 ms, well before the coin lands.
    val fadeInT = AppAnimation.easing.transform(phaseT(progress, 0f, 0.0495f))         // 整体淡入
    val fallT = AppAnimation.easing.transform(phaseT(progress, 0.78f, 1f))             // 末尾淡出下沉
    // The label appears between 210 and 448 ms, starting while the impact phase is still running.
    val labelT = AppAnimation.easing.transform(phaseT(progress, 0.15f, 0.32f))         // 标签显现

    Column(
        modifier = modifier.graphicsLayer {
            // Both factors multiply, so during the stable middle the alpha is fadeInT.
            alpha = fadeInT * (1f - fallT)              // 开头淡入，末尾淡出
            translationY = SettleOffsetDp.toPx() * fallT // 末尾下沉
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(BurstSize)
                .graphicsLayer {
                    // Starts 30 dp above its resting place and reaches 0 offset when entryEased is
                    // 1.
                    translationY = -RiseFromAboveDp.toPx() * (1f - entryEased)
                    // Tilted −16° at entryT 0, upright at entryT 1.
                    rotationZ = (1f - entryT) * -16f    // 斜着落下，落定转正
                    val burstPop = burstT * 0.11f
                    // With burstT = 1, burstPop = 0.11, so scaleX is (entryT·0.45+0.55)·1.11 and
                    // scaleY is 1−0.088 = 0.912. Once entryT = 1 and burstT = 0, both scales are
                    // 1.
                    scaleX = (entryT * 0.45f + 0.55f) * (burstPop + 1f) // 由扁变圆，落地瞬间横向撑开
                    scaleY = 1f - burstPop * 0.8f                       // 落地瞬间纵向压扁
                }
                .drawBehind {
                    // drawBehind follows graphicsLayer in the chain, so the whole drawn coin
                    // moves, rotates and squashes with that layer.
                    drawCoinHalo(colors, progress)
                },
        )

        Spacer(Modifier.height(AppDimens.spaceMd))

        // 标签：从稍低处升上并淡显，轻微放大到原尺寸。
        Text(
            buildAnnotatedString {
                append(label)
                append(" ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // Only the amount is gold; the suffix after it stays bold in the text colour.
                    withStyle(SpanStyle(color = colors.gold)) { append("+${formatAmount(amount)}") }
                    append(" 金豆")
                }
            },
            modifier = Modifier
                .graphicsLayer {
                    // At labelT 0 the label is invisible, 10 dp lower and at 0.96 scale. At labelT
                    // 1 it is at its normal place and size.
                    alpha = labelT
                    translationY = LabelSlideDp.toPx() * (1f - labelT)
                    scaleX = labelT * 0.04f + 0.96f
                    scaleY = scaleX
                }
                .widthIn(max = 300.dp)
                .overlayPill(
                    RoundedCornerShape(AppDimens.radiusMd),
                )
                .padding(horizontal = AppDimens.spaceLg, vertical = AppDimens.spaceSm),
            color = colors.onBrand,
            style = typography.overline,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}

// —— 金币绘制：外层光晕 + 两道扩散脉冲圈 + 三色渐变币面 + 铜环 + 中央纹路 + 斜向高光带 ——
private fun DrawScope.drawCoinHalo(colors: AppColors, progress: Float) {
    // The coin radius is 32 dp. The outer glow reaches 60.8 dp, exactly half of BurstSize (121.6
    // dp), so the glow touches the box edges.
    val coinRadius = CoinDiameter.toPx() / 2f
    // The center is taken from the draw area, which is BurstSize, not CoinDiameter, so the halo at
    // 1.9× radius fits exactly.
    val center = Offset(size.width / 2f, size.height / 2f)

    // 外层淡金径向光晕。
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(colors.gold.copy(alpha = 0.3f), Color.Transparent),
            center = center,
            radius = coinRadius * 1.9f,
        ),
        radius = coinRadius * 1.9f,
        center = center,
    )

    // 两道同心脉冲圈：向外扩散并渐隐，外圈错峰稍晚、更淡更细。
    val expandT = phaseT(progress, 0.11f, 0.42000002f)
    // Starts 0.07 of progress (98 ms) after the inner ring. Both rings take the same 0.31 span.
    val expandT2 = phaseT(progress, 0.18f, 0.49f)
    // At expandT 1 the ring is fully transparent at 1.9× radius, and its stroke has thinned from 2
    // dp to 1.3 dp.
    drawCircle(
        color = colors.gold.copy(alpha = (1f - expandT) * 0.38f),
        radius = coinRadius * (1f + expandT * 0.9f),
        center = center,
        style = Stroke(width = 2.dp.toPx() * (1f - expandT * 0.35f)),
    )
    // At expandT2 = 0 (before progress 0.18), the outer ring sits on the coin edge at alpha 0.14.
    drawCircle(
        color = colors.gold.copy(alpha = (1f - expandT2) * 0.14f),
        radius = coinRadius * (1f + expandT2 * 0.9f),
        center = center,
        style = Stroke(width = 1.5.dp.toPx()),
    )
    // 币面：高光 → 主色 → 深色的对角线性渐变。
    drawCircle(
        brush = Brush.linearGradient(
            colors = listOf(colors.goldLight, colors.gold, colors.goldDeep),
            start = Offset(center.x - coinRadius, center.y - coinRadius),
            end = Offset(center.x + coinRadius, center.y + coinRadius),
        ),
        radius = coinRadius,
        center = center,
    )
    // 边缘一圈铜环，勾出厚度。
    drawCircle(
        color = colors.goldDeep.copy(alpha = 0.9f),
        radius = coinRadius - 1.25.dp.toPx(),
        center = center,
        style = Stroke(width = 2.5.dp.toPx()),
    )
    // 中央纹路：一条竖线与上下两条横线。
    val hole = coinRadius * 0.085f
    // With hole = 2.72 dp, the vertical line is about 24.5 dp long. The horizontal lines sit about
    // ±4.4 dp from the centre and are about 15.2 dp wide.
    val holeStroke = 2.dp.toPx()
    drawLine(
        colors.goldDeep.copy(alpha = 0.55f),
        Offset(center.x, center.y - hole * 4.5f),
        Offset(center.x, center.y + hole * 4.5f),
        strokeWidth = holeStroke,
        cap = StrokeCap.Round,
    )
    for (yMul in listOf(-1.6f, 1.6f)) {
        drawLine(
            colors.goldDeep.copy(alpha = 0.55f),
            Offset(center.x - hole * 2.8f, center.y + yMul * hole),
            Offset(center.x + hole * 2.8f, center.y + yMul * hole),
            strokeWidth = holeStroke,
            cap = StrokeCap.Round,
        )
    }

    // 斜向白色高光带扫过币面：旋转 -22° 后横向平移，裁剪在金币圆内。
    val sweep = phaseT(progress, 0.14f, 0.36f)
    // Skipped at 0 and 1, so the clip path and gradient are only built while the band is moving.
    // At progress 0.5, for example, no band is drawn.
    if (sweep > 0f && sweep < 1f) {
        val bandWidth = coinRadius * 0.62f
        val clip = Path().apply {
            addOval(Rect(center = center, radius = coinRadius))
        }
        clipPath(clip, ClipOp.Intersect) {
            rotate(-22f, pivot = center) {
                // 高光带从金币左外侧平移到右外侧。
                val bandOffset = (-coinRadius * 1.8f) + (coinRadius * 3.6f + bandWidth) * sweep
                translate(bandOffset, 0f) {
                    drawRect(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Color.Transparent, Color.White.copy(alpha = 0.38f), Color.Transparent),
                        ),
                        topLeft = Offset(center.x - bandWidth / 2f, center.y - coinRadius * 1.3f),
                        size = Size(bandWidth, coinRadius * 2.6f),
                    )
                }
            }
        }
    }
}

// progress 在 [start, end] 区间内的相对进度，限制在 0..1。
private fun phaseT(progress: Float, start: Float, end: Float): Float =
    ((progress - start) / (end - start)).coerceIn(0f, 1f)

// —— 宿主：收集 CoinFeedback.events，渲染当前演出并在演出时长后自动隐藏 ——
@Composable
fun CoinBurstHost(feedback: CoinFeedback, modifier: Modifier = Modifier) {
    var active by remember { mutableStateOf<FeedbackState?>(null) }
    var runKey by remember { mutableIntStateOf(0) }

    // Keyed on feedback, so collection restarts when a different CoinFeedback is passed.
    LaunchedEffect(feedback) {
        // The delay runs inside collect, so the next event is not handled until the current
        // burst's 1400 ms has passed.
        feedback.creditFlow.collect { event ->
            active = event
            // Changing runKey restarts the progress effect below for every event, including one
            // equal to the previous event.
            runKey++
            delay(BURST_DURATION_MS.toLong())
            active = null
        }
    }

    // While nothing is active, the function returns before the Animatable is remembered. A burst
    // after an idle gap therefore starts with a fresh Animatable.
    val current = active ?: return
    val motionEnabled = AppAnimation.animationsEnabled
    val progress = remember { Animatable(0f) }
    LaunchedEffect(runKey, motionEnabled) {
        if (!motionEnabled) {
            // 动效关闭：直接停在稳定展示段，不播放。
            progress.snapTo(0.5f)
            return@LaunchedEffect
        }
        progress.snapTo(0f)
        // The tween is linear and matches the host delay, so progress tracks elapsed time and
        // reaches 1 about when active is cleared.
        progress.animateTo(1f, tween(BURST_DURATION_MS, easing = LinearEasing))
    }
    CoinBurstArt(current.label, current.amount, progress.value, modifier)
}
