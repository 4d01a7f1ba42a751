/*
 * Plays ambience scenes with a pair of players kept in companion fields, primary and secondary,
 * which swap roles each time one finishes stopping. The overrides give the base class its step
 * interval, lookahead, start offset and session URL. onStarted posts an analytics start and keeps
 * the returned id; onStopped posts the end only if that id is nonzero. publishState sends both
 * players' state to LiveData observers and starts the play service while either player is active.
 */
package app.audio

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.MutableLiveData
import app.data.Api
import app.data.UserRepository
import com.brirotix.app.MainActivity
import com.brirotix.app.audio.PlayService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Calendar
import kotlin.math.pow

class AmbiencePlayer(ctx: Context) : GenericPlayer(ctx) {

    var timeStart = 0
    /**
     * 0 means no id, and then no end event is posted.
     */
    var analyticsPlayId = 0
    var customDescription: String? = null

    override fun getPrimaryPlayer(): GenericPlayer = primary!!
    override fun getSecondaryPlayer(): GenericPlayer = secondary!!
    /**
     * These force non-null, so primary and secondary must both be set before the base class asks
     * for players.
     */
    override fun getPlayers(): Array<GenericPlayer> = arrayOf(primary!!, secondary!!)
    /**
     * A trackId of -1 marks a custom scene, which steps every 15 s instead of 30 s.
     */
    override fun getStepInterval(): Int = if (trackId == -1) 15000 else 30000
    /**
     * For example, trackId 7 gives loadScene?scene=7, while trackId -1 sends customDescription
     * instead.
     */
    override fun getSessionUrl(): String = if (trackId == -1) baseUrl + "loadCustomScene?description=" + customDescription else baseUrl + "loadScene?scene=" + trackId
    override fun getLookahead(): Int {
        // 120 s is the default. eventTime 15000 is tested before the custom-scene case, so a
        // custom scene at 15000 gets 14000, not 20000. For example, eventTime 75000 on a normal
        // scene gives 55000.
        var lookahead: Int = 120000
        if (eventTime == 15000) {
            lookahead = 14000
        } else if (trackId == -1) {
            lookahead = 20000
        } else if (eventTime == 45000) {
            lookahead = 35000
        } else if (eventTime == 75000) {
            lookahead = 55000
        } else if (eventTime == 105000) {
            lookahead = 75000
        } else if (eventTime == 135000) {
            lookahead = 95000
        } else if (eventTime == 165000) {
            lookahead = 115000
        }
        return lookahead
    }

    override fun getStartOffset(): Int = 15000

    override fun onStarted() {

        timeStart = (System.currentTimeMillis() / 1000).toInt()

        CoroutineScope(Dispatchers.IO).launch {
            // Once this runs, a stop before the response arrives finds 0 and posts no end event.
            analyticsPlayId = 0
            val sceneObj = JSONObject()
            sceneObj.put("sceneId", super.trackId)
            sceneObj.put("userId", UserRepository.currentUser?.userId ?: 0)
            sceneObj.put("dayOfWeek", Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
            sceneObj.put("timeOfDay", Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
            val response = Api.postJson("events/scenes/plays", sceneObj.toString())
            response?.let {
                // A "value" that is missing or not numeric leaves the id at 0.
                analyticsPlayId = it.optString("value").toIntOrNull() ?: 0
            }
        }
    }

    override fun onStopped() {
        if (analyticsPlayId != 0) {
            CoroutineScope(Dispatchers.IO).launch {
                val sceneObj = JSONObject()
                sceneObj.put("playId", analyticsPlayId)
                sceneObj.put("sceneId", super.trackId)
                sceneObj.put("userId", UserRepository.currentUser?.userId ?: 0)
                val playEnded = (System.currentTimeMillis() / 1000).toInt()
                // Duration in seconds: a start at 1000 and a stop at 1300 give 300.
                sceneObj.put("duration", playEnded - timeStart)
                Api.putJson("events/scenes/plays", sceneObj.toString())
            }
        }
    }

    override fun publishState() {
        // For example, players on tracks 5 and 8 in states A and B give "5/A-8/B-".
        val newStatusText: String = "" + primary!!.trackId + "/" + primary!!.playState + "-" + secondary!!.trackId + "/" + secondary!!.playState + "-"
        // Only a changed string is posted and can start the service, and setting value must happen
        // on the main thread.
        if (newStatusText != playbackState.value) {
            playbackState.value = newStatusText
            if (primary!!.active || secondary!!.active) {
                MainActivity.instance?.let { activity ->
                    val intent = Intent(activity, PlayService::class.java)
                    // From Android 8 (API 26) the service is started as a foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startForegroundService(intent)
                    } else {
                        activity.startService(intent)
                    }
                }
            }
        }
    }

    override fun finishStopping() {
        // The players swap roles, and publishState then sends out the new pair.
        var swap: AmbiencePlayer? = primary
        primary = secondary
        secondary = swap
        publishState()
    }

    companion object {
        var primary: AmbiencePlayer? = null
        var secondary: AmbiencePlayer? = null
        val playbackState: MutableLiveData<String> = MutableLiveData("")

        /**
         * Looks at both players of the current pair; with no primary or no match it reports
         * "Stopped".
         */
        fun playStateOf(id: Int): String {
            var state: String? = null
            primary?.let {
                for (player in it.getPlayers()) {
                    if (player.trackId == id) {
                        state = player.playState
                        break
                    }
                }
            }
            return state ?: "Stopped"
        }

        fun getCurrentPlayerId(): Int {
            return primary?.trackId ?: 0
        }

        fun getCurrentPlayState(): String {
            return primary?.playState ?: "Stopped"
        }

        fun setTrackVolume(trackId: Int, trackIndex: Int, volume: Float, balance: Float) {
            // volume is in decibels and the gain is 10^(dB/20): -6 gives about 0.5 and 0 gives 1,
            // while -30 or lower mutes.
            val volumeMultiplier = if (volume <= -30f) 0f else 10.0.pow((volume / 20f).toDouble()).toFloat()
            // A trackId of -999 targets the primary player only, whatever its trackId.
            if (trackId == -999) {
                primary?.let {
                    if (it.active) {
                        synth!!.setTrackVolume(it.synthHandle, trackIndex, volumeMultiplier, balance)
                    }
                }
            } else {
                primary?.let {
                    // Every active player with a matching trackId is changed, so both can be if
                    // they share an id.
                    for (player in it.getPlayers()) {
                        if (player.active && player.trackId == trackId) {
                            synth!!.setTrackVolume(player.synthHandle, trackIndex, volumeMultiplier, balance)
                        }
                    }
                }
            }
        }

        fun stopPlayer(trackId: Int = -1000) {
            primary?.stopTrack(trackId)
        }

    }
}
