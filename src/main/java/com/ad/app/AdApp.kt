/*
 * Sets up the process: installs CrashGuard, registers ActivityTracker for activity callbacks, then
 * builds the one AppContainer.
 */
package com.ad.app

import android.app.Application
import app.core.ActivityTracker
import app.core.AppContainer
import app.core.CrashGuard

/** 应用入口：创建唯一的 [AppContainer]，安装崩溃守护并跟踪前台 Activity。 */
class AdApp : Application() {

    private lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        CrashGuard.install(this)
        registerActivityLifecycleCallbacks(ActivityTracker)
        container = AppContainer(this)
    }

    /**
     * Valid only after onCreate; reading the lateinit field earlier throws.
     */
    fun appContainer(): AppContainer = container
}
