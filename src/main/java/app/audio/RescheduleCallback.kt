package app.audio

import com.brirotix.app.audio.NativeSynthesizer

class RescheduleCallback(val player: GenericPlayer, val trackId: Int, val onResult: (Boolean) -> Unit) : (String?) -> Unit {

    /**
     * A null value reports failure without touching the synthesizer.
     */
    override fun invoke(samples: String?) {
        samples?.let {
            val sampleIndex = GenericPlayer.synth!!.registerSamples(samples, player.synthHandle, false)
            // The track is rescheduled onto the sample index just registered.
            NativeSynthesizer.reschedule(player.synthHandle, sampleIndex, trackId)
        }
        onResult(samples != null)
    }
}
