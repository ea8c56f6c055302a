/*
 * Loads native ads through one of four NativeAdLoader implementations, chosen by native sub type
 * and ad type, and receives their results as the loader listener. loadAd builds an ad slot with
 * the placement, bid response and ad count, then hands it to the chosen loader. The loader calls
 * back onNativeAdLoadSuccess or onNativeAdFailToLoad, which forward to the framework, reporting
 * the bid price first under bidding type 1. Readiness, express rendering, bidding notifications
 * and request-id lookup all read the current delegate, which destroyAd releases and clears.
 */
package com.velrilio.csj;

import android.content.Context;
import android.text.TextUtils;

import ads.csj.BiddingResultListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends WMCustomNativeAdapter implements NativeAdLoader.NativeAdListener  {

    static final String TAG = "csj." + NativeAdAdapter.class.getSimpleName();

    public NativeAdLoader delegate;
    public String placementId;

    @Override
    public boolean isExpressRender() {
        // The rendering mode follows the delegate's supportsBidding answer, and is false before a
        // load or after destroy.
        return delegate != null && delegate.supportsBidding();
    }

    @Override
    public void notifyBiddingResult(final WMBidResult bidResultInfo) {
        LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResultInfo.isWin + ":" + bidResultInfo.winEcpm);

        try{
            // Each branch re-reads the delegate, so a notification after destroyAd is silently
            // dropped.
            AdapterProxy.notifyBiddingResult(bidResultInfo, new BiddingResultListener() {
                @Override
                public void win(Double price) {
                    NativeAdLoader tt = getDelegate();
                    if(tt == null){
                        return;
                    }
                    tt.notifyWin(price);
                }

                @Override
                public void loss(Double bidPrice, String lossWinnerPrice, String adnId) {
                    NativeAdLoader tt = getDelegate();
                    if(tt == null){
                        return;
                    }
                    tt.notifyLoss(bidPrice, lossWinnerPrice, adnId);
                }
            });
        } catch (Throwable e){
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            };
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> mediaAdSpaceInfo, Map<String, Object> reqInfo) {
        return AdapterProxy.getBiddingToken2(context, mediaAdSpaceInfo, reqInfo);
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        NativeAdLoader tt = delegate;
        // Only the first loaded ad is consulted, and only express and feed ad objects expose media
        // extra info; everything else falls back to the superclass.
        if (tt != null && !tt.getAds().isEmpty()) {
            WMCustomNativeAdData ad = tt.getAds().get(0);
            Object data = ad.getOriginNativeAdData();
            Map<String, Object> mediaExtraInfo = null;
            if (data instanceof TTNativeExpressAd) {
                mediaExtraInfo = ((TTNativeExpressAd) data).getMediaExtraInfo();
            } else if (data instanceof TTFeedAd) {
                mediaExtraInfo = ((TTFeedAd) data).getMediaExtraInfo();
            }
            if (mediaExtraInfo != null) {
                return AdapterProxy.getRequestId(mediaExtraInfo);
            }
        }
        return super.getMediaExtraOption();
    }

    public NativeAdLoader getDelegate(){
        return delegate;
    }

    @Override
    public boolean isReady() {
        return delegate != null && delegate.hasAds();
    }

    @Override
    public void loadAd(final Context context, Map<String, Object> mediaAdSpaceInfo, Map<String, Object> reqInfo) {
        try{
            placementId = (String) reqInfo.get("placementId");
            final int nativeSubType = getNativeSubType();
            final int nativeAdType = getNativeAdType();
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + "; " + nativeSubType + "; " +nativeAdType);
            // A null or empty placement id fails with internal code 141 before any loader is
            // created.
            if (TextUtils.isEmpty(placementId)) {
                com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(placementId);
            // Bidding type 0 attaches the server bid response. Bidding type 1 forces a single ad
            // so that one price is reported, and other types use the configured count.
            if(getBiddingType()==0){
                builder.withBid(getHbResponseStr());
            }
            if(getBiddingType() == 1){
                builder.setAdCount(1);
            } else {
                builder.setAdCount(getAdCount());
            }

            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);

            // pick the loader by native sub type and ad type
            if (nativeSubType == 1 && nativeAdType == 0) {
                delegate = new CsjNativeExpressAdapter(this, this);
            } else if (nativeSubType == 1 && nativeAdType == 1) {
                delegate = new CsjNativeFeedAdapter(this, this);
            } else if (nativeSubType == 2 && nativeAdType == 0) {
                delegate = new ExpressNativeAdLoader(this, this);
            } else if (nativeSubType == 2 && nativeAdType == 1) {
                delegate = new DrawFeedAdLoader(this, this);
            }
            // If no branch assigned a loader, the load fails with internal code 144.
            if(delegate != null){
                // The loader was built with this adapter as both constructor arguments, so its
                // results return through onNativeAdLoadSuccess or onNativeAdFailToLoad.
                delegate.loadAds(builder, adNative, context, mediaAdSpaceInfo, reqInfo);
            } else {
                com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(144);
                tbError.setMessage(tbError.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable e) {
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            }
            com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage()  + ": 调用三方 load 方法异常崩溃: " +  e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if(delegate != null){
            // The loader is released before the reference is dropped, and isReady and
            // isExpressRender then return false.
            delegate.release();
            delegate = null;
        }
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> adDataSet, Object biddingPrice) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdLoadSuccess:" + biddingPrice);

        // Under bidding type 1, the price is reported before load success; a null price becomes
        // "0", and for example 8.0 becomes "8.0".
        if (getBiddingType() == 1) {
            String ecpm = "0";
            if (biddingPrice != null) {
                ecpm = String.valueOf(biddingPrice);
            }
            callLoadBiddingSuccess(new BidPrice(ecpm));
        }
        callLoadSuccess(adDataSet);
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError adError) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdFailToLoad:" + (adError == null? "null": adError));
        // The loader's error is forwarded unchanged, even when it is null.
        callLoadFail(adError);
    }
}
