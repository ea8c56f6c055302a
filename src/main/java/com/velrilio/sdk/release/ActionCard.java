/*
 * Wraps an ad-source status listener so that each bidding and load callback first writes a debug
 * log line under tag and then forwards to the listener set with setListener. When no listener is
 * set, events are only logged. The class is also a Supplier of the listener type and returns
 * itself, so callers receive the logging forwarder rather than the inner listener.
 */
package com.velrilio.sdk.release;

import com.velrilio.sdk.WMAdSourceStatusListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.common.function.Supplier;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.models.AdInfo;

public class ActionCard implements Supplier<WMAdSourceStatusListener>, WMAdSourceStatusListener {
    /**
     * Downstream listener that every callback forwards to. A null value means callbacks are logged
     * and dropped. The field is public, so it can also be replaced directly without going through
     * setListener.
     */
    public WMAdSourceStatusListener mListener;

    /**
     * Log tag used for every debug line. setTag lets separate instances be told apart in the log.
     */
    public String tag = "WMAdSourceStatusModel";

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public WMAdSourceStatusListener get() {
        // Returns the wrapper and not mListener, so a listener set later with setListener still
        // receives events through the object already handed out.
        return this;
    }

    public void setListener(WMAdSourceStatusListener listener) {
        this.mListener = listener;
    }

    public final WMAdSourceStatusListener getListener() {
        return this.mListener;
    }

    @Override
    public void onAdSourceBiddingFailed(AdInfo adInfo, WindMillError windMillError) {
        // The message is built inside a lambda passed to the logger. The listener field is read
        // again on every callback, so each forward has its own null check.
        LogFactory.getLogger().d(tag, () -> "onAdSourceBiddingFailed adInfo=" + adInfo + ", errorMessage=" + windMillError);
        if (mListener != null) {
            mListener.onAdSourceBiddingFailed(adInfo, windMillError);
        }
    }

    @Override
    public void onAdSourceBiddingStart(AdInfo adInfo) {
        LogFactory.getLogger().d(tag, () -> "onAdSourceBiddingStart adInfo=" + adInfo);
        if (mListener != null) {
            mListener.onAdSourceBiddingStart(adInfo);
        }
    }

    @Override
    public void onAdSourceBiddingSuccess(AdInfo adInfo) {
        LogFactory.getLogger().d(tag, () -> "onAdSourceBiddingSuccess adInfo=" + adInfo);
        if (mListener != null) {
            mListener.onAdSourceBiddingSuccess(adInfo);
        }
    }

    @Override
    public void onAdSourceLoadFailed(AdInfo adInfo, WindMillError windMillError) {
        LogFactory.getLogger().d(tag, () -> "onAdSourceLoadFailed adInfo=" + adInfo + ", errorMessage=" + windMillError);
        if (mListener != null) {
            mListener.onAdSourceLoadFailed(adInfo, windMillError);
        }
    }

    @Override
    public void onAdSourceLoadStart(AdInfo adInfo) {
        LogFactory.getLogger().d(tag, () -> "onAdSourceLoadStart adInfo=" + adInfo);
        if (mListener != null) {
            mListener.onAdSourceLoadStart(adInfo);
        }
    }

    @Override
    public void onAdSourceLoadSuccess(AdInfo adInfo) {
        LogFactory.getLogger().d(tag, () -> "onAdSourceLoadSuccess adInfo=" + adInfo);
        if (mListener != null) {
            mListener.onAdSourceLoadSuccess(adInfo);
        }
    }
}
