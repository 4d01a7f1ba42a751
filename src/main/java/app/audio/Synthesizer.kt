/*
 * Bridges the audio players to the native synthesizer: most methods pass a synth number straight
 * to NativeSynthesizer, while event strings are rewritten first so that each sample they name is
 * fetched through the sample cache and registered natively. The reverb file is requested at
 * construction and retried until it arrives. Only success sets loaded, and SynthesizerLoader waits
 * on that flag before claiming a native synth and giving it reverbPath.
 */
package app.audio

import android.util.Log
import app.core.BugReport
import app.data.SampleCache
import com.brirotix.app.audio.NativeSynthesizer
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Starts loading the reverb as soon as it is built, so SampleCache.instance must already be
 * set or the constructor throws.
 */
class Synthesizer(private val reverbUrl: String) {
    val downloader: SampleCache
    /**
     * Set only from the download callback when the reverb succeeds; SynthesizerLoader polls it.
     */
    var loaded = false
    var reverbPath: String? = null

    companion object {
        var instance: Synthesizer? = null
        var samplePrefix = ""
        var sampleSuffix = ""
    }

    init {
        downloader = SampleCache.instance!!
        loadReverb(1)
    }

    /**
     * Retries never stop: a failed try 1 waits 1000 ms, try 2 waits 2000 ms, and so on, and each
     * retry runs from an IO coroutine.
     */
    fun loadReverb(tryNumber: Long) {
        BugReport.addLog("Loading reverb...")
        reverbPath = downloader.loadFile(reverbUrl, callback = fun(success: Boolean) {
            if (success) {
                BugReport.addLog("Reverb loaded on try $tryNumber")
                loaded = true
            } else
                // Retry with a delay that grows with each try
                CoroutineScope(Dispatchers.IO).launch {
                    delay(1000 * tryNumber)
                    loadReverb(tryNumber + 1)
                }
        })
    }

    /**
     * Samples are registered before addUnits runs, so the native side gets sample IDs in place of
     * file names.
     */
    fun addEvents(synthNo: Int, receivedEvents: String) {
        val registeredEvents = registerSamples(receivedEvents, synthNo, true)
        NativeSynthesizer.addUnits(synthNo, registeredEvents)
    }

    fun setTrackVolume(synth: Int, track: Int, vol: Float, time: Float) {
        NativeSynthesizer.setTrackVolume(synth, track, vol.toDouble(), time.toDouble())
    }

    /**
     * Returns at once, and the loader later reports the synth number, or -1, through callback on
     * the main thread.
     */
    fun createSynth(callback: (Int) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { SynthesizerLoader(this@Synthesizer, callback).getSynthesizer() }
    }

    fun getCurrentTime(synthNo: Int): Double = NativeSynthesizer.getCurrentTime(synthNo)

    fun getPlayStatus(synthNo: Int): String = NativeSynthesizer.getPlayStatus(synthNo)!!

    fun play(synthNo: Int) = NativeSynthesizer.play(synthNo)

    fun pause(synthNo: Int) = NativeSynthesizer.pause(synthNo)

    fun resume(synthNo: Int) = NativeSynthesizer.resume(synthNo)

    fun stop(synthNo: Int) = NativeSynthesizer.stop(synthNo)

    fun duck(synthNo: Int) = NativeSynthesizer.duck(synthNo)

    fun unduck(synthNo: Int) = NativeSynthesizer.unduck(synthNo)

    fun resetSynth(synthNo: Int) = NativeSynthesizer.resetSynth(synthNo)

    fun closeAudioStream() = NativeSynthesizer.closeAudioStream()

    fun addTrack(synthNo: Int, track: Int) = NativeSynthesizer.addTrack(synthNo, track)

    fun killTrack(synthNo: Int, track: Int) = NativeSynthesizer.killTrack(synthNo, track)

    fun registerSamples(events: String, synth: Int, debug: Boolean): String {
        val separatedEvents = events.split("|").listIterator()
        // The first piece is taken as the end time only when debug is set; otherwise it goes
        // through the loop like the rest.
        if (debug)
            Log.d(null, "Received events ending at time ${separatedEvents.next()}")

        var eventPattern = Pattern.compile("s (\\S+) 0 \\((.+)\\)")
        val samplePattern = Pattern.compile("(.+)/(.+)")
        var output = ""

        while (separatedEvents.hasNext()) {
            val thisEvent = separatedEvents.next()
            val matcher = eventPattern.matcher(thisEvent)
            if (matcher.find()) {
                val amp = matcher.group(1)
                val element = matcher.group(2)
                val sampleMatcher = samplePattern.matcher(element)
                if (sampleMatcher.find(0)) {
                    val filename = sampleMatcher.group(1)
                    val reverb = sampleMatcher.group(2)
                    val sample = downloader.loadFile(samplePrefix + filename + sampleSuffix, null)
                    if (sample != null) {
                        val sampleId = NativeSynthesizer.registerSample(synth, sample, amp.toDouble(), reverb.toDouble())
                        output += "${thisEvent.replace("($element)", "$sampleId")} "
                    }
                }
            }
        }

        return output
    }
}
