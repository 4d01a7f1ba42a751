/*
 * Callback for a yes/no confirmation that, when confirmed, removes the create screen's original
 * ambience locally, deletes it on the server, stops ambience playback and navigates back.
 */
package app.ui.fragment

import app.audio.AmbiencePlayer
import app.data.AmbienceRepository
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.CreateFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreateDeleteConfirmAction(val fragment: CreateFragment) : (Boolean) -> Unit {

    override operator fun invoke(flag: Boolean) {
        // A false answer or a null originalAmbience does nothing.
        if (flag) {
            val ambience = fragment.originalAmbience
            if (ambience != null) {
                AmbienceRepository.removeAmbience(ambience)
                // The delete runs in a new IO scope that is not tied to the fragment.
                CoroutineScope(Dispatchers.IO).launch { deleteSceneCoroutine(ambience) }
                AmbiencePlayer.stopPlayer()
                BrirotixNavigation.handleBack()
            }
        }
    }
}
