package app.data

/**
 * A feed message about a scene or a user: contentId is the scene, link the user's page.
 */
abstract class ContentMessage : NotificationMessage() {
    var sceneId: Int = 0
    var userId: Int = 0

    val contentId: Int get() = sceneId
    val link: String get() = "https://www.app.example/user/$userId"
}
