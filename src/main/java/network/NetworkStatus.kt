package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 网络在线状态。
 *
 * [isOnline] is null until the system reports the default network, so only an explicit false counts
 * as offline.
 */
class NetworkStatus(context: Context) {

    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    private val online = MutableStateFlow(connectivity?.let { currentState(it) })
    val isOnline: StateFlow<Boolean?> = online.asStateFlow()

    init {
        // 默认网络变化时更新状态
        connectivity?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                online.value = true
            }

            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                online.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }

            override fun onLost(network: Network) {
                online.value = false
            }
        })
    }

    private fun currentState(cm: ConnectivityManager): Boolean? {
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return null
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
