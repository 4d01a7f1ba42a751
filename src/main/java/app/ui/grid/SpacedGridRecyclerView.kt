/*
 * Sets up a RecyclerView as a grid whose span sizes and item spacing are chosen from the adapter's
 * view types. The constructor converts fixed dp spacings to pixels once. It installs a
 * GridLayoutManager whose lookup gives some types a single span and all others the full row, and
 * adds a decoration that reads the same view types to set per-item offsets. headerSpacingDp is
 * read on every offset pass, so changing it affects later layouts. refreshItems asks a
 * PayloadAdapter to rebind every item with an update payload.
 */
package app.ui.grid

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Utils
import app.ui.adapter.PayloadAdapter
import kotlin.math.roundToInt

open class SpacedGridRecyclerView : RecyclerView {
    val ctx: Context
    /**
     * Bottom offset for type 1 items, in dp; converted to pixels each time offsets are computed.
     */
    var headerSpacingDp: Int = 0

    constructor(ctx: Context, attrs: AttributeSet, spanCount: Int) : super(ctx, attrs) {
        this.ctx = ctx

        // Each spacing is converted to pixels once here and captured by the decoration below.
        val rowItemSpacing = Utils.dpToPxRounded(24)
        val rowGroupItemSpacing = Utils.dpToPxRounded(12)
        val padding20 = Utils.dpToPxRounded(20)
        val groupItemSpacing = Utils.dpToPxRounded(16)
        val groupItemSpacingToRow = Utils.dpToPxRounded(4)
        val rowItemsGroupSpacing = Utils.dpToPxRounded(16)
        val albumSpacing = Utils.dpToPxRounded(25)
        val releaseSimilarSpacing = Utils.dpToPxRounded(20)
        val upAlbumSpacing = Utils.dpToPxRounded(4)

        // A 140dp bottom padding with clipToPadding off lets the last items scroll clear of the
        // bottom edge while content still draws under the padding.
        setPadding(0, 0, 0, Utils.dpToPxRounded(140))
        clipToPadding = false
        val groupLayoutManager = GridLayoutManager(ctx, spanCount)
        groupLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Types 2, -2, 12 and 8 take one span each; every other type, including a null type
            // when no adapter is set, fills the whole row of spanCount spans.
            override fun getSpanSize(position: Int): Int {
                val itemType = adapter?.getItemViewType(position)
                when (itemType) {
                    2, -2, 12, 8 -> return 1
                    else -> return spanCount
                }
            }
        })
        this.layoutManager = groupLayoutManager

        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The Rect is reused across items, so all four sides are zeroed first; unlisted
                // types end with no offset.
                outRect[0, 0, 0] = 0

                val itemType = adapter?.getItemViewType(parent.getChildAdapterPosition(view))

                when (itemType) {
                    // Header spacing in pixels: headerSpacingDp 10 at density 3.0 gives 30 px;
                    // without a context the dp value is used as pixels.
                    1 -> outRect.bottom = (Utils.appContext?.resources?.displayMetrics?.density?.times(headerSpacingDp) ?: headerSpacingDp.toFloat()).roundToInt()
                    5 -> outRect.bottom = rowItemsGroupSpacing
                    12 -> outRect.bottom = albumSpacing
                    3 -> {
                        outRect.bottom = rowItemsGroupSpacing
                        outRect.right = rowItemSpacing
                        outRect.left = rowItemSpacing
                    }
                    2, -2 -> {
                        outRect.bottom = rowItemsGroupSpacing
                        // Left column gets the full 24dp outer margin and half the 16dp gap
                        // inward, the right column the mirror, so the gap between two items totals
                        // 16dp. The cast assumes GridLayoutManager layout params.
                        val isLeftItem = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex == 0
                        if (isLeftItem) {
                            outRect.left = rowItemSpacing
                            outRect.right = groupItemSpacing / 2
                        } else {
                            outRect.left = groupItemSpacing / 2
                            outRect.right = rowItemSpacing
                        }
                    }
                    // Sets left, top, right and bottom in that order: 24dp on each side and 16dp
                    // below.
                    100 -> outRect[rowItemSpacing, 0, rowItemSpacing] = rowItemsGroupSpacing
                    8 -> {
                        // Same left/right split as types 2 and -2, with a 12dp outer margin and a
                        // 4dp gap split 2dp per side.
                        outRect.bottom = upAlbumSpacing
                        val isLeftItem = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex == 0
                        if (isLeftItem) {
                            outRect.left = rowGroupItemSpacing
                            outRect.right = groupItemSpacingToRow / 2
                        } else {
                            outRect.left = groupItemSpacingToRow / 2
                            outRect.right = rowGroupItemSpacing
                        }
                    }
                    // 20dp on the sides and 20dp above and below.
                    15 -> outRect[padding20, releaseSimilarSpacing, padding20] = releaseSimilarSpacing
                }
            }
        })
    }

    /**
     * Notifies every position as changed with a Bundle holding update=true as payload; adapters
     * that are not a PayloadAdapter are left alone, and any exception is swallowed.
     */
    open fun refreshItems() {
        try {
            val adapter = adapter
            if (adapter is PayloadAdapter) {
                val size = adapter.itemCount

                val bundle = Bundle()
                bundle.putBoolean("update", true)

                adapter.notifyItemRangeChanged(0, size, bundle)
            }
        } catch (ex: Exception) {
        }
    }
}
