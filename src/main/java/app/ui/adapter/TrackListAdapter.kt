/*
 * Backs a classic ListView of the tracks in one SceneData: each row shows a title, a
 * TrackVolumeControl and an optional options button. The row count comes from
 * collection.trackCount, while the AmbienceTrack objects in collection.tracks may still be absent.
 * In that case ids fall back to collection.trackIds, and rows render as blank placeholders until
 * tracks exist and loading is false. Volume changes made in a row are forwarded to listener with
 * the row position and track.
 */
package app.ui.adapter

import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.TextView
import app.data.AmbienceTrack
import app.data.SceneData
import com.brirotix.app.R
import com.brirotix.app.ui.component.TrackVolumeControl

class TrackListAdapter(
    val collection: SceneData?,
    val showOptions: Boolean,
    val listener: TrackListener?
) : ListAdapter {

    /**
     * Observers handed over by the list are kept here; null registrations are ignored.
     */
    val dataSetObservers = ArrayList<DataSetObserver>()
    var showCursor = false
    var loading = false

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        observer?.let {
            dataSetObservers.add(it)
        }
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        observer?.let {
            dataSetObservers.remove(it)
        }
    }

    override fun getCount(): Int {
        return when (collection) {
            null -> 0
            else -> collection.trackCount
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Before tracks are loaded the id comes from trackIds; out-of-range positions, a missing
     * collection or a missing id give 0, e.g. position 5 with trackCount 5 yields 0.
     */
    override fun getItemId(position: Int): Long {
        return (when (collection?.tracks) {
            null -> {
                when {
                    position < 0 || position >= collection?.trackCount ?: 0 -> 0
                    else -> collection?.trackIds?.get(position) ?: 0
                }
            }

            else -> {
                if (position >= 0 && position < collection?.trackCount ?: 0) {
                    collection?.tracks?.get(position)?.trackId
                } else {
                    null
                }
            }
        } ?: 0).toLong()
    }

    /**
     * While loading is true every position returns the placeholder AmbienceTrack.DEFAULT, so rows
     * stay blank even if tracks is already set.
     */
    override fun getItem(position: Int) =
        if (loading) {
            AmbienceTrack.DEFAULT
        } else {
            collection?.tracks.let {
                if (it != null && position >= 0 && position < collection?.trackCount ?: 0) {
                    it[position]
                } else {
                    AmbienceTrack.DEFAULT
                }
            }

        }

    override fun isEmpty() = 0 == count

    override fun hasStableIds() = true

    override fun areAllItemsEnabled() = true

    override fun isEnabled(position: Int) = true

    override fun getView(position: Int, inputView: View?, parent: ViewGroup): View {
        val view : View = inputView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_track, parent, false)

        val track = getItem(position)

        val title = view.findViewById<TextView>(R.id.mtTitle)
        val volumeControl = view.findViewById<TrackVolumeControl>(R.id.trackVolumeControl)

        // Rows are recycled through inputView, so old volume listeners and the click handler are
        // cleared first; otherwise a reused row would keep reporting for its previous position.
        volumeControl.listeners.clear()
        volumeControl.showCursor = showCursor

        val optionsButton = view.findViewById<TextView>(R.id.optionsButton)
        optionsButton.visibility = when {
            showOptions -> View.VISIBLE
            else -> View.GONE
        }
        optionsButton.setOnClickListener(null)

        when (track) {
            // Placeholders show an empty title, no icon, zero volume and a dimmed options button
            // with no click handler.
            AmbienceTrack.DEFAULT, null -> {
                title.text = ""
                volumeControl.type = null
                volumeControl.volume = 0f
                optionsButton.alpha = 0.3f
            }
            else -> {
                title.text = track.title
                volumeControl.type = track.icon
                volumeControl.volume = track.volume
                optionsButton.alpha = 1f
                if (showOptions) {
                    optionsButton.setOnClickListener(TrackClickListener(this, position, track))
                }

                volumeControl.listeners.add(
                    object : TrackVolumeControl.VolumeListener() {
                        override fun onVolumeChanged(volume: Float, master: Boolean) {
                            listener?.onVolumeChanged(position, track, volume, master)
                        }
                    }
                )
            }
        }

        return view
    }

    /**
     * Only onVolumeChanged must be implemented; onItemClicked does nothing unless overridden.
     */
    abstract class TrackListener {
        open fun onItemClicked(position: Int, track: AmbienceTrack) {}
        abstract fun onVolumeChanged(position: Int, track: AmbienceTrack, volume: Float, master: Boolean)
    }
}
