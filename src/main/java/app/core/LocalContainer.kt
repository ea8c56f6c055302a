package app.core

import androidx.compose.runtime.staticCompositionLocalOf

/** 当前应用的 [AppContainer]，由 MainActivity 提供。 */
val LocalContainer = staticCompositionLocalOf<AppContainer> { error("LocalContainer 未提供") }
