/*
 * Maps header tabs to image providers: tab 1 selects "pixabay" and any other index selects
 * "unsplash". The adapter is reset only when the provider changes.
 */
package app.ui.holder

import android.view.ViewGroup
import app.ui.adapter.ImageSearchAdapter
import com.brirotix.app.R

class ImageSearchHeaderHolder(root: ViewGroup, private val adapter: ImageSearchAdapter): TabHeaderHolder(root, R.layout.header_image_search) {
    
    override fun selectTab(tabIndex: Int) {
        val mode = if (tabIndex==1) "pixabay" else "unsplash"
        if (mode!=adapter.provider) {
            adapter.provider = mode
            adapter.reset()
        }
    }
}
