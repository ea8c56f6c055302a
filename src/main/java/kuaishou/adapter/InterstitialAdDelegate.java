/*
 * Declares what a wrapper around an interstitial ad for a WMCustomInterstitialAdapter must do:
 * load with config and extras, accept a bid result, show on an Activity, report readiness, expose
 * ad data and extras, and release. The adapter passed to the constructor is kept in a public
 * field.
 */
package kuaishou.adapter;

import android.app.Activity;

import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public abstract class InterstitialAdDelegate {

    public WMCustomInterstitialAdapter adapter;

    public InterstitialAdDelegate(WMCustomInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract void loadAd(String heConfig, Map localExtra, Map serverExtra);

    public abstract void receiveBidResult(WMBidResult winInfo);

    public abstract void showAd(Activity activity, HashMap localExtra, Map serverExtra);

    public abstract Object getAdData();

    public abstract void release();

    public abstract boolean isReady();

    public abstract Map getExtras();
}
