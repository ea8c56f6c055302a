/*
 * Combines stored account entitlements with client-config feature switches into FeatureFlags,
 * rebuilt on every read; both inputs are Compose state, so composables reading featureFlags
 * recompose when either changes.
 */
package session

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.model.AppMe
import app.model.ClientFeatures
import app.model.FeatureFlags
import app.model.FeatureType

/**
 * 功能开关：账户权益（存于 [AdSession]）与客户端配置下发的功能开关合并而成。
 */
class AppContext(private val storage: AdSession) {
    /**
     * Starts as NONE until setFeatures supplies the client config.
     */
    private var clientFeatures by mutableStateOf(ClientFeatures.NONE)

    val featureFlags: FeatureFlags get() = FeatureFlags(storage.entitlements, clientFeatures)

    fun isEnabled(feature: FeatureType): Boolean = featureFlags.isEnabled(feature)

    fun update(me: AppMe) = storage.updateEntitlements(me.entitlements)

    fun setFeatures(features: ClientFeatures) {
        clientFeatures = features
    }

    fun clear() = storage.updateEntitlements(emptyMap())
}
