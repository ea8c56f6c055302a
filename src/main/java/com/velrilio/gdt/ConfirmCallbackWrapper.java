/*
 * Wraps the ad SDK's download-confirm callback so that the first onConfirm also reports a download
 * through the adapter's callVideoAdDownload. Both onConfirm and onCancel are still passed on to
 * the wrapped callback when one was given.
 */
package com.velrilio.gdt;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

public class ConfirmCallbackWrapper implements DownloadConfirmCallBack {
    
    public final DownloadConfirmCallBack wrappedCallback;
    public final InterstitialAdAdapter adapter;
    
    public boolean confirmed;
    
    public ConfirmCallbackWrapper(InterstitialAdAdapter adapter, DownloadConfirmCallBack wrappedCallback) {
        this.adapter = adapter;
        this.wrappedCallback = wrappedCallback;
        confirmed = false;
    }
    
    @Override
    public void onCancel() {
        if (wrappedCallback != null) {
            wrappedCallback.onCancel();
        }
    }
    
    @Override
    public void onConfirm() {
        // The confirmed flag limits the download report to one per wrapper, even if onConfirm is
        // called again.
        if (!confirmed) {
            confirmed = true;
            adapter.callVideoAdDownload();
        }
        if (wrappedCallback != null) {
            wrappedCallback.onConfirm();
        }
    }
}
