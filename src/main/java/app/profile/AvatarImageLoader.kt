/*
 * Delegates avatar loading to BitmapLoader, returning compressed JPEG bytes or null.
 */
package app.profile

import android.content.Context
import android.net.Uri
import app.feedback.BitmapLoader

/** 头像读取：解码、缩放并压缩为 JPEG 字节；读不出时为 null。 */
object AvatarImageLoader {
    fun loadThumbnail(context: Context, uri: Uri): ByteArray? = BitmapLoader.loadCompressedBytes(context, uri)
}
