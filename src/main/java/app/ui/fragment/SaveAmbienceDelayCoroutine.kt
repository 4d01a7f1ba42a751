package app.ui.fragment

import com.brirotix.app.ui.fragment.CreateFragment
import kotlinx.coroutines.delay

suspend fun saveAmbienceDelayCoroutine(createFragment: CreateFragment) {
    // After 100 ms the request is sent only if the graphics are ready by then; otherwise
    // PendingEditObserver sends it once they are.
    delay(100)
    if (createFragment.graphicsReady) {
        createFragment.sendSaveRequest()
    }
}
