/*
 * Shows one mood's list screen, chosen by the mood string. That string picks the layout and sets
 * the status bar color and the shared AppState player style and theme name. moodList is found in
 * onViewCreated and stays null until then, so before the view exists a refresh or a
 * registerCurrentFragment call does nothing. Pull-to-refresh calls reset(true) on the list's
 * MoodListAdapter. Becoming current again checks a "latest" list against the AmbienceRepository
 * cache.
 */
package app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppState
import app.core.Utils
import app.data.AmbienceRepository
import app.ui.adapter.MoodListAdapter
import com.brirotix.app.R
import com.brirotix.app.ui.list.MoodList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoodFragment(private val mood: String, parent: BaseFragment?) : BaseFragment(parent),
    SwipeRefreshLayout.OnRefreshListener {

    var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Its adapter is always cast to MoodListAdapter, so a list with another adapter type throws
     * there.
     */
    private var moodList: MoodList? = null

    val handler = Handler(Looper.getMainLooper())

    override fun registerCurrentFragment(fragment: Fragment) {
        super.registerCurrentFragment(fragment)

        moodList?.let {
            val adapter: MoodListAdapter = it.adapter as MoodListAdapter
            // Only adapters whose query is "latest" are checked against the cache.
            if (adapter.query == "latest") {
                // If the cache holds 12 items for this type and the adapter shows 10, the list is
                // reset with false; if both are 10, updateIfNeeded runs instead.
                if (AmbienceRepository.countCached(adapter.type, "latest") != adapter.moods.size) {
                    Log.d(null, "Different size for ${adapter.type}: ${AmbienceRepository.countCached(adapter.type, "latest")} - ${adapter.moods.size}")
                    adapter.reset(false)
                }
                else {
                    CoroutineScope(Dispatchers.Main).launch { adapter.updateIfNeeded() }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Any mood not listed, "adventure" included, gets the adventure layout.
        return inflater.inflate(when (mood) {
            "sleep" -> R.layout.fragment_mood_sleep
            "meditate" -> R.layout.fragment_mood_meditate
            "focus" -> R.layout.fragment_mood_focus
            "chill" -> R.layout.fragment_mood_chill
            else -> R.layout.fragment_mood_adventure
        }, container, false)
    }

    /**
     * Sets a white status bar with the standard player style and white theme, whatever the mood.
     */
    override fun onTransitionPrepared() {
        view?.let {
            Utils.setStatusBarColor(Color.WHITE, true, it, 100)
        }

        AppState.playerStyle.value = "standard"
        AppState.themeName.value = "white"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the layout has no swipeContainer, swipeRefresh stays null and the calls on it below
        // do nothing.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.let {
            swipeRefresh = it
            it.setOnRefreshListener(this)
            // The refresh indicator moves from 80 dp to 200 dp from the top, converted to pixels.
            it.setProgressViewOffset(false, Utils.dpToPxRounded(80), Utils.dpToPxRounded(200))
        }
        moodList = requireView().findViewById(R.id.list)

        // "meditate" and any unknown mood take the else branch. Only "sleep" also colors the
        // refresh indicator.
        when (mood) {
            "sleep" -> {
                Utils.setStatusBarColor(-0xf5f99d, false, view, 100)
                AppState.playerStyle.value = "blue"
                AppState.themeName.value = "blue"
                swipeRefresh?.setProgressBackgroundColorSchemeColor(-0xf5f99d)
                swipeRefresh?.setColorSchemeColors(-0x222201)
            }
            "adventure", "chill" -> {
                Utils.setStatusBarColor(-0x75669, false, view, 100)
                AppState.playerStyle.value = "standard"
                AppState.themeName.value = "white"
            }
            "focus" -> {
                Utils.setStatusBarColor(-0x95db62, false, view, 100)
                AppState.playerStyle.value = "white"
                AppState.themeName.value = "purple"
            }
            else -> {
                Utils.setStatusBarColor(-0x73c9d, false, view, 100)
                AppState.playerStyle.value = "white"
                AppState.themeName.value = "yellow"
            }
        }

        // SwipeRefreshRunnable runs on the main thread 50 ms later, after onViewCreated has
        // returned.
        handler.postDelayed(SwipeRefreshRunnable(this), 50)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onRefresh() {
        moodList?.let {
            val adapter: MoodListAdapter = it.adapter as MoodListAdapter
            // Passes true here, where a cache mismatch in registerCurrentFragment passes false.
            adapter.reset(true)
        }
    }

}
