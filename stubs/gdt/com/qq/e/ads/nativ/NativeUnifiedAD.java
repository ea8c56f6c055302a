// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** Loads self-render ads; the listener gets them at once. */
public class NativeUnifiedAD {
    private final String placementId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(android.content.Context context, String placementId, NativeADUnifiedListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadData(int count) {
        if (placementId == null || placementId.isEmpty()) { listener.onNoAD(new AdError(5004, "no placement")); return; }
        List<NativeUnifiedADData> ads = new ArrayList<>();
        // Fills every request, at least one ad, unlike a real no-fill.
        for (int i = 0; i < Math.max(1, count); i++) ads.add(new NativeUnifiedADData());
        listener.onADLoaded(ads);
    }

    public interface NativeADUnifiedListener {
        void onADLoaded(List<NativeUnifiedADData> ads);
        void onNoAD(AdError error);
    }
}
