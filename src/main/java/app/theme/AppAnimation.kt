package app.theme

import android.animation.ValueAnimator
import android.os.Build
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/** 动效曲线与开关。 */
object AppAnimation {
    /** 标准缓动：快出慢停。 */
    val easing: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

    /** 带回弹的入场缓动（略冲过终点再回落）。 */
    val bounceMotion: Easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)

    /** 系统关闭动画（开发者选项动画时长为 0）时为 false；API 26 以下无从得知，按开启处理。 */
    val animationsEnabled: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled()
}
