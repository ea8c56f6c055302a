// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** Loads template ads; the listener gets them at once. */
public class NativeExpressAD {
    private final Context context;
    private final String placementId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, String placementId, NativeExpressADListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * This stub fills the request at once with max(1, count) views, so 0 still yields one; the
     * real SDK answers later, after a network request.
     */
    public void loadAD(int count) {
        if (placementId == null || placementId.isEmpty()) { listener.onNoAD(new AdError(5004, "no placement")); return; }
        List<NativeExpressADView> views = new ArrayList<>();
        for (int i = 0; i < Math.max(1, count); i++) views.add(new NativeExpressADView(context, listener));
        listener.onADLoaded(views);
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);
        void onNoAD(AdError error);
        void onRenderSuccess(NativeExpressADView view);
        void onRenderFail(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClicked(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
    }
}
