/*
 * Replaces track with srcTrack on the player's synth, sets its volume and adds the answer's
 * events; track is killed even without an answer.
 */
package app.audio

import kotlin.math.pow

class SetTrackCallback(
    private val player: GenericPlayer,
    private val track: Int,
    private val srcTrack: Int,
    private val volume: Float,
    private val onResult: (Boolean) -> Unit
)
    : (String?) -> Unit {
    override fun invoke(data: String?) {
        GenericPlayer.synth!!.killTrack(player.synthHandle, track)
        if (data != null) {
            GenericPlayer.synth!!.addTrack(player.synthHandle, srcTrack)
            GenericPlayer.synth!!.setTrackVolume(
                player.synthHandle,
                srcTrack,
                if (volume <= -30) 0F else 10F.pow(volume / 20),
                0.2f
            )
            GenericPlayer.synth!!.addEvents(player.synthHandle, data)
        }
        onResult(data != null)
    }
}
