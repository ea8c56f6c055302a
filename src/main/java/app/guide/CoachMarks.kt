/*
 * Home-screen walkthrough. Elements tag themselves with coachTarget, which records their window
 * bounds into a shared CoachTargets map provided through LocalCoachTargets. CoachMarkOverlay then
 * steps through the registered targets in enum order. For each one it draws a dimmed layer with an
 * outlined box over the target and an explanation card on the opposite half. Targets register only
 * while a CoachTargets is provided.
 */
package app.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.components.AppButton
import app.ui.components.ButtonVariant

/** 首页教学高亮的目标，按教学顺序排列。 */
enum class CoachTarget(val text: String) {
    /**
     * Declaration order is step order, because the overlay filters entries in this order.
     */
    Balance("金豆余额在这里，点开可查看明细"),
    Grid("阅读百科知识，按规则领取金豆"),
    Task("在任务页报名任务，验收通过后奖励到账"),
}

/** 各目标在窗口中的位置，由 [coachTarget] 登记。 */
class CoachTargets {
    /**
     * A snapshot-state map, so the overlay recomposes as targets are laid out or move.
     */
    val bounds = mutableStateMapOf<CoachTarget, Rect>()
}

/** 有待展示的教学时提供 [CoachTargets]，否则为 null（不登记位置）。 */
val LocalCoachTargets = compositionLocalOf<CoachTargets?> { null }

/** 把该元素登记为教学目标；[target] 为 null 或无教学时不做任何事。 */
@Composable
fun Modifier.coachTarget(target: CoachTarget?): Modifier {
    val targets = LocalCoachTargets.current
    if (target == null || targets == null) return this
    // Bounds are rewritten on every placement, which keeps the highlight in step with scrolling or
    // resizing.
    return onGloballyPositioned { targets.bounds[target] = it.boundsInWindow() }
}

/**
 * 首页教学遮罩：依次高亮已登记的目标并显示说明，最后一步点「知道了」后 [onFinish]。
 * 遮罩出现时先调用 [onShown]，教学中途退出也不会再次出现。
 */
@Composable
fun CoachMarkOverlay(
    targets: CoachTargets,
    onFinish: () -> Unit,
    onShown: () -> Unit,
) {
    // Runs once when the overlay enters composition, before any step is finished.
    LaunchedEffect(Unit) { onShown() }
    // Recomputed on each composition, so targets registered after the overlay appears join the
    // sequence.
    val steps = CoachTarget.entries.filter { it in targets.bounds }
    var step by remember { mutableIntStateOf(0) }
    var origin by remember { mutableStateOf(Offset.Zero) }
    // There is no current step when nothing is registered or when step runs past the end; the
    // effect below then calls onFinish.
    val current = steps.getOrNull(step)
    // 没有任何已登记目标时直接结束
    LaunchedEffect(current) { if (current == null) onFinish() }
    if (current == null) return
    // Converts window coordinates to overlay-local ones. For example, a target at (40, 300) with
    // the overlay at (0, 80) is drawn at (40, 220); before the first layout, origin is zero.
    val rect = targets.bounds.getValue(current).translate(-origin)
    val density = LocalDensity.current
    val last = step == steps.lastIndex
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { origin = it.positionInWindow() }
            .background(Color.Black.copy(alpha = 0.55f))
            // 吞掉遮罩上的点击，不让下层页面响应
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
    ) {
        // Bounds are in pixels; density turns them into dp for offset and size.
        with(density) {
            Box(
                modifier = Modifier
                    .offset(rect.left.toDp(), rect.top.toDp())
                    .size(rect.width.toDp(), rect.height.toDp())
                    .border(2.dp, AppTheme.colors.accent, RoundedCornerShape(12.dp)),
            )
        }
        // 说明卡片放在目标的另一侧：目标在上半屏时放下方，否则放上方
        val below = rect.center.y < with(density) { 400.dp.toPx() }
        Column(
            modifier = Modifier
                .align(if (below) Alignment.BottomCenter else Alignment.TopCenter)
                .padding(24.dp)
                .fillMaxWidth()
                .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
                .padding(16.dp),
        ) {
            // Shows 1-based progress, for example "2 / 3" on the second of three steps.
            Text("${step + 1} / ${steps.size}", color = AppTheme.colors.textSecondary, style = AppTheme.typography.cap)
            Spacer(Modifier.height(6.dp))
            Text(current.text, color = AppTheme.colors.textPrimary, style = AppTheme.typography.body)
            Spacer(Modifier.height(12.dp))
            // The last step finishes the walkthrough; earlier steps advance, which moves the
            // highlight to the next target.
            AppButton(
                text = if (last) "知道了" else "下一步",
                onClick = { if (last) onFinish() else step += 1 },
                variant = ButtonVariant.Primary,
                modifier = Modifier.align(Alignment.End),
            )
        }
    }
}
