/*
 * Confirmation callback for deleting an ambience. When delete was pressed, it removes the ambience
 * locally, starts the server-side scene delete on an IO coroutine, stops the ambience's track and
 * navigates back.
 */
package app.ui.fragment

import app.audio.AmbiencePlayer
import app.data.AmbienceRepository
import com.brirotix.app.ui.component.BrirotixNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteConfirmAction(private val fragment: AmbienceFragment) :
    (Boolean) -> Unit {
    override fun invoke(deletePressed: Boolean) {
        if (deletePressed) {
            // If no ambience is loaded, nothing is removed, stopped or closed.
            val tempView = fragment.ambience ?: return
            AmbienceRepository.removeAmbience(tempView)
            CoroutineScope(Dispatchers.IO).launch {
                SceneRequestCoroutine(fragment).run()
            }
            AmbiencePlayer.primary?.stopTrack(fragment.ambienceId)
            BrirotixNavigation.handleBack()
        }
    }
}
