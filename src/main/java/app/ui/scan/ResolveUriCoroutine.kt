/*
 * Passes the context and Uri straight to readQrFromUri and returns its result.
 */
package app.ui.scan

import android.content.Context
import android.net.Uri

internal suspend fun resolveUriCoroutine(context: Context, uri: Uri): String? = readQrFromUri(context, uri)
