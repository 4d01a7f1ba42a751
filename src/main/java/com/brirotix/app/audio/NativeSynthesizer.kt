/*
 * Declares the JNI entry points of the native audio engine in the native-lib library, as static
 * functions on a companion object. Most calls take a playerId to address one player. Event lists
 * are passed as strings, and tracks inside a player are addressed by trackId.
 */
package com.brirotix.app.audio

class NativeSynthesizer {
    companion object {
        init {
            // The library must load before init() and every other external call, since JNI
            // resolves these functions from it; a load failure throws UnsatisfiedLinkError on
            // first companion access.
            System.loadLibrary("native-lib")
            init()
        }

        external fun getSynthesizer(): Int
        external fun resetSynth(playerId: Int)

        external fun ffmpegCanOpen(url: String?): Boolean

        //    Generic playback
        external fun init()
        external fun play(playerId: Int)
        external fun getCurrentTime(playerId: Int): Double
        external fun fastPause()
        external fun pause(playerId: Int)
        external fun resume(playerId: Int)
        external fun stop(playerId: Int)
        external fun getPlayStatus(playerId: Int): String?

        //    Synthesizer-specific playback
        external fun duck(playerId: Int)
        external fun unduck(playerId: Int)
        external fun reschedule(playerId: Int, events: String?, trackId: Int)
        external fun registerSample(
            playerId: Int, androidPath: String?,
            targetIntegratedLufs: Double, targetPeakDbfs: Double
        ): Int
        external fun setReverb(playerId: Int, androidPath: String?): Int
        external fun closeAudioStream()

        //      Play enqueuing
        external fun setTrackVolume(playerId: Int, trackId: Int, volume: Double, time: Double)
        external fun addUnits(playerId: Int, events: String?)
        external fun addTrack(playerId: Int, trackId: Int)
        external fun killTrack(playerId: Int, trackId: Int)
    }
}
