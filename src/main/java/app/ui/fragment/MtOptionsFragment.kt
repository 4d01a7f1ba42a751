/*
 * Edits the parameters of one ambience track's master track in a sheet. Edits go to editTrack,
 * which is built from originTrack, and originTrack is the base that onTransitionPrepared compares
 * against. Slider callbacks store stepped values in editTrack and push live edits while the master
 * plays. saveEdits hands the whole parameter list to a free master player slot and toggles the
 * track. On view creation the list is loaded with suppressUpdates set, alternatives come from the
 * first category that holds the track, and master-track state is observed.
 */
package app.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.audio.AmbiencePlayer
import app.audio.MasterTrack
import app.data.AmbienceTrackState
import app.data.MtCategoryRepository
import com.brirotix.app.R
import com.brirotix.app.ui.component.PlayPauseButton
import com.brirotix.app.ui.list.MtOptionsList
import kotlin.math.round

class MtOptionsFragment(
    val originTrack: AmbienceTrackState,
    fragment: BaseFragment
) : ScrollTrackingSheet(fragment) {

    var editTrack = AmbienceTrackState(originTrack)

    var list: MtOptionsList? = null

    var isAmbienceDucked = false

    /**
     * While true, sendParamEdit sends nothing; onViewCreated sets it while the list is being
     * filled.
     */
    var suppressUpdates = false

    var playButtons = emptyArray<PlayPauseButton>()

    var deleteRequested = false

    override fun onTransitionPrepared() {
        MasterTrack.stopPlayer()
        AmbiencePlayer.primary?.unduck()
        // The original volume is put back on the ambience player only when the master track was
        // not swapped.
        if (editTrack.master == originTrack.master) {
            AmbiencePlayer.setTrackVolume(
                -999,
                originTrack.trackId,
                originTrack.volume,
                1f
            )
        }
    }

    override fun enableNavigation() {
        super.enableNavigation()
        val view = requireView()
        view.findViewById<View>(R.id.doneButton)?.setOnClickListener(ChildClick(this))
        view.findViewById<View>(R.id.deleteButton)?.setOnClickListener(DeleteTrackClick(this))
        view.findViewById<View>(R.id.stickyDeleteButton)?.setOnClickListener(StickyDeleteTrackClick(this))
        playButtons = arrayOf(
            view.findViewById<PlayPauseButton>(R.id.playButton),
            view.findViewById<PlayPauseButton>(R.id.stickyPlayButton)
        )
        playButtons.forEach { it.setObject(-1) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mt_options, container, false)
    }

    fun sendParamEdit(paramName: String, value: Float) {
        // Repetition is never edited live; saveEdits also sends it as 0.
        if (paramName == "Repetition") return
        // With no master, the state of id 0 is checked. Live edits go out only when MasterTrack
        // reports "Playing" and no setup is in progress.
        if (MasterTrack.playStateOf(editTrack.master?.trackId ?: 0) != "Playing" || suppressUpdates) return
        val song = editTrack.master ?: return
        val id = song.trackId
        MasterTrack.primary!!.editParameters(
            id,
            """[{"title":"$paramName", "value":$value}]""",
            id
        )
    }

    fun updateParamFloat(paramName: String, value: Float) {
        // Titles match case-insensitively here but exactly in updateParamInt.
        val index = editTrack.params.indexOfFirst { it.title.equals(paramName, ignoreCase = true) }
        if (index in editTrack.paramValues.indices && index in editTrack.params.indices) {
            val param = editTrack.params[index]
            val step = param.step.toDouble()
            // value is a 0..1 fraction mapped onto the range and snapped to step. For example,
            // 0.25 with min 0, max 10 and step 1 gives 2.5, and round (half to even) makes it 2.0.
            val rawValue = (value * (param.maxValue.toDouble() - param.minValue) + param.minValue)
            val roundedStep = round(rawValue / step) * step
            editTrack.paramValues[index] = roundedStep.toFloat()
        }
        // The value sent is read back from editTrack by name, not taken from the raw fraction.
        sendParamEdit(paramName, editTrack.getParamValue(paramName).toFloat())
    }

    fun updateParamInt(paramName: String, value: Int) {
        val index = editTrack.params.indexOfFirst { it.title == paramName }
        // An unknown name leaves paramValues unchanged, but the value is still sent.
        if (index >= 0) {
            editTrack.paramValues[index] = value.toFloat()
        }
        sendParamEdit(paramName, value.toFloat())
    }

    fun saveEdits() {
        // Nothing happens unless the secondary player is idle.
        if (!MasterTrack.isSecondaryIdle()) return
        val track = editTrack.master ?: return
        val params = editTrack.params
        val values = editTrack.paramValues
        // Values are joined in parameter order with Repetition forced to 0, so values 3.5 and 2.0
        // with Repetition second give "[3.5,0.0]".
        val paramString = params.mapIndexed { index, param ->
            if (param.title == "Repetition") 0f else values[index]
        }.joinToString(",", "[", "]")
        val id = track.trackId
        // The pending list goes to the first slot that is neither active nor started, primary
        // first. If both are busy, it returns without toggling.
        if (!MasterTrack.primary!!.active && !MasterTrack.primary!!.started) {
            MasterTrack.primary!!.pendingParams = paramString
        } else if (!MasterTrack.secondary!!.active && !MasterTrack.secondary!!.started) {
            MasterTrack.secondary!!.pendingParams = paramString
        } else {
            return
        }
        // The timer starts only when toggle returns true.
        if (MasterTrack.primary!!.toggle(id)) {
            MasterTrack.startTimer()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(R.id.list)
        // Set before setTrack so that callbacks fired while the list fills send no live edits;
        // saveEdits does not check this flag.
        suppressUpdates = true
        list?.setTrack(editTrack)
        view.findViewById<TextView>(R.id.stickyTitle).text =
            editTrack.title ?: view.context.getString(R.string.track_options)
        val track = editTrack.master
        if (track != null) {
            val repository = MtCategoryRepository.instance!!
            val trackId = track.trackId
            Log.d(null, "Looking for mtId $trackId")
            // Use the first category that lists this track, or 0 when none does
            var configId = 0
            for (category in repository.categories) {
                Log.d(null, category.trackIds.joinToString())
                if (trackId in category.trackIds) {
                    configId = category.id
                    break
                }
            }
            // When no category lists the track, subcategories of id 0 are requested.
            MtCategoryRepository.getSubcategories(configId)
                .observe(viewLifecycleOwner, AlternativesObserver(this))
        }
        MasterTrack.trackState.observe(viewLifecycleOwner, MtOptionsStateObserver(this))
        // When the ambience is already playing, the current parameters are applied at once.
        if (AmbiencePlayer.getCurrentPlayState() == "Playing") {
            saveEdits()
        }
        suppressUpdates = false
        super.onViewCreated(view, savedInstanceState)
    }
}
