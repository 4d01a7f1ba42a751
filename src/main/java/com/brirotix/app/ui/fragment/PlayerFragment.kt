/*
 * Hosts the floating player bar and keeps it in step with shared app state. onViewCreated
 * publishes this fragment as the companion instance and enables navigation. It then finds the
 * floating player and wires observers for navigation visibility, playback state, player style and
 * player visibility, plus a click listener, each built around this fragment. updatePlayerPosition
 * slides the bar vertically from navigation and playback state, and updateAmbience opens the scene
 * matching the current player id.
 */
package com.brirotix.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.fragment.app.Fragment
import app.core.AppState
import app.data.AmbienceRepository
import app.ui.fragment.NavigationFragment
import app.ui.fragment.PlayerDisplayObserver
import app.ui.fragment.PlayerFragmentClickListener
import app.ui.fragment.PlayerFragmentObserver
import app.ui.fragment.PlayerRefreshObserver
import app.ui.fragment.PlayerStyleObserver
import app.audio.AmbiencePlayer
import com.brirotix.app.R
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.FloatingPlayer
import com.brirotix.app.ui.component.BrirotixNavigation

class PlayerFragment : NavigationFragment(null) {
    var floatingPlayer: FloatingPlayer? = null

    /**
     * Each time a fragment becomes current, the activity's ambience image is made fully opaque;
     * the result goes into a non-null type, so a missing view throws.
     */
    override fun registerCurrentFragment(fragment: Fragment) {
        super.registerCurrentFragment(fragment)
        val ambienceImage: AmbienceImage = requireActivity().findViewById(R.id.playerAmbienceImage)
        ambienceImage.alpha = 1f
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    fun updatePlayerPosition() {
        // In dp. Navigation shown and playing gives 0 + 0 = 0. Navigation hidden with nothing playing gives 48
        // + 80 = 128, which is 256 px at density 2.0. A null playerVisible adds nothing; only false does.
        val d: Float = (if (AppState.navigationVisible.value == true) 0 else 48).toFloat()
        // Pushes the player further down while nothing is playing or playerVisible is false
        val y = d + if (AmbiencePlayer.getCurrentPlayerId() <= 0 || AppState.playerVisible.value == false) {80f} else {0f}
        // Without a floating player the move is skipped; otherwise a 150 ms eased animation runs
        // to the offset, converted from dp to pixels.
        val props = floatingPlayer?.animate()
        props?.let {
            it.setDuration(150)
            it.interpolator = AccelerateDecelerateInterpolator()
            it.translationY(y * resources.displayMetrics.density)
            it.start()
        }
    }

    fun updateAmbience() {
        // If no scene is stored under the current id nothing opens; the !! throws if
        // AmbienceRepository has no instance.
        val currentAmbienceId = AmbiencePlayer.getCurrentPlayerId()
        AmbienceRepository.instance!!.scenesById[currentAmbienceId]?.let {
            BrirotixNavigation.fragment?.openAmbience(it.sceneId, requireActivity().findViewById(R.id.playerAmbienceImage))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The companion keeps this fragment once its view exists, so other code can reach it
        // through PlayerFragment.instance.
        instance = this
        navigationDisabled = false
        floatingPlayer = view.findViewById(R.id.floatingPlayer)

        AppState.navigationVisible.observe(viewLifecycleOwner, PlayerFragmentObserver(this))
        AmbiencePlayer.playbackState.observe(viewLifecycleOwner, PlayerDisplayObserver(this))
        floatingPlayer?.setOnClickListener(PlayerFragmentClickListener(this))
        AppState.playerStyle.observe(viewLifecycleOwner, PlayerStyleObserver(this))
        AppState.playerVisible.observe(viewLifecycleOwner, PlayerRefreshObserver(this))
    }

    companion object {
        var instance: PlayerFragment? = null
    }
}
