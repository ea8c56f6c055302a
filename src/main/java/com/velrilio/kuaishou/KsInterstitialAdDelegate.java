/*
 * Shared flow of the Kuaishou interstitial delegates: loadAd builds a KsScene, the subclass starts
 * the SDK load, and the subclass's SDK callback calls onLoaded, which keeps one ad in the field
 * ad. Showing, readiness, bidding and extras all read that field, and release clears it.
 * Subclasses supply the load call and the per-type getters used for price, request id and bid
 * reporting.
 */
package com.velrilio.kuaishou;

import com.kwad.sdk.api.KsScene;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import kuaishou.adapter.InterstitialAdDelegate;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手插屏广告：每个子类加载并展示一种快手广告（T）
 */
public abstract class KsInterstitialAdDelegate<T> extends InterstitialAdDelegate {

    public T ad;

    public KsInterstitialAdDelegate(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    @Override
    public void loadAd(String placementId, Map localExtra, Map serverExtra) {
        // The placement id is parsed to a long for the scene.
        KsScene.Builder builder = new KsScene.Builder(NumberUtils.parseLong(placementId));
        // Bidding type 0 attaches the adapter's bid response string to the scene.
        if (adapter.getBiddingType() == 0) {
            builder.setBidResponseV2(adapter.getHbResponseStr());
        }
        load(builder.build());
    }

    /** Starts the SDK load of this delegate's ad type. */
    public abstract void load(KsScene scene);

    public abstract int ecpm(T ad);

    public abstract Map<String, Object> extraInfo(T ad);

    /** Passes the bidding outcome to the given ad. */
    public abstract AdapterProxy.BiddingCallback bidding(T ad);

    public void onError(int code, String message) {
        adapter.callLoadFail(new WMAdapterError(code, message));
    }

    /** Keeps the first loaded ad and reports it, or the empty-result error when there is none. */
    public void onLoaded(List<T> list) {
        if (list == null || list.isEmpty()) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            adapter.callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        // Only the first ad is kept; the others are dropped.
        ad = list.get(0);
        // For bidding type 1 the price is reported before load success; for example, an eCPM of
        // 1200 becomes BidPrice "1200".
        if (adapter.getBiddingType() == 1) {
            adapter.callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm(ad))));
        }
        adapter.callLoadSuccess();
    }

    @Override
    public void receiveBidResult(WMBidResult winInfo) {
        // A null callback is passed when nothing is loaded.
        T loaded = ad;
        AdapterProxy.notifyBiddingResult(winInfo, loaded == null ? null : bidding(loaded));
    }

    public void onAdClicked() {
        adapter.callVideoAdClick();
    }

    public void onPageDismiss() {
        adapter.callVideoAdClosed();
    }

    @Override
    public Object getAdData() {
        return ad;
    }

    @Override
    public void release() {
        // Afterwards isReady is false and getExtras returns null.
        ad = null;
    }

    @Override
    public boolean isReady() {
        return ad != null;
    }

    @Override
    public Map getExtras() {
        return ad == null ? null : AdapterProxy.getRequestId(extraInfo(ad));
    }
}
