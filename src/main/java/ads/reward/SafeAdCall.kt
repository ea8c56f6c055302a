/*
 * Runs a suspending ad call and turns any non-cancellation failure into the given fallback, after
 * logging it under the ad-sdk tag with the caller's label.
 */
package ads.reward

import android.util.Log

import java.util.concurrent.CancellationException

object SafeAdCall {

    @Suppress("TooGenericExceptionCaught") // 兜底：广告调用抛出的异常不向外传播
    suspend fun <T> runCatchingAd(
        tag: String,
        fallback: T,
        block: suspend () -> T
    ): T = try {
        block()
    } catch (e: CancellationException) {
        // 不能吞协程取消，必须向上抛出让协程体系正常感知取消
        throw e
    } catch (e: Throwable) {
        Log.e("ad-sdk", "$tag 抛出异常，本次广告按失败处理", e)
        fallback
    }
}
