/*
 * Drives a five-category vote panel inside a scene view, with an icon, a label and an optional
 * percentage text for each category. These are held in parallel arrays. Click listeners are
 * attached once in init. updateState reads the current ambience's votes and voted arrays and
 * redraws percentages, fonts and icon backgrounds. It indexes the view arrays with positions from
 * votes and voted, so those arrays must follow the same order and hold at most five entries.
 */
package app.ui.holder

import android.graphics.Typeface
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.data.SceneData
import com.brirotix.app.R

/**
 * Handler for the vote's views
 */
class AmbienceVoteView(ambienceView: ConstraintLayout) {

    var ambience: SceneData? = null
    val root: ConstraintLayout = ambienceView // Used to get the context

    private val chillVoteIcon: ImageView = ambienceView.findViewById(R.id.chillVoteButton)
    private val focusVoteIcon: ImageView = ambienceView.findViewById(R.id.focusVoteButton)
    private val meditateVoteIcon: ImageView = ambienceView.findViewById(R.id.meditateVoteButton)
    private val sleepVoteIcon: ImageView = ambienceView.findViewById(R.id.sleepVoteButton)
    private val adventureVoteIcon: ImageView = ambienceView.findViewById(R.id.adventureVoteButton)
    /**
     * The order is chill, sleep, focus, meditate, adventure, which differs from the field order
     * above. Index n of votes and voted addresses this order.
     */
    private val voteIcons = arrayOf(chillVoteIcon, sleepVoteIcon, focusVoteIcon, meditateVoteIcon, adventureVoteIcon)
    private val chillVoteLabel: TextView = ambienceView.findViewById(R.id.chillVoteText)
    private val focusVoteLabel: TextView = ambienceView.findViewById(R.id.focusVoteText)
    private val meditateVoteLabel: TextView = ambienceView.findViewById(R.id.meditateVoteText)
    private val sleepVoteLabel: TextView = ambienceView.findViewById(R.id.sleepVoteText)
    private val adventureVoteLabel: TextView = ambienceView.findViewById(R.id.adventureVoteText)
    private val voteLabels = arrayOf(chillVoteLabel, sleepVoteLabel, focusVoteLabel, meditateVoteLabel, adventureVoteLabel)
    /**
     * Percent views may be absent from the layout, so they are typed nullable and every later
     * access uses safe calls.
     */
    private val chillVotePercent: TextView? = ambienceView.findViewById(R.id.chillVotePercent)
    private val focusVotePercent: TextView? = ambienceView.findViewById(R.id.focusVotePercent)
    private val meditateVotePercent: TextView? = ambienceView.findViewById(R.id.meditateVotePercent)
    private val sleepVotePercent: TextView? = ambienceView.findViewById(R.id.sleepVotePercent)
    private val adventureVotePercent: TextView? = ambienceView.findViewById(R.id.adventureVotePercent)
    private val votePercents = arrayOf(chillVotePercent, sleepVotePercent, focusVotePercent, meditateVotePercent, adventureVotePercent)

    /**
     * Percentages start invisible, and updateState fades them in only after a vote exists.
     */
    init {
        // Hide percentage labels
        chillVotePercent?.alpha = 0f
        focusVotePercent?.alpha = 0f
        meditateVotePercent?.alpha = 0f
        sleepVotePercent?.alpha = 0f
        adventureVotePercent?.alpha = 0f
        
        // On icon click
        chillVoteIcon.setOnClickListener(ChillVoteClickListener(this))
        focusVoteIcon.setOnClickListener(FocusVoteClickListener(this))
        sleepVoteIcon.setOnClickListener(SleepVoteClickListener(this))
        meditateVoteIcon.setOnClickListener(MeditateVoteClickListener(this))
        adventureVoteIcon.setOnClickListener(AdventureVoteClickListener(this))
        
    }

    fun updateState() {
        Log.d(null, "Updating state")
        if (null==ambience)
            return


        // Update positions
        val votes = ambience!!.votes
        // reduce throws on an empty votes array, so a scene must carry at least one count.
        val countTotal = votes.reduce { acc, i -> acc+i }
        Log.d(null, "CountTotal = $countTotal")

        // If no vote, display labels only
        if (countTotal<=0 || ambience!!.voted.none { it }) {
            for (i in votes.indices)
                votePercents[i]?.animate()?.alpha(0f)?.setDuration(150)?.start()
        }
        // If voted, display percentages
        else {
            for (i in votes.indices) {
                votePercents[i]?.animate()?.alpha(1f)?.setDuration(150)?.start()
                // Integer division truncates, so shares can sum to less than 100. For votes 3, 1,
                // 0, 0, 0 the total is 4 and the texts read 75%, 25%, 0%, 0%, 0%.
                votePercents[i]?.text = "${(votes[i] * 100) / countTotal}%"
            }
        }

        // Update votes icons
        for (n in ambience!!.voted.indices) {
            // A voted category gets the bold font on its label and percent, plus the active icon
            // background. An unvoted one gets the medium font and the plain background.
            val voted = ambience!!.voted[n]
            val typeface: Typeface?
            if (voted)
                typeface = ResourcesCompat.getFont(root.context, R.font.raleway_bold)
            else
                typeface = ResourcesCompat.getFont(root.context, R.font.raleway_medium)
            
            voteLabels[n].typeface = typeface
            votePercents[n]?.typeface = typeface
            voteIcons[n].setBackgroundResource(if (voted) R.drawable.bg_vote_button_active else R.drawable.bg_vote_button)
        }
    }
}
