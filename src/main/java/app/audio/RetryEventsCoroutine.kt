/*
 * Retries a failed events fetch once, shortly before the player reaches the time it had already
 * requested up to, and schedules a stop if the retry also fails.
 */
package app.audio

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun retryEventsCoroutine(instance: GenericPlayer, url: String) {
    // The session of the failed fetch: an answer that arrives under a newer session is dropped.
    val sessionId = instance.sessionId
    // Waits until 10 s before lastRequestedTime, in ms: requested up to 60000 at position 45000
    // gives 5000 ms; when already within 10 s it retries at once.
    kotlinx.coroutines.delay(maxOf(0L, instance.lastRequestedTime - instance.getPosition() - 10_000))

    Log.d(null, "Trying a second time to get events: dt = ${instance.getStartOffset()} from t = ${instance.eventTime - instance.getStepInterval()}, current time = ${instance.getPosition()}")

    instance.readUrl(url) { events ->
        if (instance.active && instance.playState != "Stopped" && instance.sessionId == sessionId) {
            if (events == null) {
                // No further retry follows: tickStopCoroutine stops the player near the end of
                // what was already received.
                CoroutineScope(Dispatchers.Main).launch {
                    tickStopCoroutine(
                        instance,
                        sessionId
                    )
                }
            } else {
                Log.d(
                    null,
                    "${events.count { it == '|' }} events received"
                )
                GenericPlayer.synth!!.addEvents(instance.synthHandle, events)
                instance.lastRequestedTime = instance.eventTime
            }
        }
    }
}
