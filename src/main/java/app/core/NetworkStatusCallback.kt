/*
 * Forwards system network changes to NetworkStatus, which recomputes connectivity on each
 * capability change or loss.
 */
package app.core

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NetworkStatusCallback(private val networkStatus: NetworkStatus) : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        networkStatus.updateConnectionState()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        networkStatus.updateConnectionState()

        // Update again after a short delay
        CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            networkStatus.updateConnectionState()
        }
    }
}
