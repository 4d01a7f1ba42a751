package app.data

/**
 * The five mood vote keys, in the index order of SceneData.votes and voted.
 */
object VoteKeys {
    @JvmField val KEYS = arrayOf("chill", "sleep", "focus", "meditate", "adventure")

    fun keyFor(index: Int): String = KEYS[index]
}
