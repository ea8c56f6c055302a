// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/** A self-render ad with plain material; registering its views counts as shown. */
public class NativeResponse extends StandInAd {
    public String getTitle() { return "示例广告"; }
    public String getDesc() { return "示例广告描述"; }
    public String getIconUrl() { return ""; }
    public String getImageUrl() { return ""; }

    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        if (listener != null) listener.onADExposed();
    }

    public interface AdInteractionListener {
        void onADExposed();
    }
}
