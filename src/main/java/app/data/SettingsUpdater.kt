package app.data

/**
 * Stores the uploaded vignette's URL in the graphics state.
 */
class VignetteUrlSetter(private val ambience: AmbienceState) : (String?) -> Unit {
    override fun invoke(url: String?) {
        ambience.vignetteUrl = url
        ambience.notifyIfReady()
    }
}
