/*
 * A news notification whose summary is its title; refresh marks it recent and resets
 * NewsRepository.
 */
package app.data

class NewsMessage : NotificationMessage() {
    var title: String? = ""
    var subtitle: String? = ""
    var buttonText: String? = "OK"
    var contentTitle: String? = ""
    var linkUrl: String? = null

    override fun getSummary(): String? {
        return title
    }

    override fun refresh() {
        recent = true
        NewsRepository.reset()
    }
}
