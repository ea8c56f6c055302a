package app.ui.locals

import androidx.compose.runtime.compositionLocalOf
import app.model.AppUiConfig

/** 客户端下发的界面配置；未下发时为默认配置。 */
val LocalAppUiConfig = compositionLocalOf { AppUiConfig.defaultConfig }

/** 是否在线；状态未知时按在线处理。 */
val LocalIsOnline = compositionLocalOf { true }
