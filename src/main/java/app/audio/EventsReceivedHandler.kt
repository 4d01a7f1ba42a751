package app.audio

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventsReceivedHandler(private val instance: GenericPlayer, private val sessionPreLaunch: String) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // Results arriving after playback was deactivated or stopped are dropped.
        if (instance.active && instance.playState != "Stopped") {
            if (p1 == null) {
                // A null result means the fetch failed; retry once later under the same session.
                CoroutineScope(Dispatchers.Main).launch { retryEventsCoroutine(instance, sessionPreLaunch) }
            } else {
                Log.d(null, "${p1.count { it == '|' }} events received")
                GenericPlayer.synth!!.addEvents(instance.synthHandle, p1)
                instance.lastRequestedTime = instance.eventTime
            }
        }
    }
}
