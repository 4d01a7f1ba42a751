package app.data

import org.json.JSONObject

/**
 * The signed-in user and a cache of the other users met so far, one shared User per id.
 */
class UserRepository {
    val users = HashMap<Int, User>()
    val cache: MutableMap<Int, User> get() = users

    companion object {
        @JvmField var instance: UserRepository = UserRepository()
        @JvmField var currentUser: LoggedInUser? = null

        fun getCurrentUser(): LoggedInUser? = currentUser
        val user: LoggedInUser? get() = currentUser
    }

    /**
     * Builds the user from its JSON, or updates the one already cached under its id.
     */
    fun parseUser(json: JSONObject): User {
        val id = json.optInt("authorId", json.optInt("userId", json.optInt("id", 0)))
        val user = users.getOrPut(id) { User() }
        user.updateFromJson(json)
        return user
    }

    fun getById(userId: Int): User? = currentUser?.takeIf { it.userId == userId } ?: users[userId]

    fun find(userId: Int): User? = getById(userId)
}
