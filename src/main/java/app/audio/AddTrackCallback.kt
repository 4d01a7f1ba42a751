/*
 * Receives event JSON as a callback; when it is not null, adds a synthesizer track, sets its
 * volume and loads the events, then tells onResult whether events arrived.
 */
package app.audio

import com.brirotix.app.audio.NativeSynthesizer

class AddTrackCallback(val player: GenericPlayer, val trackId: Int, val onResult: (Boolean) -> Unit) : (String?) -> Unit {

    override fun invoke(events: String?) {
        events?.let { eventJson ->
            // the synthesizer has to exist before a track is added
            GenericPlayer.synth!!
            NativeSynthesizer.addTrack(player.synthHandle, trackId)
            GenericPlayer.synth!!.setTrackVolume(player.synthHandle, trackId, 1f, 0.5f)
            GenericPlayer.synth!!.addEvents(player.synthHandle, eventJson)
        }
        // Only null events count as failure.
        onResult(events != null)
    }
}
