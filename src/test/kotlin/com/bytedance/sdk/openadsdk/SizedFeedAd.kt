package com.bytedance.sdk.openadsdk

import android.content.Context

/** A feed ad of the CSJ stand-in that reports the given view size (its constructor is package-private). */
class SizedFeedAd(context: Context, private val width: Int, private val height: Int) : TTFeedAd(context) {
    override fun getAdViewWidth() = width
    override fun getAdViewHeight() = height
}
