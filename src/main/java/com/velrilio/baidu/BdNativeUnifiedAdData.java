/*
 * Adapts one Baidu NativeResponse into the mediation layer's self-render ad data: the constructor
 * copies the text and image assets across, and bindViewForInteraction registers the host's views
 * with Baidu, passing callNativeAdShow as the callback that raises the show event. destroy drops
 * the response, and later binds then do nothing.
 */
package com.velrilio.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.Collections;
import java.util.List;

/**
 * 百度自渲染广告：素材交给聚合，视图注册后由百度回报曝光。
 */
public class BdNativeUnifiedAdData extends WMCustomNativeAdData {

    public NativeResponse nativeResponse;
    public String autoPlayMuted;
    public String showDownloadDialog;

    /**
     * The response must be non-null because its getters are read here. The image list is set only
     * when the image URL is non-empty; otherwise it is left as the parent holds it.
     */
    public BdNativeUnifiedAdData(NativeResponse nativeResponse, Context context, boolean portraitVideo, String autoPlayMuted, String showDownloadDialog) {
        this.nativeResponse = nativeResponse;
        this.autoPlayMuted = autoPlayMuted;
        this.showDownloadDialog = showDownloadDialog;
        setIsExpressAd(false);
        setIsNativeDrawAd(portraitVideo);
        setTitle(nativeResponse.getTitle());
        setDesc(nativeResponse.getDesc());
        setIconUrl(nativeResponse.getIconUrl());
        if (!TextUtils.isEmpty(nativeResponse.getImageUrl())) {
            setImageUrlList(Collections.singletonList(nativeResponse.getImageUrl()));
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return nativeResponse;
    }

    @Override
    public void bindViewForInteraction(Context context, View view, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        // Null after destroy, so a late bind is skipped.
        if (nativeResponse != null) {
            nativeResponse.registerViewForInteraction(view, clickViews, creativeViews, this::callNativeAdShow);
        }
    }

    public void notifyAdClick() {
        callNativeAdClick();
    }

    @Override
    public void destroy() {
        super.destroy();
        nativeResponse = null;
    }
}
