/*
 * Loads the user's personal ambiences on a background coroutine and posts them to LiveData, also
 * setting the count on the current user. When the user is logged in at construction, a non-forced
 * load starts at once.
 */
package app.data

import androidx.lifecycle.MutableLiveData
import app.core.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PersonalAmbiences(private val repository: AmbienceRepository) {

    val ambiencesLiveData = MutableLiveData<Array<SceneData>?>()

    var ambiences: Array<SceneData>? = null

    init {
        ambiencesLiveData.value = ambiences
        if (AppState.loggedIn.value == true) {
            update(false)
        }
    }

    fun update(force: Boolean) {
        val now = System.currentTimeMillis()
        // A forced refresh first posts null and sets scenesCount to -1, which observers see before
        // the new list arrives.
        if (force) {
            UserRepository.currentUser?.scenesCount = -1
            ambiencesLiveData.postValue(null)
        }
        CoroutineScope(Dispatchers.Default).launch {
            ambiences = repository.listPersonal()
            val delta = System.currentTimeMillis() - now
            // Forced loads take at least 800 ms: a load that takes 300 ms waits another 500.
            if (force && delta < 800L) delay(800 - delta)
            UserRepository.currentUser?.scenesCount = ambiences?.size ?: 0
            ambiencesLiveData.postValue(ambiences)
        }
    }
}
