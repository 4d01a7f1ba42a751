package app.core

import app.data.AmbienceImageManager
import app.data.SceneData
import app.ui.fragment.NavigationFragment
import com.brirotix.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProviderUrlsCallback(
    private val activity: MainActivity,
    private val view: NavigationFragment?,
    private val position: Int
) : ((SceneData?) -> Unit) {

    override fun invoke(scene: SceneData?) {

        // With no scene, the deep link is handled by DeepLinkCoroutine on the main thread.
        if (scene == null) {
            CoroutineScope(Dispatchers.Main).launch {
                DeepLinkCoroutine(view).run()
            }
        } else {

            // Missing URLs become empty strings so the array keeps two entries in a fixed order:
            // mobile, then full.
            val urls = arrayOf(
                scene.iconMobile ?: "",
                scene.iconFull ?: ""
            )

            AmbienceImageManager.instance!!.getImage(urls, BitmapLoadCallback(view, position))
        }
    }
}
