package app.data

/**
 * The master tracks met so far, by track id.
 */
class TrackCache {
    @JvmField val cache = HashMap<Int, Track>()

    companion object {
        @JvmField var instance: TrackCache? = null
    }
}
