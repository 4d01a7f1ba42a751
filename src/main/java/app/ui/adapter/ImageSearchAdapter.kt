/*
 * Pages image search results into a list with a header at position 0, loading more as binding
 * nears the end of what is loaded. loadMore fetches on the IO dispatcher, then applies the page on
 * the main dispatcher, where it appends to images, advances page and notifies the insert. Provider
 * and query are captured at launch, so a page that arrives after either changes is discarded. The
 * loading and endReached flags gate new loads, a page with fewer than 80 results is treated as the
 * last, and reset clears the state and starts again from page 1.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.ImageSearch
import app.data.ImageSearch.ImageResult
import app.ui.holder.ImageResultHolder
import app.ui.holder.ImageSearchHeaderHolder
import app.ui.holder.NoResultViewHolder
import app.ui.holder.ResultImageLoadCallback
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageSearchAdapter(): PayloadAdapter() {
    init {
        setHasStableIds(true)
    }

    /**
     * Created once by onCreateViewHolder and returned again for later header requests; the
     * empty-state holder is built from its view.
     */
    var header    : ImageSearchHeaderHolder? = null
    var endReached: Boolean = false
    var loading   : Boolean = false
    /**
     * The number of image rows shown, set to images.size after each applied page and read by
     * getItemCount.
     */
    var imageCount: Int     = 0
    var page      : Int     = 0
    /**
     * Set only when a short page leaves images empty; the list is then the header plus one
     * empty-state row.
     */
    var noResults : Boolean = false

    public var images  = ArrayList<ImageResult>()
    public var query   : String  = ""
    public var provider:  String = "pixabay"

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, _position: Int) {
        val position        = _position
        val dataPosition    = position - 1

        when (viewHolder.itemViewType) {
            6 -> {
                (viewHolder as NoResultViewHolder).showEmptyState(20, query)
            }
            8 -> {
                viewHolder as ImageResultHolder
                // dataPosition is the position minus the header slot.
                val result = images[dataPosition]

                val visibilityChecker = result
                viewHolder.checkmark.visibility =
                    if (visibilityChecker != null && visibilityChecker.visible)
                        View.VISIBLE
                    else
                        View.GONE

                // When the holder already shows this result, the thumbnail is not reloaded;
                // otherwise the overlays are hidden before the load starts.
                if (result != viewHolder.result) {
                    viewHolder.result = result
                    val id = result.id

                    viewHolder.authorBackground.visibility = View.INVISIBLE
                    viewHolder.authorText.visibility = View.INVISIBLE
                    viewHolder.hdPreview.visibility = View.INVISIBLE

                    Picasso.get().load(result.thumbnailUrl).into(viewHolder.image, ResultImageLoadCallback(viewHolder, id, result))
                    viewHolder.authorText.text = result.authorName
                }
            }
        }

        // Load the next page once binding gets close to the end of the loaded images.
        if (_position > imageCount - 80 + 10) {
            loadMore()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            return header ?: ImageSearchHeaderHolder(viewGroup, this).let { header = it; it }
        } else if (viewType != 8) {
            // The empty-state holder is given the header's view, so the header must already exist.
            return NoResultViewHolder(viewGroup, header!!.itemView)
        }
        return ImageResultHolder(viewGroup)
    }

    // 1: header, 6: no results, 8: image result
    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            1
        else if (position > 0 && noResults)
            6
        else
            8
    }

    override fun getItemCount(): Int {
        // With no results there are two rows: the header and the empty-state row.
        return if (noResults) 2 else imageCount + 1
    }

    override fun getItemId(position: Int): Long {
        return if (position == 0)
            0
        else if (position <= images.size)
            // The id comes from the result id's hash, so it follows the image rather than its
            // position; positions past images.size get -1.
            images[position - 1].id.hashCode().toLong()
        else
            -1
    }

    fun loadMore() {
        // The flag is checked and set under one lock, so concurrent callers start at most one
        // fetch.
        synchronized(this) {
            if (loading || endReached)
                return
            loading = true
        }

        CoroutineScope(Dispatchers.IO).launch {
            val provider = provider
            val query    = query
            // Requests the page after the last one applied.
            val page     = page + 1

            val results = ImageSearch.getInstance().searchImages(provider, query, page)
            CoroutineScope(Dispatchers.Main).launch {
                if (this@ImageSearchAdapter.provider != provider || this@ImageSearchAdapter.query != query)
                    return@launch
                val count = results.size
                images.addAll(results)

                // A page with fewer than 80 results marks the end; if nothing was ever loaded,
                // noResults turns on.
                if (count < 80) {
                    endReached = true
                    noResults = images.size == 0
                }

                imageCount = images.size

                ++this@ImageSearchAdapter.page
                if (noResults) {
                    // Inserts one empty-state row after the header.
                    notifyItemRangeInserted(1, 1)
                } else {
                    // For example, if images grew from 80 to 160, this inserts 80 rows starting at
                    // position 81.
                    notifyItemRangeInserted(imageCount - count + 1, count)
                }
                loading = false
            }
        }
    }

    fun reset() {
        // The row count before clearing, header included.
        val oldCount = if (noResults) 2 else images.size + 1
        images = ArrayList()
        notifyItemRangeRemoved(1, oldCount - 1)

        noResults = false
        endReached = false
        imageCount = 0
        page = 0

        // Cleared so the following loadMore is not blocked by a fetch still in flight.
        loading = false
        loadMore()
    }
}
