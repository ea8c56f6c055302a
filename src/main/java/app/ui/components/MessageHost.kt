/*
 * Shows app-wide short messages from a MessageHolder as a centered pill that fades in and out.
 * AppMessageHost reads the holder's message and version, then uses a LaunchedEffect keyed on both
 * to wait two seconds. After the wait it asks the holder to clear, but only if that version is
 * still current. LocalAppMessage makes the holder available to descendants and fails fast when no
 * provider exists. overlayPill supplies the shared dark background, which gets a border in dark
 * theme.
 */
package app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppDimens
import app.theme.AppTheme
import app.theme.LocalDarkTheme
import kotlinx.coroutines.delay

// 胶囊底色：深色，92% 不透明
private val OverlayPillColor = Color(0xFF14181F).copy(alpha = 0.92f)

/** 提供 [MessageHolder] 的 CompositionLocal；未提供时直接抛错。 */
val LocalAppMessage: ProvidableCompositionLocal<MessageHolder> = staticCompositionLocalOf {
    // There is no usable default, so reading this local outside a provider throws an
    // IllegalStateException through error().
    error("LocalAppMessage 未提供：请在根 Composable 里包一层 AppMessageHost")
}

/** 浮层胶囊：半透明深色底，深色主题下再加 1dp 描边。 */
@Composable
fun Modifier.overlayPill(shape: Shape): Modifier =
    background(OverlayPillColor, shape)
        .then(
            if (LocalDarkTheme.current) Modifier.border(1.dp, AppTheme.colors.border, shape)
            else Modifier
        )

/**
 * 全局消息浮层宿主：订阅 [MessageHolder]，居中显示一条 2 秒后自动消失的消息。
 * 在 App 根 Composable 包一层即可全局生效。
 */
@Composable
fun AppMessageHost(state: MessageHolder, modifier: Modifier = Modifier) {
    val message = state.message
    val version = state.version
    // 用 version 作 key，连续同文消息也会重新计时
    LaunchedEffect(message, version) {
        if (message != null) {
            // Changing the message or version cancels this wait and starts a new one, so each
            // newer message gets its full two seconds.
            delay(2000)
            state.clearIfCurrent(version)   // 只关“上一条”，被新消息顶替时不误关
        }
    }
    // Full width with centered content keeps the pill horizontally centered whatever its own
    // width.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        AnimatedVisibility(
            visible = message != null,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The padding before widthIn and overlayPill acts as an outer margin, and the last
            // padding sits inside the pill. Long text is limited to 300dp wide and three lines,
            // then ellipsized.
            Text(
                text = message.orEmpty(),
                // 胶囊外层：horizontalPad 留边 + topPad 顶距 + 底距
                modifier = Modifier
                    .padding(top = AppDimens.spaceLg, bottom = 96.dp)
                    .padding(horizontal = AppDimens.spaceXl)
                    .widthIn(max = 300.dp)
                    .overlayPill(RoundedCornerShape(AppDimens.radiusMd))
                    .padding(horizontal = AppDimens.spaceLg, vertical = AppDimens.spaceSm),
                style = AppTheme.typography.body,
                color = AppTheme.colors.onBrand,
                textAlign = TextAlign.Center,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
