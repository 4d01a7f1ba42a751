package app.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class NetworkStatus {
    var monitoring = false
    var connected = false
    var connectivityManager: ConnectivityManager? = null

    fun updateConnectionState() {

        // Before API 28, any active network counts. From 28 on, a network must have the internet
        // capability.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            connected = connectivityManager?.activeNetworkInfo != null
        } else {
            connected = false
            for (network in connectivityManager?.allNetworks ?: emptyArray()) {
                val capabilities: NetworkCapabilities? = connectivityManager?.getNetworkCapabilities(network)
                if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                    connected = true
                }
            }
        }

        // Publishes the result, which is false whenever connectivityManager is null.
        AppState.connected.value = connected
    }
}
