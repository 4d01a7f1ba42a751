/*
 * Shows one scene as a list row with icon, title and favorite button, using
 * AmbienceRepository.scenesById as a shared cache. bindAmbience merges the incoming scene with any
 * cached copy, keeps its sceneId in ambienceId and draws it through showAmbience. refresh later
 * redraws from the cache by that id. Both paths need AmbienceRepository.instance to be set.
 */
package app.ui.holder

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import app.data.AmbienceRepository
import app.data.SceneData
import com.brirotix.app.R
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.FavoriteButton

class AmbienceHolder(root: ViewGroup, descriptor: String?): BaseViewHolder(root, R.layout.item_ambience) {

    @JvmField var ambienceId = 0
    private val titleText: TextView = itemView.findViewById(R.id.miniatureAmbienceTitle)
    @JvmField val image: AmbienceImage = itemView.findViewById(R.id.miniatureAmbienceImage)
    private val favoriteButton: FavoriteButton = itemView.findViewById(R.id.favoriteButton)

    init {
        // Only the "sleep" descriptor turns the title white; any other value, including null,
        // keeps the layout's color.
        if (descriptor == "sleep")
            titleText.setTextColor(Color.WHITE)
        favoriteButton.setOnClickListener(FavoriteToggleClickListener(this, itemView))
        itemView.setOnClickListener(TrackPlayClickListener(this, itemView))
    }
    
    override fun refresh() {
        val repo = AmbienceRepository.instance!!
        repo.scenesById[ambienceId]?.let { showAmbience(it) }
        // Opacity is restored even when the id is not in the cache.
        image.alpha = 1f
    }
    
    fun bindAmbience(ambience: SceneData?) {
        var sceneData: SceneData?
        
        if (ambience == null) {
            image.setImage(null, null)
            titleText.text = ""
            favoriteButton.setFavorite(false, false)
            return
        }
        else {
            // Check if data is already present
            val repo = AmbienceRepository.instance!!
            // The cached flagged value overrides the incoming one, so a favorite state already in
            // the cache is kept when the row is rebound.
            repo.scenesById[ambience.sceneId]?.let { ambience.flagged = it.flagged }
            sceneData = ambience
            // A cached entry is shown in place of an incoming scene without stats. Otherwise the
            // incoming scene is stored in the cache. For example, if sceneId 7 is cached and the
            // incoming copy has hasStats false, the cached object is shown.
            if (repo.scenesById.containsKey(ambience.sceneId) && !ambience.hasStats) {
                sceneData = repo.scenesById[ambience.sceneId]
            } else {
                repo.scenesById[ambience.sceneId] = ambience
            }

            this.ambienceId = sceneData!!.sceneId
            showAmbience(sceneData)
        }
    }

    fun showAmbience(ambience: SceneData) {
        image.setImage(ambience.iconMobile, ambience.iconFull)
        titleText.text = ambience.title
        favoriteButton.setFavorite(ambience.flagged, true)
    }
}
