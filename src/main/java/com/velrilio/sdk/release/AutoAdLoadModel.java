/*
 * Wraps an auto-load listener so that each callback writes a debug log under tag and then forwards
 * to the listener given to setListener. When no listener is set, it returns after logging. get
 * returns the wrapper itself, so holders of it keep the logging even if the inner listener
 * changes.
 */
package com.velrilio.sdk.release;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAutoAdLoadListener;
import com.velrilio.sdk.common.function.Supplier;
import com.velrilio.sdk.common.logger.LogFactory;

public class AutoAdLoadModel implements Supplier<WMAutoAdLoadListener>, WMAutoAdLoadListener {
    public WMAutoAdLoadListener mListener;
    public String tag = "WMAutoAdLoadModel";

    @Override
    public void onAutoAdLoadSuccess(final String placementId) {
        LogFactory.getLogger().d(tag, () -> "onAutoAdLoadSuccess placementId=" + placementId);
        // The listener is read once into a local variable, so the null check and the forwarded
        // call use the same reference.
        WMAutoAdLoadListener innerListener = getListener();
        if (innerListener == null) {
            return;
        }
        innerListener.onAutoAdLoadSuccess(placementId);
    }

    @Override
    public void onAutoAdLoadFail(final WindMillError windMillError, final String placementId) {
        LogFactory.getLogger().d(tag, () -> "onAutoAdLoadFail error=" + windMillError + ", placementId=" + placementId);
        WMAutoAdLoadListener innerListener = getListener();
        if (innerListener == null) {
            return;
        }
        innerListener.onAutoAdLoadFail(windMillError, placementId);
    }

    public void setListener(WMAutoAdLoadListener listener) {
        mListener = listener;
    }

    @Override
    public WMAutoAdLoadListener get() {
        return this;
    }

    public WMAutoAdLoadListener getListener() {
        return mListener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
