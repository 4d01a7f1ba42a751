/*
 * Claims a native synthesizer once the reverb is available, loads the reverb into it, and reports
 * the result through the callback on the main thread. getSynthesizer first polls
 * Synthesizer.loaded, then polls for a free native synth, then calls setReverb. A failure at any
 * step reports -1 instead, and the last three kinds of failure also post a bug report.
 */
package app.audio

import app.core.BugReport
import com.brirotix.app.audio.NativeSynthesizer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SynthesizerLoader(
    private val synthesizer: Synthesizer,
    private val callback: (synth: Int)->Unit
){
    suspend fun getSynthesizer() {
        val pauseSeconds = 0.2
        val totalSeconds = 5
        // 5 / 0.2 gives 25 pauses of 200 ms. Both waits below share loadingTries, so together they
        // get about five seconds, not five seconds each.
        val pauses = (totalSeconds / pauseSeconds).toInt()
        var loadingTries = 0

        // Wait for the reverb to be loaded
        while (!synthesizer.loaded && loadingTries < pauses) {
            delay((pauseSeconds * 1000).toLong())
            loadingTries++
        }

        @Suppress("KotlinConstantConditions")
        if (!synthesizer.loaded) {
            // If the reverb didn't load in time, -1 is reported without a bug report.
            CoroutineScope(Dispatchers.Main).launch { callback(-1) }
            return
        }

        BugReport.addLog("Synthesizer is initialized, reverb is in ${synthesizer.reverbPath}")
        val reverbFile = File(synthesizer.reverbPath ?: "")
        BugReport.addLog("Reverb file size: ${reverbFile.length()}")
        // -1 from the native side means no synth is free; the call is retried with whatever pauses
        // the reverb wait left over.
        var synth = NativeSynthesizer.getSynthesizer()

        while (synth == -1 && loadingTries < pauses) {
            delay((pauseSeconds * 1000).toLong())
            loadingTries++
            synth = NativeSynthesizer.getSynthesizer()
        }

        if (synth == -1) {
            BugReport("Could not find a free synthesizer.").promptAndPost()
        } else {
            val reverbPath = synthesizer.reverbPath
            if (reverbPath == null) {
                BugReport("Could not download reverb IR before play start.").promptAndPost()
                synth = -1
            } else {
                val result = NativeSynthesizer.setReverb(synth, reverbPath)
                // A nonzero result is mapped to a readable name for the bug report, and the synth
                // that was already claimed is still reported as -1.
                if (result != 0) {
                    val errorName = when (result) {
                        1 -> "ERROR_FFMPEG_COULD_NOT_OPEN_FILE"
                        2 -> "ERROR_FFMPEG_COULD_NOT_GET_STREAM_INFO"
                        3 -> "ERROR_FFMPEG_COULD_NOT_FIND_AUDIO_STREAM"
                        4 -> "ERROR_FFMPEG_CODEC_NOT_SUPPORTED"
                        5 -> "ERROR_FFMPEG_COULD_NOT_ALLOCATE_DECODING_CONTEXT"
                        6 -> "ERROR_FFMPEG_COULD_NOT_SET_CONTEXT_PARAMETERS"
                        7 -> "ERROR_FFMPEG_COULD_NOT_OPEN_FILE_WITH_CODEC"
                        8 -> "ERROR_FFMPEG_COULD_NOT_ALLOCATE_DECODING_FRAME"
                        9 -> "ERROR_FFMPEG_COULD_NOT_READ_AUDIO_FROM_FILE"
                        10 -> "ERROR_FFMPEG_COULD_NOT_SEND_PACKET_TO_DECODER"
                        11 -> "ERROR_FFMPEG_COULD_NOT_DECODE_PACKET"
                        12 -> "ERROR_FFMPEG_INSUFFICIENT_DATA"
                        else -> "ERROR_UNKNOWN"
                    }
                    BugReport("Error while loading reverb file ${synthesizer.reverbPath} into synthesizer: $errorName").promptAndPost()
                    synth = -1
                }
            }
        }
        CoroutineScope(Dispatchers.Main).launch { callback(synth) }
    }
}
