package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

class NetworkStatus {
    var monitoring = false
    var connected = false
    var connectivityManager: ConnectivityManager? = null

    /**
     * Starts watching the networks on the first call; every call publishes the current state.
     */
    fun connectionStatus(context: Context) {
        if (!monitoring) {
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(), NetworkStatusCallback(this))
            monitoring = true
        }
        updateConnectionState()
    }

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
        // AppState.online is posted, as the network callbacks run on another thread.
        AppState.online.postValue(connected)
    }
}
