/*
 * Runs a player whose audio is produced by a shared native synthesizer from event data fetched
 * from a server. start obtains a session and a track list, creates a synth handle, sets track
 * volumes and loads the first event window. updatePlayers then polls each player's synth status,
 * drives playState and requests further windows as playback nears eventTime. All HTTP traffic goes
 * through readUrl, which dispatches one player's requests in order and drops answers from an older
 * session. reset returns a player to its initial fields and, once AmbiencePlayer and MasterTrack
 * both report Created or Stopped, closes the audio stream and trims the sample cache.
 */
package app.audio

import android.content.Context
import android.os.StatFs
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.data.NoOpBooleanCallback
import app.data.SampleCache
import app.data.LastAccessComparator
import app.net.CronetClient
import com.brirotix.app.R
import com.brirotix.app.audio.NativeSynthesizer
import com.brirotix.app.ui.component.BrirotixNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToLong

abstract class GenericPlayer(ctx: Context) {
    companion object {
        /**
         * Last error text for the UI, set by fail and by the buffering timeout in updatePlayers.
         */
        val errorMessage: MutableLiveData<String> = MutableLiveData("")
        /**
         * One synthesizer shared by every player; most methods dereference it with !!, so it has
         * to be set before start, resume, stop or updatePlayers run.
         */
        var synth: Synthesizer? = null

        fun fail(genericPlayer: GenericPlayer, errorMessage: String) {
            // Called from network threads: LiveData is set, and the player reset, on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                GenericPlayer.errorMessage.value = errorMessage
                genericPlayer.reset()
            }
        }
    }

    val baseUrl: String = ctx.getString(R.string.player_url)
    var sessionId: String? = null
    abstract fun getSessionUrl(): String
    /**
     * End, on the getPosition scale, of the event window already requested; updatePlayers advances
     * it by getStepInterval each time it asks for more.
     */
    var eventTime = 0
    /**
     * updatePlayers requests a new window only while this equals eventTime; in this file it is set
     * only when the initial events arrive in start.
     */
    var lastRequestedTime = 0
    var trackId = 0
    var active = false
    /**
     * True once the initial events were handed to the synth and play was called; together with
     * active it tells toggle whether a player is free.
     */
    var started = false
    /**
     * Wall-clock start of buffering, used for the 10,000 ms timeout in updatePlayers.
     */
    private var startTime: Long = 0
    /**
     * Guarded by the player's lock; true while a worker coroutine drains pendingRequests, so
     * readUrl launches at most one worker at a time.
     */
    private var requestPending = false
    /**
     * -1 means no synth yet; createSynth may hand back another negative value, which is why some
     * checks use >= 0 instead.
     */
    var synthHandle = -1
    private val pendingRequests = ConcurrentLinkedQueue<Pair<String, (String?) -> Unit>>()

    /**
     * Queues the request and launches a worker only if none is running, so one player's requests
     * are dispatched in the order given. The worker fills the session=# and time=# placeholders
     * just before sending, from the sessionId and synth time at that moment; a synth time of 12.5
     * becomes time=12500. Answers are dropped if the player went inactive or the session changed
     * meanwhile, and a thrown exception yields callback(null) only while active.
     */
    fun readUrl(url: String, callback: (String?) -> Unit) {
        synchronized(this) {
            pendingRequests.add(Pair(url, callback))
            if (requestPending) {
                return
            }
            requestPending = true
        }
        // Works through the queued requests one by one while the player is active
        CoroutineScope(Dispatchers.IO).launch {
            while (active) {
                synchronized(this@GenericPlayer) {
                    // The empty check and clearing requestPending share the lock with readUrl's
                    // add, so a request added at this moment is either picked up here or starts a
                    // new worker.
                    if (pendingRequests.isEmpty()) {
                        requestPending = false
                        return@launch
                    }
                }
                val (tmpUrl, callback2) = pendingRequests.poll() ?: continue
                val time =
                    if (synthHandle >= 0) synth!!.getCurrentTime(synthHandle).times(1000).roundToLong() else 0L
                val url2 = tmpUrl.replace("session=#", "session=${sessionId}")
                    .replace("time=#", "time=${time}")
                // Captured before sending so the answer can be compared with the session that is
                // current when it arrives.
                val sessionId = sessionId
                try {
                    val client = CronetClient.getInstance()
                    client?.getString(url2) {
                        // Ignore answers that belong to an earlier session
                        if (!active || this@GenericPlayer.sessionId != sessionId) {
                            return@getString
                        }
                        callback2(it)
                    } ?: continue
                } catch (e: Exception) {
                    if (active) {
                        callback2(null)
                    }
                }
            }
        }
    }

    /**
     * Synth playback time scaled by 1000, or 0 with no handle; the same scale as eventTime and the
     * time=# value.
     */
    fun getPosition(): Long {
        return if (synthHandle == -1) 0 else (1000 * synth!!.getCurrentTime(synthHandle)).toLong()
    }

    /**
     * Values set in this file are Created, Buffering, Pausing, Stopping and Stopped; updatePlayers
     * also copies whatever getPlayStatus reports.
     */
    var playState = "Created"

    /**
     * Clearing pendingRequests and requestPending lets the next readUrl start a fresh worker. If
     * AmbiencePlayer or MasterTrack is in any state other than Created or Stopped, it returns
     * right after publishing, leaving the audio stream open and the cache untouched.
     */
    fun reset() {
        sessionId = null
        synthHandle = -1
        eventTime = 0
        trackId = 0
        started = false
        active = false
        playState = "Created"
        pendingRequests.clear()
        requestPending = false
        this.publishState()
        if (!listOf("Created", "Stopped").contains(AmbiencePlayer.getCurrentPlayState())) {
            return
        } else if (!listOf(
                "Created",
                "Stopped"
            ).contains(MasterTrack.getCurrentPlayState())
        ) {
            return
        } else {
            synth!!.closeAudioStream()
        }
        val cache = SampleCache.instance!!
        var size = cache.entries.values.sumOf { it.size }
        Log.d(null, "Before clearing space -- total cache size on disk: $size")
        val stats = StatFs(cache.cacheDir.absolutePath)
        // Free space plus what the cache already uses, i.e. the room the cache could occupy.
        val availableSize =
            stats.availableBlocksLong * stats.blockSizeLong + size
        Log.d(
            null,
            "available size (incl already used: $availableSize"
        )
        // Half the room, clamped to 50,000,000..200,000,000 bytes and never above the room itself.
        // With 1,000,000,000 bytes of room this gives 200,000,000 and a clean target of
        // 160,000,000; with 60,000,000 it gives 50,000,000 and a target of 10,000,000.
        val fullSize =
            min(
                availableSize,
                max(50_000_000L, min(200_000_000L, availableSize / 2))
            )
        val cleanSize = fullSize - 40_000_000L
        Log.d(null, "Clearing cache, full size = $fullSize, clean target = $cleanSize")
        if (size > cleanSize) {
            // Only complete entries are removed, in LastAccessComparator order, so files still being
            // filled stay on disk.
            for (entry in cache.entries.values.filter { it.isComplete }
                .sortedWith(LastAccessComparator())) {
                if (size <= cleanSize) {
                    break
                }
                Log.d(
                    null,
                    "Removing ${entry.name}, last access = ${entry.lastAccess}, size = ${entry.size}"
                )
                cache.entries.remove(entry.name)
                File(cache.cacheDir, entry.name).delete()
                // The .done marker goes with its data file.
                File(cache.cacheDir, "${entry.name}.done").delete()
                size -= entry.size
            }
        }
        Log.d(null, "After clearing space -- total cache size on disk: $size")
    }

    open fun onStarted() {
    }

    open fun onStopped() {
    }

    abstract fun publishState()
    abstract fun getPlayers(): Array<GenericPlayer>
    abstract fun finishStopping()
    /**
     * Defaults on the getPosition scale: more events are fetched once playback is within 20000 of
     * eventTime, 15000 at a time, after an initial window of 7000.
     */
    open fun getLookahead(): Int {
        return 20000
    }

    open fun getStepInterval(): Int {
        return 15000
    }

    open fun getStartOffset(): Int {
        return 7000
    }

    /**
     * Ignored with no handle or while Pausing or Playing; otherwise it marks Buffering, and
     * updatePlayers moves it on to Playing when the synth reports so.
     */
    fun resume() {
        if (synthHandle == -1
            || playState == "Pausing"
            || playState == "Playing"
        ) {
            return
        }
        playState = "Buffering"
        synth!!.resume(synthHandle)
    }

    /**
     * Acts on the player found by trackId, not necessarily this one; updatePlayers settles Pausing
     * once the synth stops reporting Playing.
     */
    fun pause(trackId: Int) {
        val player: GenericPlayer? = findInstance(trackId)
        if (player != null && player.synthHandle != -1) {
            player.playState = "Pausing"
            synth!!.pause(player.synthHandle)
        }
    }

    /**
     * Sent only for an active player that is not Stopped or Stopping; going through readUrl means
     * time=# is the synth time at sending.
     */
    fun editParameters(bus: Int, edits: String, trackId: Int) {
        val player = findInstance(trackId)
        if (player != null) {
            val callback: (Boolean) -> Unit = { success ->
                Log.d(null, "Edits: $success")
            }
            if (player.active) {
                if (player.playState == "Stopped" || player.playState == "Stopping") {
                    return
                }
                player.readUrl("${player.baseUrl}editParameters?session=#&time=#&track=$bus&edits=$edits",
                    RescheduleCallback(player, bus, callback)
                )
            }
        }
    }

    abstract fun getPrimaryPlayer(): GenericPlayer
    abstract fun getSecondaryPlayer(): GenericPlayer
    /**
     * -999 always means the primary player; otherwise the first player whose trackId matches, or
     * null.
     */
    fun findInstance(trackId: Int): GenericPlayer? {
        if (trackId == -999) {
            return this.getPrimaryPlayer()
        }
        return getPlayers().find {
            it.trackId == trackId
        }
    }

    /**
     * Acts on every active player that has a handle; unduck reverses it the same way.
     */
    fun duck() {
        for (player in getPlayers()) {
            if (player.active && player.synthHandle != -1) {
                synth!!.duck(player.synthHandle)
            }
        }
    }

    /**
     * Warns when the cache's room is under 100,000,000 bytes, then marks the player Buffering and
     * asks for a session. No answer, or one not shaped as session|tracks, goes to fail. Once
     * createSynth returns a handle, each track is added with its volume, and the first window from
     * time 0 of length getStartOffset() is requested. Its events are added and play is called,
     * with eventTime and lastRequestedTime set to the offset so updatePlayers continues from
     * there.
     */
    fun start(trackId: Int) {
        SampleCache.instance?.apply {
            var size = entries.values.sumOf { it.size }
            val stats = StatFs(cacheDir.absolutePath)
            val availableSize =
                stats.availableBlocksLong * stats.blockSizeLong + size
            Log.d(
                null,
                "available size (incl already used: $availableSize"
            )
            if (availableSize < 100_000_000) {
                BrirotixNavigation.fragment
                    ?.openDialogWithDefaultPadding(R.string.low_storage_space_warning,
                        R.string.ok,
                        NoOpBooleanCallback.IGNORE)
            }
        }
        active = true
        playState = "Buffering"
        startTime = System.currentTimeMillis()
        this.publishState()
        this.trackId = trackId
        readUrl(getSessionUrl()) { data: String? ->
            if (active) {
                if (data == null) {
                    fail(this, "Error contacting server to start playback.")
                } else {
                    // The answer is "<session>|<tracks>"
                    val sessionRegex =
                        Regex("^([^|]+)\\|(.+)$")
                    val sessionMatch = sessionRegex.find(data)
                    if (sessionMatch == null) {
                        fail(this, "Error contacting server to start playback.")
                        return@readUrl
                    }
                    sessionId = sessionMatch.groupValues[1]
                    val body = sessionMatch.groupValues[2]
                    // createSynth reports the handle asynchronously; a negative handle is stored
                    // too, but ends in fail.
                    val callback: (Int) -> Unit = { handle ->
                        this.synthHandle = handle
                        if (handle >= 0) {
                            // Tracks come as "|"-separated "<track>,<volume in dB>" pairs
                            val tracks = body.split("|")
                            for (track in tracks) {
                                val trackRegex =
                                    Regex("([^,]+),([^,]+)")
                                val trackMatch =
                                    trackRegex.find(track)
                                if (trackMatch != null) {
                                    val srcTrackStr = trackMatch.groupValues[1]
                                    val srcTrack = srcTrackStr.toInt()
                                    val volumeStr =
                                        trackMatch.groupValues[2]
                                    val volume = volumeStr.toDouble()
                                    NativeSynthesizer.addTrack(handle, srcTrack)
                                    // dB to linear gain: -6 gives 10^(-0.3), about 0.50, 0 gives
                                    // 1, and -30 or lower is muted.
                                    NativeSynthesizer.setTrackVolume(handle,
                                        srcTrack,
                                        if (volume <= -30) 0.0 else 10.0
                                            .pow(volume / 20),
                                        0.1)
                                }
                            }
                            val msg = "Getting buffer events: dt = ${getStartOffset()} from t = 0"
                            Log.d(null, msg)
                            // Uses session=# but a fixed time=0, so the first window always starts
                            // at the beginning whatever the synth time.
                            this.readUrl(this.baseUrl +
                                    "step?session=#&time=0&interval=${getStartOffset()}") rb@{ data ->
                                if (this.active) {
                                    if (data != null) {
                                        this.eventTime = getStartOffset()
                                        this.lastRequestedTime = eventTime
                                        Log.d(null, "${data.count { it == '|' }} events received")
                                        synth!!.addEvents(this.synthHandle, data)
                                        synth!!.play(this.synthHandle)
                                        this.started = true
                                        return@rb
                                    }
                                    fail(this, "Error contacting server to obtain initial events.")
                                }
                            }
                        } else {
                            fail(this,
                                "Cannot initialize synthesizer yet. Please try again in a minute.")
                        }
                    }
                    synth!!.createSynth(callback)
                }
            }
        }
    }

    /**
     * Resumes the primary player for -999 or its own trackId. Otherwise it resumes the player
     * already holding trackId, or starts the primary if it is neither active nor started, else the
     * secondary if that one is free; it returns false only when both are busy. The primary branch
     * returns before publishState.
     */
    fun toggle(trackId: Int): Boolean {
        if (trackId == -999 || trackId == getPrimaryPlayer().trackId) {
            this.getPrimaryPlayer().resume()
            return true
        } else {
            val instance: GenericPlayer? = getPlayers().find {
                it.trackId == trackId
            }
            if (instance == null) {
                if (!this.getPrimaryPlayer().active && !this.getPrimaryPlayer().started) {
                    this.getPrimaryPlayer().start(trackId)
                } else if (this.getSecondaryPlayer().active || this.getSecondaryPlayer().started) {
                    return false
                } else {
                    this.getSecondaryPlayer().start(trackId)
                }
            } else {
                instance.resume()
            }
        }
        publishState()
        return true
    }

    /**
     * -1000 stops every player; any other value stops only the matching ones.
     */
    fun stopTrack(trackId: Int) {
        for (player in getPlayers()) {
            if (trackId == -1000 || player.trackId == trackId) {
                player.stop()
            }
        }
    }

    /**
     * Undoes a duck on this one player, bringing it back to full volume.
     */
    fun restoreVolume() {
        if (active && synthHandle != -1) {
            synth!!.unduck(synthHandle)
        }
    }

    fun unduck() {
        for (player in getPlayers()) {
            if (player.active && player.synthHandle != -1) {
                synth!!.unduck(player.synthHandle)
            }
        }
    }

    /**
     * While still Buffering the player is reset at once, stopping the synth first only for a real
     * handle; otherwise it goes to Stopping and updatePlayers settles the state once the synth
     * reports Stopped.
     */
    fun stop() {
        if (synthHandle == -1) {
            return
        }
        if (playState == "Buffering") {
            if (synthHandle >= 0) {
                synth!!.stop(synthHandle)
            }
            reset()
        } else {
            playState = "Stopping"
            synth!!.stop(synthHandle)
        }
    }

    /**
     * Polls every started player that has a handle, maps the synth status onto playState and
     * fetches more events when needed. Returns true if any player, or the primary or secondary, is
     * active or started.
     */
    fun updatePlayers(): Boolean {
        var anyActive = false
        for (player in getPlayers()) {
            if (player.active || player.started) anyActive = true
            if (!player.started || player.synthHandle == -1) {
                continue
            }
            val state = synth!!.getPlayStatus(player.synthHandle)
            val prevState = player.playState
            // Buffering to Playing fires onStarted, and a secondary player that starts playing
            // stops the primary; still buffering more than 10,000 ms after start resets the synth
            // and ends as Stopped with an error message.
            if (prevState == "Buffering") {
                if (state == "Playing") {
                    player.playState = "Playing"
                    player.onStarted()
                    if (player == player.getSecondaryPlayer()) {
                        player.getPrimaryPlayer().stop()
                    }
                } else {
                    if (state == "Buffering"
                        && System.currentTimeMillis() - player.startTime > 10_000
                    ) {
                        errorMessage.value =
                            "Initial ambience buffering is taking too long...\nPlease check your network connection and try playing again."
                        if (player.synthHandle >= 0) {
                            synth!!.resetSynth(player.synthHandle)
                        }
                        player.playState = "Stopped"
                    } else {
                        player.playState = state
                    }
                }
            } else if (prevState == "Pausing") {
                if (state != "Playing") {
                    player.playState = state
                    if (player.playState == "Paused" || player.playState == "Stopped") {
                        player.onStopped()
                    }
                }
            } else {
                // onStopped fires on a fresh switch to Paused, or on every report of Stopped.
                if ((player.playState != "Paused" && player.playState != "Stopped" &&
                            state == "Paused") || state == "Stopped"
                ) {
                    player.onStopped()
                }
                player.playState = state
            }

            // A player that just reached Stopped (for example Playing to Stopped), or any player
            // now at Created, is reset instead of published; one already Stopped or Created before
            // keeps being published.
            if (player.playState != "Created"
                && (player.playState != "Stopped"
                        || prevState == "Created" || prevState == "Stopped")
            ) {
                player.publishState()
            } else {
                player.reset()
            }

            if (player.active) {
                if (player.playState == "Stopped" || player.playState == "Paused") {
                    continue
                }
                // Example: eventTime 7000, position 0, lookahead 20000 gives 7000 < 20000 with
                // lastRequestedTime 7000, so time=7000 interval=15000 is requested and eventTime
                // becomes 22000; a further request waits until lastRequestedTime equals eventTime
                // again.
                if ((player.eventTime < player.getPosition() + player.getLookahead())
                    && (player.lastRequestedTime == player.eventTime)
                ) {
                    // Built with sessionId directly instead of the # placeholder, so it carries
                    // the session current when the window is requested.
                    val url = player.baseUrl + "step?session=${player.sessionId}" +
                        "&time=${player.eventTime}&interval=${player.getStepInterval()}"
                    Log.d(null,
                        "Getting events: dt = ${player.getStepInterval()} from t = ${player.eventTime}"
                                + ", current time = ${player.getPosition()}")
                    val currentTime: Int = player.eventTime
                    player.eventTime = player.getStepInterval() + currentTime
                    player.readUrl(url, EventsReceivedHandler(player, url))
                }
            }
        }
        if (this.getPrimaryPlayer().playState == "Stopping"
            && getSecondaryPlayer().playState == "Playing"
        ) {
            finishStopping()
        }
        this.publishState()
        return anyActive
                || this.getPrimaryPlayer().active
                || this.getPrimaryPlayer().started
                || this.getSecondaryPlayer().active
                || this.getSecondaryPlayer().started
    }
}
