// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Loads native ads; each listener gets its ads at once. */
public class BaiduNativeManager {
    private final Context context;
    private final String placeId;

    public BaiduNativeManager(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void setBidFloor(int floor) { }

    /**
     * Answers synchronously, inside this call, with one fixed NativeResponse; the Baidu SDK
     * requests ads over the network and reports to the listener later.
     */
    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        if (placeId == null || placeId.isEmpty()) { listener.onNoAd(40001, "no place id", null); return; }
        List<NativeResponse> ads = new ArrayList<>();
        ads.add(new NativeResponse());
        listener.onNativeLoad(ads);
    }

    public void loadPortraitVideoAd(RequestParameters parameters, PortraitVideoAdListener listener) { loadFeedAd(parameters, listener); }

    public void loadExpressAd(RequestParameters parameters, ExpressAdListener listener) {
        if (placeId == null || placeId.isEmpty()) { listener.onNoAd(40001, "no place id"); return; }
        List<ExpressResponse> ads = new ArrayList<>();
        ads.add(new ExpressResponse(context));
        listener.onNativeLoad(ads);
    }

    public interface FeedAdListener {
        void onLpClosed();
        void onNativeFail(int code, String message, NativeResponse response);
        void onNativeLoad(List<NativeResponse> ads);
        void onNoAd(int code, String message, NativeResponse response);
        void onVideoDownloadFailed();
        void onVideoDownloadSuccess();
    }

    public interface PortraitVideoAdListener extends FeedAdListener {
        void onAdClick();
    }

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> ads);
        void onNoAd(int code, String message);
    }
}
