/*
 * Wraps the Baidu express interstitial ad for the host adapter. loadAd builds and configures the
 * ad object and starts the load. The SDK then calls back on this same object, and each callback
 * turns a load, cache, exposure, click or close event into a call on the adapter. The ready and
 * loaded flags are shared between loadAd, the callbacks and isReady. The adapter's fill type
 * decides whether the load completes at onADLoaded or at cache time. destroy clears both the ad
 * and the adapter, after which the null checks stop callbacks from reaching the adapter.
 */
package com.velrilio.baidu;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.models.BidInfo;
import com.velrilio.sdk.models.BidPrice;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BdInterstitialAdExpress extends BaseInterstitialAdapter implements ExpressInterstitialListener {
    public ExpressInterstitialAd expressAd;
    /**
     * isReady returns this flag unless the adapter asks for the channel's own readiness.
     */
    public boolean ready = false;
    /**
     * Set by onADLoaded; onAdCacheFailed uses it to tell a late cache failure from a failed load.
     */
    public boolean loaded;

    public InterstitialAdAdapter adapter;

    public BdInterstitialAdExpress(InterstitialAdAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void loadAd(Context context, String adSourceId, Map<String, Object> info, Map<String, Object> options) {
        // Reset so readiness from a previous load does not carry over to this one.
        ready = false;
        expressAd = new ExpressInterstitialAd(context, adSourceId);
        expressAd.setLoadListener(this);
        try {
            final Object bidFloor = options.get("bidFloor");
            if (bidFloor != null) {
                // The cast throws if bidFloor is not an Integer, for example a Long; the catch
                // then skips the floor and the load still goes ahead.
                expressAd.setBidFloor((Integer) bidFloor);
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) e.printStackTrace();
        }

        if (adapter != null) {
            BidInfo bidInfo = adapter.getLastBidInfo();
            if (bidInfo != null) {
                // Sends the adapter's previous bid outcome to Baidu as single-letter custom keys;
                // skipped when there was no earlier bid.
                expressAd.setRequestParameters(new RequestParameters.Builder()
                        .addCustExt("A", bidInfo.getWinner())
                        .addCustExt("B", bidInfo.getECpm())
                        .addCustExt("C", bidInfo.getBidType())
                        .addCustExt("S", bidInfo.getExposureStatus())
                        .addCustExt("D", bidInfo.getClickStatus())
                        .addCustExt("H", bidInfo.getFailReason())
                        .addCustExt("I", bidInfo.getSecondPrice())
                        .addCustExt("J", bidInfo.getBidTime())
                        .addCustExt("K", bidInfo.getRequestId())
                        .build());
            }
        }

        expressAd.load();
    }

    @Override
    public boolean isReady() {
        if (adapter != null) {
            // With channel readiness off, the local flag decides; with it on, the SDK decides;
            // without an adapter, or with no ad when channel readiness is on, the result is false.
            if (!adapter.isUseChannelIsReady()) {
                return ready;
            } else if (expressAd != null) {
                return expressAd.isReady();
            }
        }
        return false;
    }

    @Override
    public void showAd(Context context, HashMap<String, String> container, Map<String, Object> info) {
        if (expressAd != null) {
            // Uses the Activity overload when the context allows it, otherwise the no-argument
            // show.
            if (context instanceof Activity)
                expressAd.show((Activity) context);
            else
                expressAd.show();
        } else if (adapter != null) {
            // No ad exists, either because none was loaded or because destroy ran, so this is
            // reported as a play error rather than ignored.
            adapter.callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
        }
    }

    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        adapter = null;
    }

    @Override
    public void onAdCacheSuccess() {
        if (adapter != null) {
            // Fill type 0 completes the load only once the creative is cached; fill type 1
            // completes it in onADLoaded.
            if (adapter.getFillType() == 0) {
                ready = true;
                adapter.callLoadSuccess();
            }
        }
    }

    @Override
    public void onAdCacheFailed() {
        // Read once so the null check and the isReady call see the same object.
        ExpressInterstitialAd expressAd = this.expressAd;
        // A failed cache still counts as success if the ad was loaded and reports ready
        if (loaded && expressAd != null && expressAd.isReady()) {
            ready = true;
            if (adapter != null) {
                adapter.callLoadSuccess();
            }
        } else {
            final TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            // Appends the internal code, so a message "X" becomes "X: 143".
            error.setMessage(error.getMessage() + ": 143");
            if (adapter != null) {
                adapter.callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            }
        }
    }

    @Override
    public void onAdClick() {
        if (adapter != null) {
            adapter.callVideoAdClick();
        }
    }

    @Override
    public void onAdClose() {
        if (adapter != null) adapter.onInterstitialAdClose();
    }

    @Override
    public void onAdFailed(int errCode, String message) {
        if (adapter != null) adapter.callLoadFail(new WMAdapterError(errCode, message));
    }

    @Override
    public void onADExposed() {
        if (adapter != null) adapter.callVideoAdShow();
    }

    @Override
    public void onADExposureFailed() {
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage() + "; onADExposureFailed");
        if (adapter != null) {
            adapter.callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void onLpClosed() {
    }

    @Override
    public void onNoAd(int errCode, String message) {
        if (adapter != null) adapter.callLoadFail(new WMAdapterError(errCode, message));
    }

    public void onVideoDownloadFailed() {
    }

    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onADLoaded() {
        loaded = true;
        if (adapter != null) {
            // Bidding type 1 reports the ECPM level and pECPM before any fill-type handling, so
            // the bid can be reported even when completion waits for the cache.
            if (expressAd != null && adapter.getBiddingType() == 1) {
                adapter.callLoadBiddingSuccess(new BidPrice(expressAd.getECPMLevel(), null, expressAd.getPECPM()));
            }
            if (adapter.getFillType() == 1) {
                ready = true;
                adapter.callLoadSuccess();
            }
        }
    }

    @Override
    public void win(String key, LinkedHashMap<String, Object> extras) {
        // Win and loss notices are forwarded only while an ad object exists; after destroy they
        // are dropped.
        if (expressAd != null)
            AdapterProxy.win(expressAd, key, extras);
    }

    @Override
    public void loss(String key, LinkedHashMap<String, Object> extras) {
        if (expressAd != null)
            AdapterProxy.loss(expressAd, key, extras);
    }

    @Override
    public Object getChannelObject() {
        return expressAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Gives an empty map when there is no ad or no request id, otherwise a new map holding
        // just that id.
        if (expressAd == null) {
            return Collections.emptyMap();
        }
        Object id = expressAd.getAdDataForKey("request_id");
        if (id == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("request_id", id);
        return extra;
    }
}
