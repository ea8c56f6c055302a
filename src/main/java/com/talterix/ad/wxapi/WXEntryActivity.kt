/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent and this activity to the
 * share repository, and logs and ignores any failure.
 */
package com.talterix.ad.wxapi

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.ad.app.AdApp
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    val appComponent get() = (application as AdApp).appContainer()
    /**
     * Set by either callback, so onCreate can tell whether one ran.
     */
    private var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        runCatching {
            appComponent.shareRepository.handleIntent(intent, this)
        }.onFailure { error ->
            Log.w("wx", "微信回调解析失败，已忽略", error)
        }

        // Closes the activity when no callback ran during handleIntent, such as after a parsing
        // failure.
        if (!handled) finish()
    }

    override fun onReq(req: BaseReq) {
        handled = true
        finish()
    }

    /**
     * Forwards the response to the repository before closing.
     */
    override fun onResp(resp: BaseResp) {
        handled = true
        appComponent.shareRepository.handleResponse(resp)
        finish()
    }

    companion object
}
