/*
 * Callback for an events fetch: a received list goes to the synth, and a null result schedules one
 * delayed retry on the main thread.
 */
package app.audio

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventsReceivedHandler(private val instance: GenericPlayer, private val url: String) : (String?) -> Unit {
    override fun invoke(events: String?) {
        // Answers that arrive after the player went inactive or stopped are dropped.
        if (instance.active && instance.playState != "Stopped") {
            if (events == null) {
                CoroutineScope(Dispatchers.Main).launch { retryEventsCoroutine(instance, url) }
            } else {
                Log.d(null, "${events.count { it == '|' }} events received")
                GenericPlayer.synth!!.addEvents(instance.synthHandle, events)
                instance.lastRequestedTime = instance.eventTime
            }
        }
    }
}
