package app.ui.holder

import android.view.View
import app.data.ImageSearch
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * resultId is the id of the result the holder had when the load started. It is compared on completion
 * because the holder may have been rebound since.
 */
class ResultImageLoadCallback(private val holder: ImageResultHolder, private val resultId: String, private val result: ImageSearch.ImageResult): Callback {
    override fun onSuccess() {
        holder.authorBackground.visibility = View.VISIBLE
        holder.authorText.visibility = View.VISIBLE

        // Skips the small-image load if the holder now shows another result. Errors are ignored.
        if (holder.result?.id==resultId)
            Picasso.get().load(result.smallUrl).into(holder.hdPreview, ResultHdLoadCallback(holder, resultId))
    }

    override fun onError(e: Exception?) {}
}
