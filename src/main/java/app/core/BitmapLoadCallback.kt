package app.core

import android.graphics.Bitmap
import app.ui.fragment.NavigationFragment

class BitmapLoadCallback(val fragment: NavigationFragment?, val sceneId: Int) : (Bitmap?) -> Unit {

    /**
     * This runs for every load result, including a null bitmap.
     */
    override fun invoke(bitmap: Bitmap?) {
        fragment?.dismissChildFragment()
        // the loaded bitmap is not handed on
        fragment?.openAmbience(sceneId, null)
    }

}
