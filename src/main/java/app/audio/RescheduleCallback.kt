/*
 * Receives event JSON as a callback; when it is not null, registers its samples with the player's
 * synthesizer and reschedules the track, then reports whether events arrived.
 */
package app.audio

import com.brirotix.app.audio.NativeSynthesizer

class RescheduleCallback(val player: GenericPlayer, val trackId: Int, val onResult: (Boolean) -> Unit) : (String?) -> Unit {

    override fun invoke(events: String?) {
        events?.let {
            val registeredEvents = GenericPlayer.synth!!.registerSamples(events, player.synthHandle, false)
            // The track is rescheduled onto the events just registered.
            NativeSynthesizer.reschedule(player.synthHandle, registeredEvents, trackId)
        }
        onResult(events != null)
    }
}
