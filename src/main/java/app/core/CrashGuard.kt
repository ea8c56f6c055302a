/*
 * Installed as the default handler, it logs every uncaught exception but acts only on main-thread
 * ones. For those it checks a persisted rate limit, then tries to re-enter the main message loop.
 * Only if that fails does it schedule a relaunch of MainActivity and kill the process. When it
 * gives up, the previous default handler gets the exception.
 */
package app.core

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.util.Log
import com.ad.app.MainActivity
import kotlin.system.exitProcess

// 全局未捕获异常守护：主线程崩溃时先尝试接回 Looper，失败再重启应用
class CrashGuard(private val app: Application) : Thread.UncaughtExceptionHandler {

    /**
     * This holds the earlier handler, because install constructs this object before replacing the
     * default.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    // 60 秒窗口内最多允许自愈 3 次
    fun isRestartAllowed(): Boolean {
        val prefs = app.getSharedPreferences("crash-guard", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val windowStart = prefs.getLong("window_start", 0L)
        // For example, a crash 30 s after window_start adds to the count, while one at 61 s, or
        // with a clock set backwards, starts a new window at count 1.
        val withinWindow = (now - windowStart) in 0L until 60_000L
        val count = if (withinWindow) prefs.getInt("count", 0) + 1 else 1
        prefs.edit()
            .putLong("window_start", if (withinWindow) windowStart else now)
            .putInt("count", count)
            .commit()
        return count <= 3
    }

    // 重置主线程 Looper 的 mInLoop 标记后重新进入消息循环
    fun recoverMainLooper(): Boolean {
        return try {
            try {
                val inLoop = Looper::class.java.getDeclaredField("mInLoop")
                inLoop.isAccessible = true
                inLoop.set(Looper.getMainLooper(), false)
            } catch (ignored: Throwable) {
            }
            Log.w("crash", "主线程 Looper 已接回，进程继续运行")
            // loop() blocks while it handles messages, so true comes back only if the loop exits;
            // a new exception thrown inside it lands in the catch and yields false.
            Looper.loop()
            true
        } catch (t: Throwable) {
            Log.e("crash", "接回主线程 Looper 失败", t)
            false
        }
    }

    fun restartApp() {
        val intent = Intent(app, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pi = PendingIntent.getActivity(app, 0, intent, flags)
        val am = app.getSystemService(AlarmManager::class.java)
            ?: throw IllegalStateException("没有闹钟服务")
        // Schedules the launch 200 ms ahead, since the caller kills the process right after this
        // returns.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 200L, pi)
    }

    override fun uncaughtException(thread: Thread, error: Throwable) {
        Log.e("crash", "未捕获异常（线程 ${thread.name}）", error)

        // 只处理主线程的异常
        if (thread != Looper.getMainLooper().thread) return

        if (!isRestartAllowed()) {
            Log.e("crash", "短时间内在反复自愈，不再兜底")
            defaultHandler?.uncaughtException(thread, error)
            return
        }

        if (recoverMainLooper()) return

        try {
            restartApp()
        } catch (t: Throwable) {
            Log.e("crash", "自愈重启失败，交回系统处理", t)
            defaultHandler?.uncaughtException(thread, error)
            return
        }
        Process.killProcess(Process.myPid())
        exitProcess(10)
    }

    companion object {
        fun install(app: Application) {
            Thread.setDefaultUncaughtExceptionHandler(CrashGuard(app))
        }
    }
}
