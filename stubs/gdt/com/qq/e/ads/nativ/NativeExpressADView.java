// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/** A template ad's view: render succeeds and the ad counts as shown. */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData data = new AdData();

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public AdData getBoundData() { return data; }
    public void setMediaListener(NativeExpressMediaListener listener) { }
    public int getECPM() { return 100; }
    public void setDownloadConfirmListener(DownloadConfirmListener listener) { }
    public void destroy() { }

    /**
     * Exposure fires on render here, not when the view appears on screen.
     */
    public void render() {
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    /** Facts of the bound ad. */
    public static final class AdData {
        /** 1 = image ad. */
        public int getAdPatternType() { return 1; }
    }
}
