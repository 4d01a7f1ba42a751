/*
 * Reveals the HD preview after it loads, but only if the holder still shows the same result. Load
 * errors are ignored.
 */
package app.ui.holder

import android.view.View
import com.squareup.picasso.Callback

class ResultHdLoadCallback(private val holder: ImageResultHolder, private val resultId: String): Callback {
    override fun onSuccess() {
        if (holder.result?.id==resultId)
            holder.hdPreview.visibility = View.VISIBLE
    }

    override fun onError(e: Exception?) {}
}
