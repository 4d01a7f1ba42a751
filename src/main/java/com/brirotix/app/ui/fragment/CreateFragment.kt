/*
 * Runs the screen for creating or editing an ambience scene, keeping every change in
 * `editedAmbience` and keeping `originalAmbience` only for comparison. `onViewCreated` picks one
 * of three starting points: the scene in `pendingAmbience`, a draft stored under the
 * "editedAmbience" preference (after a `RestoreQuestionFragment` answers), or an empty `Scene`.
 * `bindEditor` then wires the views to that scene. Child screens report back through
 * `registerCurrentFragment`, which changes the scene, forwards track changes to the running
 * playback session and writes the draft JSON back to preferences. The `ended` flag marks unsaved
 * edits, and `onPause` writes the draft only when it is set. Saving goes through `saveEdits` and
 * then `sendSaveRequest`, or `onSaveFailed`, and both clear `graphicsReady`, `saveRequested` and
 * `sceneId` together.
 */
package com.brirotix.app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.palette.graphics.Palette
import com.brirotix.app.R
import com.brirotix.app.audio.NativeSynthesizer
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.component.PlayPauseButton
import com.brirotix.app.ui.main.TrackList
import app.core.AppState
import app.core.DominantColorListener
import app.core.Utils
import app.audio.AmbiencePlayer
import app.audio.GenericPlayer
import app.audio.MasterTrack
import app.audio.RemoveTrackLogger
import app.audio.ResultForwarder
import app.audio.SetTrackCallback
import app.data.Api
import app.data.AmbienceRepository
import app.data.AmbienceTrack
import app.data.AmbienceTrackState
import app.data.AppPreferences
import app.data.IconCreator
import app.data.ImageManager
import app.data.MtCategoryRepository
import app.data.Scene
import app.data.SceneData
import app.ui.adapter.TrackListAdapter
import app.ui.fragment.AddTracksObserver
import app.ui.fragment.CategoriesFragment
import app.ui.fragment.ClearAmbienceClick
import app.ui.fragment.CreateDismissClickListener
import app.ui.fragment.CreateFragmentActionListener
import app.ui.fragment.CreateFragmentClickListener
import app.ui.fragment.CreateFragmentClickListener2
import app.ui.fragment.CreateFragmentObserver
import app.ui.fragment.CreateFragmentOpenListener
import app.ui.fragment.CreateMenuClick
import app.ui.fragment.CreateNextClickListener
import app.ui.fragment.CreateSaveClickListener
import app.ui.fragment.DismissCreateClick
import app.ui.fragment.EnableObserver
import app.ui.fragment.HeightAnimatorListener
import app.ui.fragment.HeightAnimatorListener2
import app.ui.fragment.ImageSearchFragment
import app.ui.fragment.AddSoundClickListener
import app.ui.fragment.MtOptionsFragment
import app.ui.fragment.NavigationFragment
import app.ui.fragment.PendingEditObserver
import app.ui.fragment.RestoreQuestionFragment
import app.ui.fragment.CreateSubmitClickListener
import app.ui.fragment.ExitCreateClick
import app.ui.fragment.saveAmbienceDelayCoroutine
import app.ui.fragment.saveAmbienceStepTwoContinuation
import app.ui.fragment.TintAndTextColorUpdater
import app.ui.fragment.ViewsVisibilityObserver
import app.ui.imageload.NoopBitmapCallback
import app.ui.holder.AmbienceVoteView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The optional parent is passed straight to `NavigationFragment`. Child screens opened with
 * `openFragment` are handled in `registerCurrentFragment`, which branches on the type of the
 * fragment it receives.
 */
class CreateFragment(parentFragment: NavigationFragment? = null) : NavigationFragment(parentFragment) {

    /**
     * The working scene that every editor writes to. It is null until `onViewCreated` or the
     * restore answer sets it, and it becomes null again after a successful save.
     */
    var editedAmbience: Scene? = null
    /**
     * Set only on the edit path from `pendingAmbience`. `sendSaveRequest` compares title and
     * description against it, and its `moderationStatus` picks the submit label and the review
     * call. For new or restored scenes it is null, so no title or description changes are sent.
     */
    var originalAmbience : SceneData? = null
    var playerBackground : ImageView? = null
    var playPauseButton : PlayPauseButton? = null
    /**
     * Found by scanning the scroll panel's children in `onViewCreated`; if none is a `TrackList`,
     * every `trackList?` call does nothing.
     */
    var trackList : TrackList? = null
    var addSoundButton : TextView? = null
    /**
     * Created in `bindEditor` and kept so that `onModeChanged` can refresh the vote display.
     */
    var voteView : AmbienceVoteView? = null
    /**
     * graphicsReady, saveRequested and sceneId are always reset together, after a save succeeds
     * and after it fails. A sceneId of -1 means there is nothing to save, and saveEdits and
     * sendSaveRequest then return at once.
     */
    var graphicsReady : Boolean = false
    var saveRequested : Boolean = false
    var sceneId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any ambience already playing is stopped before the editor sets up its own preview
        // player.
        AmbiencePlayer.stopPlayer()

