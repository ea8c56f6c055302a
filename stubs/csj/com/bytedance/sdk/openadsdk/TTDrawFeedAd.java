// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(Context context) { super(context); }

    public void setCanInterruptVideoPlay(boolean can) { }
    public void setDrawVideoListener(DrawVideoListener listener) { }

    public interface DrawVideoListener {
        void onClick();
        void onClickRetry();
    }
}
