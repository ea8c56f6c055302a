package bitmap.util;

import android.graphics.Bitmap;

public final class BitmapSizes {
    private BitmapSizes() {}

    /**
     * Bytes held by the bitmap's pixels.
     */
    public static int sizeInBytes(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
