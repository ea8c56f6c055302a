package com.ad.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import app.core.LocalContainer
import app.locals.AppLocals
import app.locals.LocalAppContext
import app.nav.AppNav
import app.session.AppSession
import app.theme.AdAppTheme
import app.ui.locals.LocalAppUiConfig

/** 启动 Activity（CrashGuard 重启时也回到这里）：提供界面读取的 CompositionLocal，再交给 [AppNav]。 */
class MainActivity : ComponentActivity() {

    /** 启动页流程是否已结束。 */
    var splashDone = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val container = (application as AdApp).appContainer()
        val debuggable = applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
        setContent {
            val session = remember { AppSession() }
            // 界面配置随客户端配置更新（CacheStore 的状态可被观察）
            val uiConfig = container.cacheStore.current()
            CompositionLocalProvider(
                LocalContainer provides container,
                LocalAppUiConfig provides uiConfig,
                LocalAppContext provides container.localStore,
                AppLocals.localSession provides session,
                AppLocals.LocalDebugMode provides debuggable,
            ) {
                AdAppTheme(session.isDark, uiConfig) {
                    AppNav(onSplashDone = { splashDone = true })
                }
            }
        }
    }
}
