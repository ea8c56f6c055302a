// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.BidInfo;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;
import java.util.function.BiConsumer;

/** Common part of the custom format adapters: the host's settings and the load callbacks. */
public abstract class WMCustomBaseAdapter {
    /** Set by the host: receives each callback by name with its arguments. */
    public BiConsumer<String, Object[]> events;
    /** Set by the host: 0 server bidding, 1 client bidding, other values a plain waterfall. */
    public int biddingType = -1;
    public String hbResponseStr;
    /** Set by the host: 0 reports ready once cached, 1 once loaded. */
    public int fillType;
    public int loadTimeout = 5000;
    public int adCount = 1;
    public BidInfo lastBidInfo;
    public boolean useChannelIsReady;

    public abstract boolean isReady();
    public abstract void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra);
    public abstract void notifyBiddingResult(WMBidResult result);

    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) { return null; }
    public Object getChannelObject() { return null; }
    public Map<String, Object> getMediaExtraOption() { return null; }
    public void destroyAd() { }
    public void onCreate(Activity activity) { }
    public void onDestroy(Activity activity) { }

    public int getBiddingType() { return biddingType; }
    public String getHbResponseStr() { return hbResponseStr; }
    public int getFillType() { return fillType; }
    public int getLoadTimeout() { return loadTimeout; }
    public int getAdCount() { return adCount; }
    public BidInfo getLastBidInfo() { return lastBidInfo; }
    public boolean isUseChannelIsReady() { return useChannelIsReady; }

    public void callLoadSuccess() { report("callLoadSuccess"); }
    public void callLoadFail(WMAdapterError error) { report("callLoadFail", error); }
    public void callLoadBiddingSuccess(BidPrice price) { report("callLoadBiddingSuccess", price); }

    protected void report(String name, Object... args) {
        if (events != null) events.accept(name, args);
    }
}
