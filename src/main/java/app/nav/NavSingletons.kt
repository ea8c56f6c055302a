package app.nav

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import app.ui.components.OfflineStrip

// AppNav 中 AnimatedVisibility 内容 lambda 的单例

internal object NavSingletons {

    /**
     * Held in an object so the same lambda instance is reused on every recomposition.
     */
    val AppNavLambda: @Composable AnimatedVisibilityScope.() -> Unit = { OfflineStrip() }
}