        // While this screen is shown, the player style is forced to "standard" and the theme to
        // "white".
        AppState.playerStyle.value = "standard"
        AppState.themeName.value = "white"

        val scrollArea = view.findViewById<ScrollView>(R.id.scrollArea)
        val scrollablePanel = scrollArea.getChildAt(0) as ViewGroup

        // Only direct children of the scroll area's first child are checked, and the last
        // `TrackList` found wins.
        for (i in 0 until scrollablePanel.childCount) {
            val view = scrollablePanel.getChildAt(i)
            if (view is TrackList)
                trackList = view
        }

        addSoundButton = view.findViewById(R.id.addSoundButton)
        addSoundButton?.setOnClickListener(AddSoundClickListener(this))
        addSoundButton?.visibility = View.INVISIBLE

        MtCategoryRepository.categoriesLiveData.observe(viewLifecycleOwner, ViewsVisibilityObserver(this))

        view.findViewById<View>(R.id.editPhoto).setOnClickListener(CreateFragmentOpenListener(this))

        playPauseButton = scrollablePanel.findViewById(R.id.editScenePlayPause)
        // The same -1 is the first argument to `AmbiencePlayer.setTrackVolume` in `bindEditor`.
        playPauseButton?.setObject(-1)

        AmbiencePlayer.playbackState.observe(viewLifecycleOwner, CreateFragmentObserver(this))
        playerBackground = scrollablePanel.findViewById(R.id.playerBG)
        // The preview player stays hidden here; `bindEditor` shows it only when the scene already
        // has tracks.
        setPlayerVisible(false)

        // Launched and not awaited, so the rest of the setup continues at once.
        CoroutineScope(Dispatchers.Main).launch {
            Utils.setStatusBarColor(Color.WHITE, true, view, 100)
        }

        view.findViewById<View>(R.id.menuButton).setOnClickListener(CreateMenuClick(this))

