/*
 * Keeps the user's favorite scenes in memory and publishes every change through ambiencesLiveData.
 * Toggling flips flagged on the SceneData in the repository's scenesById map, prepends or filters
 * the array, and sets the current user's favoritesCount to the new size. update reloads the whole
 * list from the repository on an IO coroutine. A scene missing from scenesById is never toggled.
 */
package app.data

import androidx.lifecycle.MutableLiveData
import app.core.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FavoriteAmbiences(private val repository: AmbienceRepository) {

    var ambiences: Array<SceneData>? = null

    val ambiencesLiveData: MutableLiveData<Array<SceneData>?> = MutableLiveData()

    /**
     * ambiences is still null here, so observers first see null, and a load starts only when the
     * user is logged in.
     */
    init {
        ambiencesLiveData.value = ambiences
        if (AppState.loggedIn.value == true) {
            update(false)
        }
    }

    fun removeFavorite(ambience: SceneData) {
        val sceneId = ambience.sceneId
        val scene = repository.scenesById[sceneId]

        // Nothing happens unless the cached scene is flagged, so a second removal of the same
        // scene changes nothing.
        if (scene != null && scene.flagged) {
            scene.flagged = false
            val currentAmbiences = ambiences
            // Filter out the scene to be removed
            val updatedAmbiences = currentAmbiences?.filter { it.sceneId != scene.sceneId }?.toTypedArray() ?: emptyArray()
            ambiences = updatedAmbiences

            UserRepository.currentUser?.favoritesCount = updatedAmbiences.size
            ambiencesLiveData.postValue(updatedAmbiences)
        }
    }

    fun toggleFavorite(ambience: SceneData): Boolean {
        if (ambience.flagged) {
            removeFavorite(ambience)
        } else {
            val sceneId = ambience.sceneId
            val scene = repository.scenesById[sceneId]
            if (scene != null && !scene.flagged) {
                scene.flagged = true
                val currentAmbiences = ambiences
                // Add the scene to the beginning of the list
                val updatedAmbiences = arrayOf(scene) + (currentAmbiences ?: emptyArray())
                ambiences = updatedAmbiences

                UserRepository.currentUser?.favoritesCount = updatedAmbiences.size
                ambiencesLiveData.postValue(updatedAmbiences)
            }
        }
        // This returns the flag of the argument, so if the argument is not in scenesById nothing
        // changes and its old flag comes back.
        return ambience.flagged
    }

    fun update(forceUpdate: Boolean) {
        val startTime = System.currentTimeMillis()
        // A forced update posts null and sets favoritesCount to -1 until the fetch completes.
        if (forceUpdate) {
            UserRepository.currentUser?.favoritesCount = -1
            ambiencesLiveData.postValue(null)
        }

        CoroutineScope(Dispatchers.IO).launch {
            val fetchedFavorites = repository.listFavorites()

            ambiences = fetchedFavorites

            val elapsedTime = System.currentTimeMillis() - startTime
            // For example, a forced fetch that took 300 ms waits another 500 ms before posting.
            if (forceUpdate && elapsedTime < 800) {
                delay(800 - elapsedTime) // Wait until at least 800 ms have passed since the update started
            }

            // A null fetch result counts as 0 favorites.
            val currentFavoritesCount = ambiences?.size ?: 0
            UserRepository.currentUser?.favoritesCount = currentFavoritesCount
            ambiencesLiveData.postValue(ambiences) // postValue is thread-safe for LiveData
        }
    }
}
