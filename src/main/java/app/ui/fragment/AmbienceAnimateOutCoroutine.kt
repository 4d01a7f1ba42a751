package app.ui.fragment

import app.core.AppState
import kotlinx.coroutines.delay

suspend fun ambienceAnimateOut(fragment: AmbienceFragment) {
    // After 150 ms, AppState.connected is set to the fragment's isPremium.
    delay(150)
    val state = AppState.connected
    val isPremium = fragment.isPremium

    state.postValue(isPremium)
}
