package app.ui.holder

import android.view.View
import app.data.ImageSearch
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * imageUrl is the result id the holder had when the load started. It is compared on completion
 * because the holder may have been rebound since.
 */
class ResultImageLoadCallback(private val holder: ImageResultHolder, private val imageUrl: String, private val image: ImageSearch.ImageResult): Callback {
    override fun onSuccess() {
        holder.authorBackground.visibility = View.VISIBLE
        holder.authorText.visibility = View.VISIBLE

        // Skips the small-image load if the holder now shows another result. Errors are ignored.
        if (holder.ambience?.id==imageUrl)
            Picasso.get().load(image.smallUrl).into(holder.hdPreview, ResultHdLoadCallback(holder, imageUrl))
    }

    override fun onError(e: Exception?) {}
}
