/*
 * Feed entry whose summary is built from shared templates keyed by message type, with the user and
 * ambience names bolded in HTML and the kudos count filled in.
 */
package app.data

class FeedMessage : ContentMessage() {

    var level: Int = 0
    var step: Int = 0
    var ambienceTitle: String = ""
    var userName: String = ""
    var kudosCount: Int = 0

    override fun getSummary(): String {
        // A type with no template gives an empty base summary.
        var summary = textTemplates["text_$type"]
            ?.replace("#userName", "<b>$userName</b>")
            ?.replace("#ambienceTitle", "<b>$ambienceTitle</b>") ?: ""
        summary = summary
            .replace("#metricValue", "$kudosCount")
        if (type in 5..8) {
            // Prefix and milestone emoji around the summary.
            summary = (textTemplates["kudos_pre_$kudosCount"] ?: "") + " " + summary + when(kudosCount) {
                100 -> " \uD83D\uDE0A"
                1000 -> " \uD83D\uDE0E"
                5000 -> " \uD83E\uDD29"
                10000 -> " \uD83C\uDF89"
                25000 -> " \uD83D\uDD25"
                50000 -> " \uD83C\uDF86"
                100000 -> " \uD83E\uDD2F"
                else -> ""
            }
        }
        return summary
    }

    /**
     * Marks the message as recent and resets NotificationsRepository.
     */
    override fun refresh() {
        recent = true
        NotificationsRepository.reset()
    }

    companion object {
        val NONE: FeedMessage? = null
        val textTemplates = mutableMapOf<String, String>()
    }
}
