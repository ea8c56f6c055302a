package app.imagekey

import android.content.res.Configuration

/** Part of a configuration that changes what android.resource URIs resolve to. */
object ConfigSignature {
    // 仅取夜间模式位
    fun fromConfiguration(configuration: Configuration): Int =
        configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
}
