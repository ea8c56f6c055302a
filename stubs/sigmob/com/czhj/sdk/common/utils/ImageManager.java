// Stand-in for the Sigmob common library (not served here): only the members the project calls.
package com.czhj.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Image loading without a network: views get their placeholder and bitmap loads fail. */
public final class ImageManager {
    public static ImageManager with(Context context) { return new ImageManager(); }

    public Request load(String url) { return new Request(); }

    public void getBitmap(String url, BitmapLoadedListener listener) { listener.onBitmapLoadFailed(); }

    public static final class Request {
        private int placeholder;

        public Request placeholder(int resId) { placeholder = resId; return this; }
        public Request error(int resId) { return this; }
        public void into(ImageView view) { if (placeholder != 0) view.setImageResource(placeholder); }
    }

    public interface BitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
        void onBitmapLoadFailed();
    }
}
