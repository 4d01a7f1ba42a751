package app.data

class PlaybackStatus : Notification2() {
    var title: String? = ""
    var subtitle: String? = ""
    var status: String? = "OK"
    var detail: String? = ""
    var errorMessage: String? = null

    override fun getSummary(): String? {
        return title
    }

    /**
     * Marks this notification recent and resets the shared NewsRepository.
     */
    override fun refresh() {
        recent = true
        NewsRepository.reset()
    }
}
