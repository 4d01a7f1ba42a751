/*
 * Shows one scene with its publication status and its favorite, play and play-time figures. It
 * uses the same scenesById merge as the plain ambience row. bindAmbience stores the merged scene's
 * id in ambienceId and draws it via showAmbience, and refresh redraws from the cache by that id.
 */
package app.ui.holder

import android.view.ViewGroup
import android.widget.TextView
import app.core.Utils
import app.data.AmbienceRepository
import app.data.SceneData
import com.brirotix.app.R
import com.brirotix.app.ui.component.AmbienceImage

class AmbienceStatsHolder(root: ViewGroup): BaseViewHolder(root, R.layout.item_ambience_stats) {

    @JvmField var ambienceId = 0
    private val titleText: TextView = itemView.findViewById(R.id.ambienceTitle)
    @JvmField val image: AmbienceImage = itemView.findViewById(R.id.ambienceImage)
    private val statusText: TextView = itemView.findViewById(R.id.ambienceStatus)
    private val favesText: TextView = itemView.findViewById(R.id.textNbFaves)
    private val viewsText: TextView = itemView.findViewById(R.id.textNbViews)
    private val timeText: TextView = itemView.findViewById(R.id.textTime)

    init {
        itemView.setOnClickListener(SafeTrackPlayClickListener(this, itemView))
    }
    
    override fun refresh() {
        val repo = AmbienceRepository.instance!!
        repo.scenesById[ambienceId]?.let { showAmbience(it) }
        image.alpha = 1f
    }
    
    fun bindAmbience(ambience: SceneData?) {
        var sceneData: SceneData?
        if (ambience == null) {
            image.setImage(null, null)
            titleText.text = ""
            return
        }
        else {
            // Check if data is already present
            val repo = AmbienceRepository.instance!!
            repo.scenesById[ambience.sceneId]?.let { ambience.flagged = it.flagged }
            sceneData = ambience
            // When the id is cached and the incoming scene lacks stats, the cached object is
            // shown. In every other case the incoming scene overwrites the cache entry, so a copy
            // carrying stats replaces a cached one.
            if (repo.scenesById.containsKey(ambience.sceneId) && !ambience.hasStats) {
                sceneData = repo.scenesById[ambience.sceneId]
            } else {
                repo.scenesById[ambience.sceneId] = ambience
            }

            ambienceId = sceneData!!.sceneId
            showAmbience(sceneData)
        }
    }

    fun showAmbience(ambience: SceneData) {
        image.setImage(ambience.iconMobile, ambience.iconFull)
        titleText.text = ambience.title
        // isPublished wins over moderationStatus. Both "valid" and "awaituser" read as Limited,
        // "awaitreview" reads as Pending review, and any other status reads as Private.
        statusText.text =
            if (ambience.isPublished) "Public"
            else if (ambience.moderationStatus=="valid" || ambience.moderationStatus=="awaituser") "Limited"
            else if (ambience.moderationStatus=="awaitreview") "Pending review"
            else "Private"
        // Counts pass through Utils.formatCount, and total play length passes through
        // Utils.formatAge, before filling the localized templates.
        favesText.text = itemView.context.getString(R.string.stats_favorites, Utils.formatCount(ambience.favorites))
        viewsText.text = itemView.context.getString(R.string.stats_plays, Utils.formatCount(ambience.playsCount))
        timeText.text = itemView.context.getString(R.string.stats_time, Utils.formatAge(ambience.playsLength))
    }
}
