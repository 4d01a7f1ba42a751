package app.audio

import android.util.Log
import app.core.BugReport
import app.data.SampleDownloader
import com.brirotix.app.audio.NativeSynthesizer
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Starts loading the reverb as soon as it is built, so SampleDownloader.instance must already be
 * set or the constructor throws.
 */
class Synthesizer {
    val downloader: SampleDownloader
    var loaded = false
    var reverbPath: String? = null

    companion object {
        var instance: Synthesizer? = null
        var samplePrefix = ""
        var sampleSuffix = ""
    }

    constructor() {
        downloader = SampleDownloader.instance!!
        loadReverb(1)
    }

    fun loadReverb(tryNumber: Long) {
        BugReport.addLog("Loading reverb...")
        reverbPath = downloader.getLocalSamplePath("https://storage.example/audio-prod/reverb.ogg", callback = fun(success: Boolean) {
            if (success) {
                BugReport.addLog("Reverb loaded on try $tryNumber")
                loaded = true
            } else
                // Retry with a delay that grows with each try
                CoroutineScope(Dispatchers.IO).launch {
                    // Try 1 waits 1000 ms, try 3 waits 3000 ms, and each retry calls loadReverb
                    // again with the next try number.
                    delay(1000 * tryNumber)
                    loadReverb(tryNumber + 1)
                }
        })
    }

    fun addEvents(synthNo: Int, receivedEvents: String) {
        val registeredEvents = registerSamples(receivedEvents, synthNo, true)
        NativeSynthesizer.addUnits(synthNo, registeredEvents)
    }

    fun setTrackVolume(synth: Int, track: Int, vol: Float, time: Float) {
        NativeSynthesizer.setTrackVolume(synth, track, vol, time)
    }

    fun registerSamples(events: String, synth: Int, debug: Boolean): String {
        val separatedEvents = events.split("|").listIterator()
        if (debug)
            Log.d(null, "Received events ending at time ${separatedEvents.next()}")

        // Matches events such as "s 0.8 0 (kick/0.3)", where group 1 is the amplitude and group 2
        // is the bracketed element.
        var process = Pattern.compile("s (\\S+) 0 \\((.+)\\)")
        // The first group is greedy, so "dir/kick/0.3" gives filename "dir/kick" and reverb "0.3".
        val addJunk = Pattern.compile("(.+)/(.+)")
        var output = ""

        while (separatedEvents.hasNext()) {
            val thisEvent = separatedEvents.next()
            val matcher = process.matcher(thisEvent)
            if (matcher.find()) {
                val amp = matcher.group(1)
                val element = matcher.group(2)
                val jMatcher = addJunk.matcher(element)
                if (jMatcher.find(0)) {
                    val filename = jMatcher.group(1)
                    val reverb = jMatcher.group(2)
                    val sample = downloader.getLocalSamplePath(samplePrefix + filename + sampleSuffix, null)
                    // Events whose sample has no local path are left out of the output.
                    if (sample != null) {
                        val sampleId = NativeSynthesizer.registerSample(synth, sample, amp.toDouble(), reverb.toDouble())
                        // "s 0.8 0 (kick/0.3)" becomes "s 0.8 0 7 " for sample id 7, so events are
                        // joined by a trailing space.
                        output += "${thisEvent.replace("($element)", "$sampleId")} "
                    }
                }
            }
        }

        return output
    }
}