        // With a pending scene the editor is bound immediately. With a stored draft it waits for
        // the restore answer, which calls `bindEditor` from `registerCurrentFragment`. Otherwise a
        // new empty `Scene` is bound.
        val m = pendingAmbience
        if (m != null) {
            val et2 = requireView().findViewById<TextView>(R.id.buttonCancel)
            if (et2 != null) {
                et2.visibility = View.VISIBLE
                et2.setOnClickListener(ClearAmbienceClick(this))
            }

            // Edits go to a new `Scene` filled by `copyFrom`, so `originalAmbience` keeps the
            // values that `sendSaveRequest` compares against.
            originalAmbience = pendingAmbience
            val ed = Scene()
            ed.copyFrom(m)
            val imageUrl = ed.graphics.resolveUrl()
            editedAmbience = ed
            if (imageUrl != null && !imageUrl.isBlank()) {
                val imageView = requireView().findViewById<AmbienceImage>(R.id.ambienceImage)
                // The image is cleared first with the no-op callback and the wait text is shown.
                // The load callback then tints the cancel button, swaps the selector background
                // and hides the wait text.
                imageView.setImage(null, null, NoopBitmapCallback.instance)
                requireView().findViewById<View>(R.id.pleaseWaitText).visibility = View.VISIBLE
                imageView.setImage(imageUrl, imageUrl) { bitmap ->
                    applyBackgroundBitmap(this, bitmap)
                    requireView().findViewById<View>(R.id.publicPrivateSelector)
                        .setBackgroundResource(R.drawable.bg_rectangle_white_round_transp2)
                    requireView().findViewById<View>(R.id.pleaseWaitText).visibility = View.GONE
                }
            }

            bindEditor()
        } else {
            // The cancel button only appears when an existing scene is being edited.
            requireView().findViewById<TextView>(R.id.buttonCancel)?.visibility = View.GONE
            val pref = AppPreferences.instance!!.preferences
            val editedAmbienceJson = pref.getString("editedAmbience", null)
            if (editedAmbienceJson != null) {
                if (!navigationDisabled)
                    openFragment(RestoreQuestionFragment(this), 2)
            } else {
                editedAmbience = Scene()
                bindEditor()
            }
        }
        // The pending scene is consumed once. If the view is created again, it takes the draft or
        // new-scene path instead.
        pendingAmbience = null
    }

    /**
     * The base class registers the fragment first and the navigation bar is shown again. Only the
     * image, options and restore branches write the draft to preferences; the categories branch
     * does not.
     */
    override fun registerCurrentFragment(fragment: Fragment) {
        super.registerCurrentFragment(fragment)
        AppState.navigationVisible.value = true

        // Nothing changes unless the categories screen asks for a reload and at least one category
        // is counted.
        if (fragment is CategoriesFragment) {
            if (fragment.needsReload) {
                val count = MtCategoryRepository.categoryCountLiveData.value ?: 0
                if (count > 0) {
                    setPlayerVisible(false)

                    // The track count is taken before placeholders are appended, so
                    // AddTracksObserver can tell where the new slots start. With 3 existing tracks
                    // and 2 categories the array grows to 5, and slots 3 and 4 start as
                    // AmbienceTrack.DEFAULT.
                    val editedCount = editedAmbience?.trackCount ?: 0
                    editedAmbience?.let { e ->
                        var newTracks = Array<AmbienceTrack>(MtCategoryRepository.categoryCountLiveData.value ?: 0) { AmbienceTrack.DEFAULT!! }
                        val oldTracks = e.tracks
                        if (oldTracks != null)
                            // The spread order keeps the existing tracks first and the
                            // placeholders after them.
                            newTracks = arrayOf(*oldTracks, *newTracks)
                        e.tracks = newTracks
                        e.trackCount = newTracks.size
                    }

                    // The track list is refreshed after the array and `trackCount` are replaced,
                    // so it sees the grown array.
                    trackList?.notifyTracksChanged()

                    val repository = MtCategoryRepository.instance!!
                    // The array has repository.loadCount slots. Only enabled categories with a
                    // non-zero parentId are written, packed from index 0, and the slots
                    // left over stay 0.
                    val loadedCategoryIds = Array(repository.loadCount) { 0 }
                    var subcategoryIndex = 0
                    for (c in repository.categories)
                        if (c.enabled && c.parentId != 0)
                            loadedCategoryIds[subcategoryIndex++] = c.id

                    // Every slot gets an observer, including the zero-filled ones. Each observer
                    // receives `editedCount` and the slot's index.
                    for ((index, categoryId) in loadedCategoryIds.withIndex())
                        MtCategoryRepository.getSubcategories(categoryId).observe(viewLifecycleOwner,
                            AddTracksObserver(this, editedCount, index)
                        )

                    trackList?.run {
                        setCursorsVisible(true)
                    }
                    // Tracks now exist, so the button label switches to the "add more" text.
                    addSoundButton?.let { button ->
                        button.setText(R.string.add_more_sounds)
                    }
                }
            }
        } else if (fragment is ImageSearchFragment) {
            // A null result means no image was chosen; the draft is still written below.
            val result = fragment.selectedImage.value
            if (result != null) {
                val imageView = requireView().findViewById<AmbienceImage>(R.id.ambienceImage)
                imageView.setImage(null, null, NoopBitmapCallback.instance)
                requireView().findViewById<View>(R.id.pleaseWaitText).visibility = View.VISIBLE
                val address = result.largeUrl
                // The edited graphics are updated inside the load callback, so only once that
                // callback runs.
                imageView.setImage(address, address) { bitmap ->
                    applyBackgroundBitmap(this, bitmap)
                    requireView().findViewById<View>(R.id.publicPrivateSelector)
                        .setBackgroundResource(R.drawable.bg_rectangle_white_round_transp2)
                    requireView().findViewById<View>(R.id.pleaseWaitText).visibility = View.GONE

                    val d = editedAmbience
                    if (d != null) {
                        val url = result.largeUrl
                        val type = result.providerType
                        val id = result.id
                        val graphics = d.graphics
                        // Choosing the same URL again leaves the graphics untouched. A new URL
                        // records its source and id, clears the derived URLs and both states, and
                        // requests the image through `ImageManager` with an `IconCreator` for
                        // these graphics. `readyState` is observed by `PendingEditObserver` from
                        // `bindEditor`.
                        if (url != graphics.overrideUrl) {
                            graphics.overrideUrl = url
                            graphics.imageSource = type
                            graphics.imageId = id
                            graphics.desktopUrl = null
                            graphics.mobileUrl = null
                            graphics.fullUrl = null
                            graphics.vignetteUrl = null
                            graphics.readyState.value = false
                            graphics.loadingState.value = false
                            if (graphics.desktopUrl != null && graphics.mobileUrl != null && graphics.fullUrl != null)
                                graphics.readyState.value = true
                            else
                                ImageManager.instance.getImage(url, IconCreator(graphics))
                        }
                        // The scene is marked as edited even when the URL did not change.
                        d.ended = true
                    }
                }
            }
            // This write runs before the load callback above, so changes made in that callback
            // reach preferences on a later write, such as the one in `onPause`.
            val editedCopy = editedAmbience
            if (editedCopy != null) {
                val data = editedCopy.toJson().toString()
                val e = AppPreferences.instance!!.preferences.edit()
                e.putString("editedAmbience", data)
                // `commit()` writes synchronously on this thread.
                e.commit()
            }
        } else if (fragment is MtOptionsFragment) {
            if (fragment.deleteRequested) {
                val a = fragment.originTrack
                editedAmbience?.let { e ->
                    e.ended = true
                    val oldTracks = e.tracks
                    // `filter` drops every element equal to the removed track, not just the first,
                    // and a null array stays null.
                    val newTracks = oldTracks?.filter { m -> m != a }?.toTypedArray()
                    e.tracks = newTracks
                    e.trackCount = e.tracks?.size ?: 0
                }
                trackList?.notifyTracksChanged()

                // When tracks remain, the live session is told to drop the track; when none
                // remain, playback stops and the player hides. A null `editedAmbience` also takes
                // the first branch, since null != 0.
                if (editedAmbience?.trackCount != 0) {
                    val trackNumber = a.trackId
                    // The same -999 is passed to `editParameters` and `findInstance` further down.
                    val session = AmbiencePlayer.primary!!.findInstance(-999)
                    if (session != null) {
                        val logger = RemoveTrackLogger
                        // Only a started session that is not stopping or stopped is changed;
                        // otherwise the edit lives only in the scene data.
                        if (session.started && session.playState != "Stopped" && session.playState != "Stopping") {
                            // The native track is killed before the removeTrack request is sent,
                            // and the result goes to `RemoveTrackLogger` through
                            // `ResultForwarder`.
                            val url = session.baseUrl + "removeTrack?session=#&track=" + trackNumber
                            // Fails when the synthesizer has not been set up yet
                            GenericPlayer.synth!!
                            NativeSynthesizer.killTrack(session.synthHandle, trackNumber)
                            session.readUrl(url, ResultForwarder(logger))
                        }
                    }
                } else {
                    AmbiencePlayer.stopPlayer()
                    setPlayerVisible(false)
                    addSoundButton?.let { button ->
                        button.setText(R.string.add_first_sounds)
                    }
                }
            } else {
                // If the master track is the same, only parameter values are pushed to the player.
                // If the master changed, the whole track is swapped in the scene and in the
                // session.
                val e = fragment.editTrack
                val master = e.master
                // Two null masters also compare equal and take this branch, but `masterNode1` is
                // then null, `changedValues` stays empty and nothing is applied.
                if (master?.trackId == fragment.originTrack.master?.trackId) {
                    val a = fragment.originTrack
                    val ed = fragment.editTrack
                    var changedValues = mapOf<String, Float>()
                    val masterNode1 = a.master
                    if (masterNode1 != null) {
                        val masterId1 = masterNode1.trackId
                        val masterNode2 = ed.master
                        if (masterNode2 != null) {
                            val masterId2 = masterNode2.trackId
                            if (masterId1 == masterId2) {
                                // Only parameters whose values differ are kept, keyed by title.
                                // With params A, B, C, old values [1, 2, 3] and new values [1, 5,
                                // 3], the result is {"B": 5.0}. The edited track must have at
                                // least as many values as the original has params.
                                changedValues = a.params
                                    .mapIndexed { i, param ->
                                        if (a.paramValues[i] != ed.paramValues[i])
                                            param to ed.paramValues[i]
                                        else
                                            null
                                    }
                                    .filterNotNull()
                                    .associate { it.first.title to it.second }
                            }
                        }
                    }

                    // `applyValues` copies the edit into the original track object, which stays in
                    // the scene's array.
                    if (changedValues.keys.isNotEmpty()) {
                        editedAmbience?.ended = true
                        a.applyValues(ed)
                        // Each entry becomes a JSON object, so {"B": 5.0} is sent as
                        // [{"title":"B","value":5.0}].
                        val safeJson = changedValues.keys.joinToString(",", "[", "]") {
                            "{\"title\":\"$it\",\"value\":${changedValues[it]}}"
                        }
                        AmbiencePlayer.primary!!.editParameters(a.trackId, safeJson, -999)
                    }
                } else {
                    // The replacement inherits the original volume, so the swap keeps the track's
                    // level.
                    fragment.editTrack.volume = fragment.originTrack.volume
                    editedAmbience?.let { e ->
                        e.ended = true
                        e.tracks?.let { t ->
                            val index = t.indexOfFirst { q -> q == fragment.originTrack }
                            t[index] = fragment.editTrack
                        }
                    }
                    trackList?.notifyTracksChanged()

                    val trackTo2 = fragment.originTrack
                    val toReplace = trackTo2.trackId
                    val newTrack = fragment.editTrack
                    // A new track without a master sends `masterId` 0.
                    val masterId = newTrack.master?.trackId ?: 0
                    val newTrackId = newTrack.trackId
                    // The values are joined as a bracketed list, for example [0.5,1.0].
                    val paramValues = newTrack.paramValues.joinToString(",", "[", "]")
                    val volume = fragment.editTrack.volume
                    val session = AmbiencePlayer.primary!!.findInstance(-999)
                    if (session != null) {
                        val logger = RemoveTrackLogger
                        if (session.started && session.playState != "Stopped" && session.playState != "Stopping") {
                            // The same running-session check as for removal applies.
                            // `SetTrackCallback` receives the session, both track ids and the
                            // volume to use once the request answers.
                            session.readUrl(session.baseUrl + "replaceTrack?session=#&trackId=" + newTrackId + "&masterId=" + masterId
                                    + "&time=#&toReplace=" + toReplace + "&paramValues=" + paramValues,
                                SetTrackCallback(session, toReplace, newTrackId, volume, logger))
                        }
                    }
                }
            }

            // The delete and edit paths both persist the draft here, synchronously.
            val editedCopy = editedAmbience
            if (editedCopy != null) {
                val data = editedCopy.toJson().toString()
                AppPreferences.instance!!.preferences.edit(commit = true) {
                    putString("editedAmbience", data)
                }
            }
        } else if (fragment is RestoreQuestionFragment) {
            // A missing JSON value gives an empty `Scene` rather than a failure.
            if (fragment.restoreRequested) {
                val json = AppPreferences.instance!!.preferences.getString("editedAmbience", null)
                val d = if (json == null) Scene() else Scene().also { it.parseJson(JSONObject(json), false) }
                editedAmbience = d
                val thumb = d.graphics?.resolveUrl()
                if (thumb != null && !thumb.isBlank()) {
                    val imageView = requireView().findViewById<AmbienceImage>(R.id.ambienceImage)
                    imageView.setImage(null, null, NoopBitmapCallback.instance)
                    requireView().findViewById<View>(R.id.pleaseWaitText).visibility = View.VISIBLE
                    imageView.setImage(thumb, thumb) { bitmap ->
                        applyBackgroundBitmap(this, bitmap)
                        requireView().findViewById<View>(R.id.pleaseWaitText).visibility = View.GONE
                        requireView().findViewById<View>(R.id.publicPrivateSelector)
                            .setBackgroundResource(R.drawable.bg_rectangle_white_round_transp2)
                    }
                }
            } else {
                AppPreferences.instance!!.preferences.edit(commit = true) {
                    putString("editedAmbience", null)
                }
                editedAmbience = Scene()
            }
            // For the draft path this is the only place the editor gets bound.
            bindEditor()
        }
    }

    /**
     * `GONE` rather than `INVISIBLE`, so the hidden player takes no layout space.
     */
    fun setPlayerVisible(visible: Boolean) {
        playerBackground?.visibility = if (visible) View.VISIBLE else View.GONE
        playPauseButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Both players stop when leaving the screen. The draft is written only when `ended` is set, so
     * an untouched scene leaves the stored value as it was.
     */
    override fun onPause() {
        super.onPause()
        AmbiencePlayer.stopPlayer()
        MasterTrack.stopPlayer()

        val d = editedAmbience
        if (d != null && d.ended) {
            val data = d.toJson().toString()
            AppPreferences.instance!!.preferences.edit(commit = true) {
                putString("editedAmbience", data)
            }
        }
    }

    /**
     * Toggles the vote for one mode: `voted[mode]` flips and `votes[mode]` moves by one. For
     * example, 4 votes and not voted becomes 5 votes and voted. The mode must be a valid index
     * into both arrays.
     */
    override fun onModeChanged(mode: Int) {
        val e = editedAmbience
        if (e != null) {
            e.ended = true
            if (e.voted[mode]) {
                e.voted[mode] = false
                e.votes[mode] = e.votes[mode] - 1
            } else {
                e.voted[mode] = true
                e.votes[mode] = e.votes[mode] + 1

            }
        }
        voteView?.updateState()
    }

    override fun isTransitionEnabled(): Boolean = false


    companion object {
        /**
         * Read once in `onViewCreated` and then cleared; a non-null value selects the edit path
         * and becomes `originalAmbience`.
         */
        var pendingAmbience : SceneData? = null

        /**
         * Does nothing without a scene id or an edited scene. The IO job is launched and not
         * awaited, so it runs alongside the code below. If the graphics are already ready the
         * request goes out now; otherwise saveRequested is set and saveAmbienceDelay runs on the
         * main thread.
         */
        fun saveEdits(fragment: CreateFragment) {
            if (fragment.sceneId == -1)
                return
            val e = fragment.editedAmbience
            if (e == null)
                return
            // The voted keys are read on the calling thread before the IO job starts.
            val states = e.getVotedKeys()
            CoroutineScope(Dispatchers.IO).launch {
                saveAmbienceStepTwoContinuation(
                    states,
                    fragment
                )
            }
            if (fragment.graphicsReady)
                fragment.sendSaveRequest()
            else {
                fragment.saveRequested = true
                CoroutineScope(Dispatchers.Main).launch {
                    saveAmbienceDelayCoroutine(fragment)
                }
            }
        }

        fun applyBackgroundBitmap(
            fragment: CreateFragment,
            displayBitmap: Bitmap?
        ) {
            // If the drawable or the cancel button is missing, nothing changes.
            val contr = AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.bg_button_edit_cancel)
            if (contr != null) {
                val et2 = fragment.requireView().findViewById<TextView>(R.id.buttonCancel)
                if (et2 != null) {
                    // With a bitmap, `Palette` generates colours asynchronously and hands them
                    // through `DominantColorListener` to `TintAndTextColorUpdater`. Without one,
                    // the button gets the untinted drawable and white text.
                    if (displayBitmap != null) {
                        val tintUpdater = TintAndTextColorUpdater(contr, et2)
                        // Colours are taken from the top third of the image
                        Palette.Builder(displayBitmap)
                            .setRegion(0, 0, displayBitmap.width, displayBitmap.height / 3)
                            .generate(DominantColorListener(tintUpdater))
                    } else {
                        contr.colorFilter = null
                        et2.background = contr
                        et2.setTextColor(Color.WHITE)
                    }
                }
            }
        }
    }

    /**
     * Once the fade ends the view becomes `GONE`, so it takes no space and receives no touches.
     */
    class HideOverlayListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
        }
    }

    /**
     * Binds every editor view to `editedAmbience` and does nothing while it is null. The caller
     * must have set it first, as `onViewCreated` and the restore branch do.
     */
    fun bindEditor() {
        editedAmbience?.let { e ->

            if (e.tracks?.isNotEmpty() == true) {
                setPlayerVisible(true)
                addSoundButton?.setText(R.string.add_more_sounds)
            }

            trackList?.let { mainTrackList ->
                mainTrackList.loadAmbience(e, object : TrackListAdapter.TrackListener() {
                    override fun onItemClicked(position: Int, ambienceTrack: AmbienceTrack) {
                        val categories = MtCategoryRepository.categoriesLiveData.value
                        if (categories?.isNotEmpty() == true) {
                            val track = ambienceTrack as AmbienceTrackState
                            if (!navigationDisabled)
                                openFragment(MtOptionsFragment(track, this@CreateFragment), 3)
                        }
                    }

                    // Both volume fields take the new gain, and the player gets it with 0.2f as
                    // the last argument. The scene gain is written only while `moving` is true,
                    // and `ended` is not set here.
                    override fun onVolumeChanged(position: Int, event: AmbienceTrack, gain: Float, moving: Boolean) {
                        event.volume = gain
                        event.originalVolume = gain
                        AmbiencePlayer.setTrackVolume(-1, event.trackId, gain, 0.2f)
                        if (moving)
                            editedAmbience?.setTrackGain(event.trackId, gain, false)
                    }

                }, false)
            }

            trackList?.run {
                setCursorsVisible(true)
            }

            // The vote view is built on the scrollable panel and stored for `onModeChanged`.
            val sp = requireView().findViewById<View>(R.id.scrollablePanel) as ConstraintLayout
            voteView = AmbienceVoteView(sp).also {
                it.ambience = e
                it.updateState()
            }

            requireView().findViewById<EditText>(R.id.editTitle).also { et ->
                et.setText(e.title)
                // A title change clears `vignetteUrl` and `graphicsReady`, so the next `saveEdits`
                // takes the waiting path with `saveRequested` instead of sending at once.
                val wat = object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        e.title = p0.toString()
                        e.ended = true
                        e.graphics.vignetteUrl = null
                        graphicsReady = false
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }
                }
                et.addTextChangedListener(wat)
            }

            requireView().findViewById<EditText>(R.id.editDescription).also { et ->
                et.setText(e.description)
                // A description change only marks the scene as edited; the graphics are untouched.
                val wat = object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        e.description = p0.toString()
                        e.ended = true
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }
                }
                et.addTextChangedListener(wat)
            }

            requireView().findViewById<View>(R.id.publicPrivateSelector).also { selector ->

                selector.setOnClickListener(CreateNextClickListener(this))

                // For these three statuses the public/private choice is hidden. The save button
                // shows the submit label, and `sendSaveRequest` posts a review for the same
                // statuses.
                when (originalAmbience?.moderationStatus) {
                    "valid", "awaitreview", "awaituser" ->
                        selector.visibility = View.GONE
                }
            }

            requireView().findViewById<View>(R.id.textPublic).also { t ->
                val displayMetrics = Utils.appContext?.resources?.displayMetrics
                // Published shows both labels at rest; unpublished shifts them up by 30 dp. At
                // density 2 that is -60 px, and with no display metrics the density falls back to
                // 1, giving -30.
                t.translationY = if (editedAmbience?.isPublished == true) 0f else -(30f * (displayMetrics?.density ?: 1f))
                t.alpha = if (editedAmbience?.isPublished == true) 1f else 0.7f

                t.setOnClickListener(CreateFragmentClickListener2(this))
            }

            requireView().findViewById<View>(R.id.textPrivate).also { t ->
                val displayMetrics = Utils.appContext?.resources?.displayMetrics
                t.translationY = if (editedAmbience?.isPublished == true) 0f else -(30f * (displayMetrics?.density ?: 1f))
                t.alpha = if (editedAmbience?.isPublished == true) 0.7f else 1f

                t.setOnClickListener(DismissCreateClick(this))
            }

            // Both observers are tied to the view lifecycle, so they stop when the view is
            // destroyed.
            e.graphics.let { g ->
                g.readyState.observe(viewLifecycleOwner, PendingEditObserver(this))
                g.loadingState.observe(viewLifecycleOwner, EnableObserver(this))
            }

            requireView().findViewById<TextView>(R.id.saveButton)?.let { saveBtn ->
                when (originalAmbience?.moderationStatus) {
                    "valid", "awaitreview", "awaituser" ->
                        saveBtn.setText(R.string.button_submit)
                }
                saveBtn.setOnClickListener(CreateSaveClickListener(this))
            }
        }
    }

    /**
     * Collapses the selector from 86 to 30 dp and records the choice. It is the counterpart of
     * `setupPrivacyAnimations`, and each of the two rebinds all three click listeners to match the
     * open or closed state.
     */
    fun setPublicState(publish: Boolean) {
        val sp = requireView()
        val selector = sp.findViewById<View>(R.id.publicPrivateSelector)
        val textPublic = sp.findViewById<View>(R.id.textPublic)
        val textPrivate = sp.findViewById<View>(R.id.textPrivate)
        val textPublicArrow = sp.findViewById<View>(R.id.publicArrowDown)

        textPublic.setOnClickListener(CreateFragmentActionListener(this))
        textPrivate.setOnClickListener(ExitCreateClick(this))
        selector.setOnClickListener(CreateSubmitClickListener(this))

        editedAmbience?.isPublished = publish

        ValueAnimator.ofInt(Utils.dpToPxRounded(86), Utils.dpToPxRounded(30)).apply {
            addUpdateListener(HeightAnimatorListener2(selector))
            duration = 150
            start()
        }

        textPublic.alpha = if (publish) 1f else 0.7f
        // The offset reads the value just stored, so it follows `publish`; unpublished moves both
        // labels up by 30 dp.
        textPublic.animate().setDuration(150).translationY(if (editedAmbience?.isPublished == true) 0f else -Utils.dpToPx(30))
        textPrivate.alpha = if (!publish) 1f else 0.7f
        textPrivate.animate().setDuration(150).translationY(if (editedAmbience?.isPublished == true) 0f else -Utils.dpToPx(30))
        textPublicArrow.animate().setDuration(150).alpha(1f)
    }
    /**
     * Expands the selector from 30 to 86 dp. The selector's own click listener is removed, so only
     * the two options react while it is open.
     */
    fun setupPrivacyAnimations() {
        val sp = requireView()
        val selector = sp.findViewById<View>(R.id.publicPrivateSelector)
        val textPublic = sp.findViewById<View>(R.id.textPublic)
        val textPrivate = sp.findViewById<View>(R.id.textPrivate)
        val textPublicArrow = sp.findViewById<View>(R.id.publicArrowDown)

        selector.setOnClickListener(null)
        textPublic.setOnClickListener(CreateFragmentClickListener(this))
        textPrivate.setOnClickListener(CreateDismissClickListener(this))

        ValueAnimator.ofInt(Utils.dpToPxRounded(30), Utils.dpToPxRounded(86)).apply {
            addUpdateListener(HeightAnimatorListener(selector))
            duration = 150
            start()
        }
        // In dp, so that both options fit the 86dp at any density (20 and 40 px at density 2.75)
        textPublic.animate().setDuration(150).translationY(Utils.dpToPx(7))
        textPrivate.animate().setDuration(150).translationY(Utils.dpToPx(15))
        textPublicArrow.animate().setDuration(150).alpha(0f)
    }

    /**
     * Passed to the error dialog, so closing it triggers nothing further.
     */
    object NoOpCallback : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
        }
    }

    /**
     * Builds one JSON object of changes. Title and description are included only when an original
     * exists and differs, with null sent as "". `published` is always included, and `graphics`
     * whenever the scene has them.
     */
    fun sendSaveRequest() {
        if (sceneId == -1)
            return

        val changes = JSONObject()

        originalAmbience?.let { originalAmbience ->
            val originalAmbienceTitle = originalAmbience.title
            val newTitle = editedAmbience?.title
            if (newTitle != originalAmbienceTitle) {
                changes.put("title", newTitle ?: "")
            }

            val originalAmbienceDescription = originalAmbience.description
            val newDescription = editedAmbience?.description
            if (newDescription != originalAmbienceDescription) {
                changes.put("description", newDescription ?: "")
            }
        }

        // A null `isPublished` is sent as false.
        editedAmbience?.isPublished.let {
            changes.put("published", it == true)
        }

        editedAmbience?.graphics?.let {
            changes.put("graphics", it.toJson())
        }

        // The rest runs on IO in order: PATCH, mood refreshes (launched separately and not
        // awaited), review, then clearing state and navigating.
        CoroutineScope(Dispatchers.IO).launch {

            val allChanges = changes.keys().hasNext()
            if (allChanges) {
                val ambienceId = "me/scenes/$sceneId"
                val changeData = changes.toString()
                Api.patchJson(ambienceId, changeData)
            }

            // Only published scenes refresh the "latest" list for each mood the scene voted for.
            if (editedAmbience?.isPublished == true) {
                editedAmbience?.let {
                    for (state in it.getVotedKeys()) {
                        CoroutineScope(Dispatchers.IO).launch {
                            AmbienceRepository.instance!!.fetchMoodList(state, "latest", 1, true)
                        }
                    }
                }
            }

            // For moderated scenes a review is requested and both warning flags are reset, under
            // keys such as "ambience42ModerationWarning1Shown".
            when (originalAmbience?.moderationStatus) {
                "valid", "awaituser", "awaitreview" -> {
                    Api.callPost("me/scenes/" + sceneId + "/review")

                    AppPreferences.instance!!.preferences.edit(commit = true) {
                      putBoolean("ambience" + sceneId + "ModerationWarning1Shown", false)
                    }
                    AppPreferences.instance!!.preferences.edit(commit = true) {
                      putBoolean("ambience" + sceneId + "ModerationWarning2Shown", false)
                    }
                }
            }

            // The three fields are cleared before the draft is removed, so `saveEdits` returns at
            // once until a new `sceneId` is set.
            graphicsReady = false
            saveRequested = false
            sceneId = -1

            editedAmbience = null
            AppPreferences.instance!!.preferences.edit(commit = true) {
                putString("editedAmbience", null)
            }

            // The personal list is updated and navigation reset on IO. The overlay and the move to
            // the profile section run on the main thread because they touch views.
            AmbienceRepository.instance!!.personal.update(false)
            BrirotixNavigation.reset()
            CoroutineScope(Dispatchers.Main).launch {
                hideSavingOverlay()

                BrirotixNavigation.selectSectionRes(R.string.menu_profile, false)
            }
        }
    }

    /**
     * Requires a live view. The overlay fades over 100 ms and `HideOverlayListener` then makes it
     * `GONE`.
     */
    fun hideSavingOverlay() {
        val rv = requireView()
        val overlay = rv.findViewById<View>(R.id.savingOverlay)
        overlay.animate().run {
            setDuration(100)
            alpha(0f)
            setListener(HideOverlayListener(overlay))
        }
    }

    /**
     * Clears the same three fields as a successful save but keeps `editedAmbience` and the stored
     * draft. The message shows whether the graphics or the scene itself failed.
     */
    fun onSaveFailed(graphicsFailed: Boolean) {
        // The save coroutines report failures from IO; view and dialog work runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            hideSavingOverlay()

            graphicsReady = false
            saveRequested = false
            sceneId = -1

            BrirotixNavigation.reset()
            openDialogWithDefaultPadding(if (graphicsFailed) R.string.error_saving_ambience_graphics else R.string.error_saving_ambience, R.string.ok, NoOpCallback)
        }
    }
}
