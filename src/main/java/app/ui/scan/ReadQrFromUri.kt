/*
 * Turns a picked image into QR text using ZXing: decode the bitmap, copy its ARGB pixels into a
 * luminance source, then run the QR reader.
 */
package app.ui.scan

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** 读取相册图片并识别其中的二维码；图片读不出或没有二维码时返回 null。 */
internal fun readQrFromUri(context: Context, uri: Uri): String? = runCatching {
    // Returns null early when the stream cannot be opened or the data is not a decodable image;
    // use closes the stream either way.
    val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return@runCatching null
    // One int per pixel; an exception while decoding or reading is caught by runCatching and also
    // gives null.
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    decodeQr(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
}.getOrNull()

/** 用 ZXing 识别二维码文本；识别失败返回 null。 */
internal fun decodeQr(source: LuminanceSource): String? =
    runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull()
