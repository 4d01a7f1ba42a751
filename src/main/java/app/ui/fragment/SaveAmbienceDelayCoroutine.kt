package app.ui.fragment

import com.brirotix.app.ui.fragment.CreateFragment
import kotlinx.coroutines.delay

suspend fun saveAmbienceDelayCoroutine(createFragment: CreateFragment) {
    // After 100 ms the request is sent only if saving is still in progress, so a save cancelled
    // meanwhile is dropped.
    delay(100)
    if (createFragment.savingInProgress) {
        createFragment.sendSaveRequest()
    }
}
