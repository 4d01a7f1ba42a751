/*
 * Turns an AmbienceTrack into a JSON object string; masterId is 0 when there is no master.
 */
package app.data

object ParamsToJson : (AmbienceTrack) -> String {
    override fun invoke(track: AmbienceTrack): String {
        return "{" +
                "\"id\": " + track.trackId +
                ", \"masterId\": " + (track.master?.trackId ?: 0) +
                ", \"volume\":" + track.volume +
                ", \"paramValues\":\"" + track.paramValues.joinToString(prefix = "[", separator = ",", postfix = "]") +
                "\"}"
    }
}
