/*
 * Wires five mood buttons to their own click-listener classes, each given this holder. selectMood
 * hands a mood string to the NavigationFragment that hosts this row's view.
 */
package app.ui.holder

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager

import app.ui.fragment.NavigationFragment

import com.brirotix.app.R

class MoodChoiceHolder(root: ViewGroup) : BaseViewHolder(root, R.layout.item_home_mood_choice) {

    init {
        itemView.findViewById<View>(R.id.chillButton).setOnClickListener(ChillFilterClickListener(this))
        itemView.findViewById<View>(R.id.focusButton).setOnClickListener(FocusFilterClickListener(this))
        itemView.findViewById<View>(R.id.sleepButton).setOnClickListener(SleepFilterClickListener(this))
        itemView.findViewById<View>(R.id.meditateButton).setOnClickListener(MeditateFilterClickListener(this))
        itemView.findViewById<View>(R.id.adventureButton).setOnClickListener(AdventureFilterClickListener(this))
    }

    fun selectMood(mood: String) {
        try {
            // findFragment throws when the view is not inside a fragment, for example after
            // detaching. The catch below then makes the tap do nothing.
            val navigationFragment = FragmentManager.findFragment<NavigationFragment>(itemView)
            navigationFragment.openMoodScreen(mood)
        } catch (ignored: Exception) {
        }
    }
}
