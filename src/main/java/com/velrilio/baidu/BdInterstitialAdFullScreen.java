/*
 * Wraps a Baidu FullScreenVideoAd as an interstitial adapter. loadAd creates the SDK ad with this
 * object as its listener, optionally sets a bid floor and the last auction's details, and starts
 * the load. The SDK then calls the listener methods, and each one forwards its event to the owning
 * InterstitialAdAdapter. The adapter's fill type decides whether load success is reported from
 * onAdLoaded or from onVideoDownloadSuccess. The loaded flag and bdFullScreenVideoAd are shared
 * between loadAd, the callbacks, isReady and showAd. After destroy, the callbacks that route
 * through the adapter return without acting.
 */
package com.velrilio.baidu;

import android.content.Context;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidInfo;
import com.velrilio.sdk.models.BidPrice;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BdInterstitialAdFullScreen extends BaseInterstitialAdapter implements FullScreenVideoAd.FullScreenVideoAdListener {

    /**
     * Null until loadAd runs and again after destroy, so showAd, win, loss and isReady check it
     * before use.
     */
    public FullScreenVideoAd bdFullScreenVideoAd;
    /**
     * Set to true only by the success callback that matches the fill type, and cleared at the
     * start of every load.
     */
    public boolean loaded = false;
    public InterstitialAdAdapter adapter;

    public BdInterstitialAdFullScreen(InterstitialAdAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void loadAd(Context context, String adZoneId, Map<String, Object> request_info, Map<String, Object> local_extra) {
        // Clearing the flag first makes isReady report false until this load's own success
        // callback arrives.
        loaded = false;
        bdFullScreenVideoAd = new FullScreenVideoAd(context, adZoneId, this);

        try {
            final Object bidFloor = local_extra.get("bidFloor");
            if (bidFloor != null) {
                // The cast succeeds only when local_extra holds an Integer. Any other type throws,
                // and the catch below lets the load continue without a floor.
                final int intFloor = (int) bidFloor;
                bdFullScreenVideoAd.setBidFloor(intFloor);
            }
        }catch (Exception e){
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            }
        }
        // When the adapter has no previous bid info, the request goes out without these custom
        // extension values.
        final BidInfo bidInfo = adapter.getLastBidInfo();
        if (bidInfo != null) {
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .addCustExt("A", bidInfo.getWinner())
                    .addCustExt("B", bidInfo.getECpm())
                    .addCustExt("C", bidInfo.getBidType())
                    .addCustExt("S", bidInfo.getExposureStatus())
                    .addCustExt("D", bidInfo.getClickStatus())
                    .addCustExt("H", bidInfo.getFailReason())
                    .addCustExt("I", bidInfo.getSecondPrice())
                    .addCustExt("J", bidInfo.getBidTime())
                    .addCustExt("K", bidInfo.getRequestId())
                    .build();

            bdFullScreenVideoAd.setRequestParameters(requestParameters);
        }

        // The outcome arrives later through onAdLoaded, onAdFailed or the video download
        // callbacks.
        bdFullScreenVideoAd.load();
    }


    @Override
    public void showAd(Context context, HashMap<String, String> extra, Map<String, Object> local_extra) {
        // The SDK's show is called whenever the ad object exists, even if isReady would return
        // false.
        if (bdFullScreenVideoAd != null) {
            bdFullScreenVideoAd.show(context);
        } else {
            // Reached when loadAd never ran or destroy already ran; the missing ad is reported as
            // a play error.
            WMCustomInterstitialAdapter customBaseAdapter = adapter;
            if (customBaseAdapter != null) {
                TBError adnError = TBError.ERROR_ADN_NOT_READY;
                customBaseAdapter.callVideoAdPlayError(new WMAdapterError(adnError.getErrorCode(), adnError.getMessage()));
            }
        }
    }

    @Override
    public boolean isReady() {
        if (adapter != null) {
            // When the adapter asks for the channel's own check, the SDK's isReady decides;
            // otherwise only the loaded flag does.
            if (adapter.isUseChannelIsReady()) {
                return bdFullScreenVideoAd != null && bdFullScreenVideoAd.isReady();
            } else {
                return loaded;
            }
        }
        // After destroy the adapter is null, so this always answers false.
        return false;
    }

    @Override
    public void destroy() {
        if (bdFullScreenVideoAd != null) {
            // Only references are dropped. Later SDK callbacks find a null adapter and return
            // early.
            bdFullScreenVideoAd = null;
        }
        adapter = null;
    }

    @Override
    public Object getChannelObject() {
        return bdFullScreenVideoAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return Collections.emptyMap();
    }

    @Override
    public void win(String tbPrice, LinkedHashMap<String, Object> adnInfo) {
        // 竞胜后回调
        if (bdFullScreenVideoAd != null) {
            // Passes the winning price and auction info on through AdapterProxy; nothing is sent
            // if no ad exists.
            AdapterProxy.win(bdFullScreenVideoAd, tbPrice, adnInfo);
        }
    }

    @Override
    public void loss(String tbPrice, LinkedHashMap<String, Object> adnInfo) {
        // 竞败后回调
        if (bdFullScreenVideoAd != null) {
            // Mirrors win for a lost auction, again skipped when no ad exists.
            AdapterProxy.loss(bdFullScreenVideoAd, tbPrice, adnInfo);
        }
    }

    // ---------------------------------------------------------------------
    // 全屏视频回调开始
    // ---------------------------------------------------------------------
    @Override
    public void onAdShow() {
        final WMCustomInterstitialAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        customBaseAdapter.callVideoAdShow();
    }

    @Override
    public void onVideoDownloadFailed() {
        final WMCustomInterstitialAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        // The load error's message gets ": onVideoDownloadFailed" appended and its internal code
        // is set to 145 before it is reported.
        TBError adnErrorCopy = TBError.ERROR_ADN_LOAD.copy();
        adnErrorCopy.setInternalCode(145);
        adnErrorCopy.setMessage(adnErrorCopy.getMessage()+": onVideoDownloadFailed");
        customBaseAdapter.callLoadFail(new WMAdapterError(adnErrorCopy.getErrorCode(), adnErrorCopy.getExtraErrorCode(), adnErrorCopy.getMessage()));
    }

    /**
     * 视频缓存成功
     */
    @Override
    public void onVideoDownloadSuccess() {
        final InterstitialAdAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        //填充类型为0时在此回调loadSuccess
        if (customBaseAdapter.getFillType() == 0) {
            loaded = true;
            customBaseAdapter.callLoadSuccess();
        }
    }

    @Override
    public void playCompletion() {
        //最后一帧的回调
        final WMCustomInterstitialAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        customBaseAdapter.callVideoAdPlayComplete();
    }

    /**
     * 广告失败回调
     */
    @Override
    public void onAdFailed(String s) {
        final WMCustomInterstitialAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        TBError adnError = TBError.ERROR_ADN_LOAD.copy();
        adnError.setInternalCode(145);
        // Unlike the download failure, the message here is replaced entirely by the SDK's string.
        adnError.setMessage(s);
        customBaseAdapter.callLoadFail(new WMAdapterError(adnError.getErrorCode(), adnError.getExtraErrorCode(), adnError.getMessage()));
    }

    @Override
    public void onAdClose(float v) {
        final InterstitialAdAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        // The float argument is ignored. Closing is routed to the InterstitialAdAdapter's own
        // close method.
        customBaseAdapter.onInterstitialAdClose();
    }

    /**
     * 点击回调
     */
    @Override
    public void onAdClick() {
        final WMCustomInterstitialAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        customBaseAdapter.callVideoAdClick();
    }

    /**
     * 跳过回调
     */
    @Override
    public void onAdSkip(float v) {
        final WMCustomInterstitialAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        // The skip position passed by the SDK is not used.
        customBaseAdapter.callVideoAdSkipped();
    }

    /**
     * 广告加载完成的回调
     */
    @Override
    public void onAdLoaded() {
        final InterstitialAdAdapter customBaseAdapter = adapter;
        if (customBaseAdapter == null) {
            return;
        }
        if (bdFullScreenVideoAd != null) {
            // For bidding type 1, the price from the SDK's ECPM level and PECPM is reported on
            // every onAdLoaded, whatever the fill type.
            if (customBaseAdapter.getBiddingType() == 1) {
                //百度竞价，调用onAdLoaded时竞价成功
                customBaseAdapter.callLoadBiddingSuccess(new BidPrice(bdFullScreenVideoAd.getECPMLevel(), null, bdFullScreenVideoAd.getPECPM()));
            }
        }

        //填充类型为1时在此回调loadSuccess
        if (customBaseAdapter.getFillType() == 1) {
            loaded = true;
            customBaseAdapter.callLoadSuccess();
        }
    }
    // ---------------------------------------------------------------------
    // 全屏视频回调结束
    // ---------------------------------------------------------------------

}
