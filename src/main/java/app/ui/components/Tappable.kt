/*
 * Provides a clickable modifier that reports each click to a TappableSource before running the
 * caller's handler. The source comes from LocalTappableSource, which defaults to
 * DefaultTappableSource unless a provider replaces it higher in the tree.
 */
package app.ui.components

import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import app.ui.tap.DefaultTappableSource
import app.ui.tap.TappableSource

/** 提供 [TappableSource] 的 CompositionLocal，默认为 [DefaultTappableSource]。 */
val LocalTappableSource: ProvidableCompositionLocal<TappableSource> =
    staticCompositionLocalOf { DefaultTappableSource }

/**
 * 通用 tappable：行为与 androidx `Modifier.clickable` 一致（水波纹由 [indication] 决定），
 * 但点击时额外通知全局 [TappableSource.tap]。
 *
 * - [indication]：默认沿用父级 [LocalIndication]，保持全局一致的视觉反馈；设为 null 可关闭水波纹。
 * - tap 在调用 onClick 之前先上报。
 */
@Composable
fun Modifier.tappable(
    enabled: Boolean = true,
    role: Role? = null,
    indication: Indication? = LocalIndication.current,
    onClick: () -> Unit,
): Modifier {
    // This is read during composition, so the click lambda uses the source provided at this point
    // in the tree.
    val source = LocalTappableSource.current
    return clickable(
        interactionSource = null,
        indication = indication,
        enabled = enabled,
        role = role,
        onClick = { dispatchTap(source, onClick) },
    )
}

// 先通知全局 tap，再执行原 onClick
private fun dispatchTap(source: TappableSource, onClick: () -> Unit) {
    // If tap() throws, onClick is never run.
    source.tap()
    onClick()
}
