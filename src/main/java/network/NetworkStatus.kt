package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 网络在线状态。
 *
 * [isOnline] follows the default network; it is null only when there is no connectivity service, so
 * only an explicit false counts as offline.
 */
class NetworkStatus(context: Context) {

    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Seeded from the current default network, so readers have a value before any callback fires.
     */
    private val online = MutableStateFlow(connectivity?.let { it.activeNetwork != null })
    val isOnline: StateFlow<Boolean?> = online.asStateFlow()

    init {
        // 默认网络变化时更新状态
        connectivity?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                online.value = true
            }

            // Losing the default network marks the device offline. The next onAvailable sets it
            // back to online.
            override fun onLost(network: Network) {
                online.value = false
            }
        })
    }
}
