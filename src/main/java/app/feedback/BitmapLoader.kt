/*
 * Turns an image content Uri into JPEG bytes whose long edge is at most 1280 px.
 * loadCompressedBytes drives the flow: decodeForSdk picks ImageDecoder (configured by
 * configureDecoder) on API 28 and up, or a two-pass BitmapFactory decode plus applyExifRotation
 * below that. Both decoders subsample with calculateSampleSize so the decoded bitmap is already
 * close to the target. scaleDown then enforces the exact bound, and compressToJpeg encodes at
 * quality 80. Whichever step replaces a bitmap recycles the one it replaced.
 */
package app.feedback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import kotlin.math.max

object BitmapLoader {
    fun configureDecoder(
        decoder: android.graphics.ImageDecoder,
        info: android.graphics.ImageDecoder.ImageInfo,
        @Suppress("UNUSED_PARAMETER") source: android.graphics.ImageDecoder.Source,
    ) {
        // Forces a software-backed bitmap rather than a hardware one, so the later scaling and
        // compress steps work on ordinary pixel memory.
        decoder.allocator = android.graphics.ImageDecoder.ALLOCATOR_SOFTWARE
        decoder.setTargetSampleSize(calculateSampleSize(info.size.width, info.size.height))
    }

    // Decodes, downscales and JPEG-compresses the image; intermediate bitmaps are always recycled.
    fun loadCompressedBytes(context: Context, uri: Uri): ByteArray? {
        // A decode that throws or returns null ends the whole load with null before anything needs
        // recycling.
        val raw = runCatching { decodeForSdk(context, uri) }.getOrNull() ?: return null
        return try {
            // The early return still runs the outer finally, so raw is recycled on this path too.
            val scaled = runCatching { scaleDown(raw) }.getOrNull() ?: return null
            try {
                compressToJpeg(scaled)
            } finally {
                // scaleDown returns its input unchanged when no scaling is needed; this identity
                // check keeps the same bitmap from being recycled twice.
                if (scaled !== raw) scaled.recycle()
            }
        } finally {
            raw.recycle()
        }
    }

    fun decodeForSdk(context: Context, uri: Uri): Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        decodeWithImageDecoder(context, uri)
    } else {
        decodeLegacy(context, uri)
    }

    fun decodeLegacy(context: Context, uri: Uri): Bitmap? {
        // The first pass reads only the dimensions. The stream is consumed by it, so the real
        // decode below opens the Uri a second time.
        val probe = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, probe)
        }
        val w = probe.outWidth
        val h = probe.outHeight
        // Zero or negative bounds mean the stream could not be read as an image.
        if (w <= 0 || h <= 0) return null
        val options = BitmapFactory.Options().apply {
            inSampleSize = calculateSampleSize(w, h)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val raw = context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, options)
        } ?: return null
        // If reading EXIF fails, the unrotated bitmap is returned instead.
        return runCatching { applyExifRotation(context, uri, raw) }.getOrDefault(raw)
    }

    @RequiresApi(Build.VERSION_CODES.P)
    fun decodeWithImageDecoder(context: Context, uri: Uri): Bitmap {
        val source = android.graphics.ImageDecoder.createSource(context.contentResolver, uri)
        return android.graphics.ImageDecoder.decodeBitmap(source) { d, info, src ->
            configureDecoder(d, info, src)
        }
    }

    fun compressToJpeg(bitmap: Bitmap): ByteArray? {
        val out = ByteArrayOutputStream()
        return if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) out.toByteArray() else null
    }

    fun applyExifRotation(context: Context, uri: Uri, bitmap: Bitmap): Bitmap {
        val degrees = context.contentResolver.openInputStream(uri)?.use { input ->
            when (ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } ?: 0f
        if (degrees == 0f) return bitmap
        val matrix = android.graphics.Matrix().apply { postRotate(degrees) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // The input is recycled once a new bitmap exists, so callers must use only the returned
        // bitmap.
        if (rotated !== bitmap) bitmap.recycle()
        return rotated
    }

    // Largest power of two that still keeps the long edge at 1280 px or more after sampling.
    fun calculateSampleSize(width: Int, height: Int): Int {
        if (width <= 0 || height <= 0) return 1
        var sampleSize = 1
        var largest = max(width, height)
        // For example, a 4000 px long edge gives 4000/2 = 2000 ≥ 1280, so the sample size doubles
        // to 2. Then 4000/4 = 1000 < 1280 stops the loop, so the result is 2. An edge of 1280 or
        // less returns 1.
        while (largest / (sampleSize * 2) >= 1280) {
            sampleSize *= 2
        }
        return sampleSize
    }

    fun scaleDown(bitmap: Bitmap): Bitmap {
        val longEdge = max(bitmap.width, bitmap.height)
        if (longEdge <= 1280) return bitmap
        // For example, 2000×1500 gives a ratio of 0.64 and yields 1280×960. The coerceAtLeast(1)
        // keeps a very thin image such as 5000×2 from getting a zero height.
        val ratio = 1280f / longEdge
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * ratio).toInt().coerceAtLeast(1),
            (bitmap.height * ratio).toInt().coerceAtLeast(1),
            true,
        )
    }
}
