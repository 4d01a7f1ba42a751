/*
 * Callback for a deep-link scene lookup; a found scene has its mobile and full icon URLs passed to
 * AmbienceImageManager, whose result goes to BitmapLoadCallback together with the fragment and
 * sceneId.
 */
package app.core

import app.data.AmbienceImageManager
import app.data.SceneData
import app.ui.fragment.NavigationFragment
import com.brirotix.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeepLinkSceneCallback(
    private val activity: MainActivity,
    private val fragment: NavigationFragment?,
    private val sceneId: Int
) : ((SceneData?) -> Unit) {

    override fun invoke(scene: SceneData?) {

        // With no scene, the deep link is handled by AmbienceNotFoundDialog on the main thread.
        if (scene == null) {
            CoroutineScope(Dispatchers.Main).launch {
                AmbienceNotFoundDialog(fragment).run()
            }
        } else {

            // Null icon fields become empty strings, so the array always holds two entries in
            // mobile-then-full order.
            val urls = arrayOf(
                scene.iconMobile ?: "",
                scene.iconFull ?: ""
            )

            AmbienceImageManager.instance!!.getImage(urls, BitmapLoadCallback(fragment, sceneId))
        }
    }
}
