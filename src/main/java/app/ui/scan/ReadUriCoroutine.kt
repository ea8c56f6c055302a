/*
 * Reads QR text from a Uri off the main thread and hands it to a callback.
 */
package app.ui.scan

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readUriCoroutine(
    onResult: (String?) -> Unit,
    context: Context,
    uri: Uri,
) {
    // 在 IO 调度器上读取，结果为空时回调空字符串
    val qr = withContext(Dispatchers.IO) { resolveUriCoroutine(context, uri) }
    // withContext has returned by now, so onResult runs back on the caller's dispatcher.
    onResult(qr ?: "")
}
