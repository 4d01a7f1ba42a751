package app.data

import android.util.Log

/**
 * Editable copy of a track with its parameter options. Copies built from a Track get negative
 * temporary ids from nextTempId.
 */
class AmbienceTrackState : AmbienceTrack {
    var params: Array<SettingOption> = emptyArray()

    constructor() : super()

    constructor(from: AmbienceTrack) : this() { // Loading from an AmbienceTrack
        Log.d(null, "Loading from ambience tracks, volume = ${from.volume}, originalVolume = ${from.originalVolume}")
        trackId = from.trackId
        // Keeps nextTempId below every id loaded so far, so later temporary ids don't collide. For
        // example, loading id -12 moves it to -13.
        if (trackId <= nextTempId) {
            nextTempId = trackId - 1
        }
        title = from.title
        description = from.description
        icon = from.icon
        // Starts from the source's original volume, not its adjusted one.
        volume = from.originalVolume
        originalVolume = volume
        master = from.master
        params = master?.params ?: emptyArray()
        paramValues = from.paramValues.copyOf()
    }

    constructor(from: Track) : this() { // Loading from a Track object
        // Post-decrement: the first call gets -10 and the next gets -11.
        trackId = nextTempId--
        title = from.title
        description = from.description
        icon = from.icon
        volume = -3f
        master = from
        params = from.params
        paramValues = from.defaults.copyOf()
    }

    /**
     * Retrieves the value of a parameter by its title.
     * @param paramTitle The title of the parameter.
     * @return The value of the parameter, or 0f if not found or if param set is empty.
     */
    fun getParamValue(paramTitle: String): Float {
        val index = params.indexOfFirst { it.title == paramTitle }
        return if (index != -1) {
            paramValues[index] // Direct Float
        } else {
            0f
        }
    }

    /**
     * Applies parameter values from another AmbienceTrackState to this one, matching parameters by title.
     * @param origin The source AmbienceTrackState.
     * @param applyVolume Whether to also apply the volume from the source.
     */
    fun applyValues(origin: AmbienceTrackState, applyVolume: Boolean = false) {
        // Parameters are matched by title, ignoring case. Parameters with no match keep their
        // current value.
        var i = 0
        params.forEach { dstParam -> // dstParam is SettingOption
            val dv = paramValues[i] // Direct Float
            val sparams = origin.params
            val svArray = origin.paramValues
            var v = dv
            val j = sparams.indexOfFirst { it.title.equals(dstParam.title, ignoreCase = true) }
            if (j >= 0) {
                val sv = svArray[j] // Direct Float
                if (dstParam.type == 2) { // Choice parameter: match by choice text
                    // An out-of-range source index is clamped to the last choice. For example,
                    // index 5 with 3 choices becomes 2.
                    val svClamped = if (sv >= sparams[j].choices.size) {
                        (sparams[j].choices.size - 1).toFloat()
                    } else {
                        sv
                    }
                    val sparamTitle = sparams[j].choices[svClamped.toInt()]
                    val matchingChoiceIndex = dstParam.choices.indexOfFirst { it.equals(sparamTitle, ignoreCase = true) }

                    // Choices are matched by text because the same option can sit at different
                    // indexes in the two lists.
                    v = if (matchingChoiceIndex != -1) {
                        matchingChoiceIndex.toFloat()
                    } else {
                        // If no exact match, clamp the source value to the destination's valid range
                        maxOf(0f, minOf((dstParam.choices.size - 1).toFloat(), svClamped))
                    }
                } else { // Numeric parameter: clamp to its range
                    // For example, a source value of 15 with range 0..10 becomes 10.
                    v = maxOf(dstParam.minValue.toFloat(), minOf(dstParam.maxValue.toFloat(), sv))
                }
            }
            // If sv was not found (j < 0), v remains as the original dv
            paramValues[i] = v
            Log.d(null, "Set ${dstParam.title} to ${paramValues[i]}")
            i++
        }
        if (applyVolume) {
            volume = origin.volume
        }
    }

    companion object {
        val EMPTY2: AmbienceTrackState? = null
        val DEFAULT2: AmbienceTrackState? = AmbienceTrackState()
        /**
         * Shared by all instances; counts down from -10.
         */
        var nextTempId = -10
    }
}
