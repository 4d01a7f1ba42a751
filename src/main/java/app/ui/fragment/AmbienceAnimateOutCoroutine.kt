package app.ui.fragment

import app.core.AppState
import kotlinx.coroutines.delay

suspend fun ambienceAnimateOut(fragment: AmbienceFragment) {
    // After 150 ms, AppState.navigationVisible is set to the fragment's isPremium.
    delay(150)
    val state = AppState.navigationVisible
    val isPremium = fragment.isPremium

    state.postValue(isPremium)
}
