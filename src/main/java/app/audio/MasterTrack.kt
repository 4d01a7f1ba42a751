package app.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import java.util.Timer
import java.util.TimerTask

/**
 * Master track player. Keeps two instances, [primary] and [secondary], which are swapped by [finishStopping].
 */
class MasterTrack(ctx: Context) : GenericPlayer(ctx) {
    var pendingParams: String? = null

    companion object {
        /**
         * Holds the state string of both players, composed as follows:
         * PrimaryTrackID/PrimaryPlayState-SecondaryTrackID/SecondaryPlayState-.
         * It is only set when it changes.
         */
        val trackState = MutableLiveData("")
        @JvmField var timer: Timer? = null
        val mainHandler = Handler(Looper.getMainLooper())

        @JvmField var primary: MasterTrack? = null
        var secondary: MasterTrack? = null

        /**
         * True only when secondary is set and its active flag is false.
         */
        fun isSecondaryIdle() = secondary?.active == false

        class TickTask : TimerTask() {
            override fun run() {
                // The timer runs on its own thread, so TimerCancelTask is posted to run on the main
                // thread.
                mainHandler.post(TimerCancelTask.INSTANCE)
            }

            companion object {
                const val TICK = 0
            }
        }

        fun startTimer() {
            // Only one timer is kept, and it ticks every 250 ms, four times a second.
            if (timer != null) return
            timer = Timer()
            timer!!.schedule(TickTask(), 0, 250)
        }

        fun stopPlayer(trackId: Int = -1000) {
            primary!!.stopTrack(trackId)
        }

        fun getCurrentPlayState(): String {
            // An active secondary takes precedence over primary.
            val player = if (secondary!!.active) secondary else primary
            return player!!.playState
        }

        fun playStateOf(track: Int): String {
            if (track > 0) {
                // Any positive track is looked up among both players, and one with no match or no
                // play state reads as "Stopped".
                val player = primary!!.getPlayers().find { it.trackId == track } ?: return "Stopped"
                return player.playState ?: "Stopped"
            }
            return getCurrentPlayState()
        }
    }

    override fun getSessionUrl(): String {
        var url = "${baseUrl}loadMasterTrack?track=${trackId}"
        if (pendingParams != null) url += "&paramValues=$pendingParams"
        // Params are sent once and are dropped from later session URLs.
        pendingParams = null
        return url
    }

    override fun getPrimaryPlayer(): GenericPlayer = primary!!

    override fun getSecondaryPlayer(): GenericPlayer = secondary!!

    override fun getPlayers() = arrayOf<GenericPlayer>(primary!!, secondary!!)

    override fun publishState() {
        // If either the track ID or state change, then we update
        val state = "${primary!!.trackId}/${primary!!.playState}-${secondary!!.trackId}/${secondary!!.playState}-"
        // Skipping an unchanged value keeps observers from being notified again, and LiveData's
        // value setter must run on the main thread.
        if (state == trackState.value) return
        trackState.value = state
    }

    override fun finishStopping() {
        // Swap our primary and secondary player
        val swap = primary
        // After the swap, primary refers to the player that was secondary.
        primary = secondary
        secondary = swap
    }
}
