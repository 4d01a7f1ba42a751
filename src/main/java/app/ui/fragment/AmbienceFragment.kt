/*
 * Shows the detail screen for one ambience scene. onViewCreated reads a cached SceneData, wires
 * the buttons and observers, and grows the shared card image from its recorded window bounds to a
 * full-width header while the scroll area slides up. It then asks AmbienceRepository for details,
 * stores the result in ambience and posts a task to the view. enableNavigation later sets isReady
 * and redraws through updateAmbienceDisplay, which adds moderation notices, the full image and the
 * author. navigateBack plays the opening animation in reverse toward the saved imageBounds, and
 * onModeChanged changes vote counts locally before sending them on an IO coroutine.
 */
package app.ui.fragment

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.AppState
import app.core.Utils
import app.audio.AmbiencePlayer
import app.data.AmbienceImageManager
import app.data.AmbienceRepository
import app.data.AmbienceTrack
import app.data.sendVotes
import app.data.Api
import app.data.AppPreferences
import app.data.SceneData
import app.data.UserRepository
import app.ui.adapter.TrackListAdapter
import app.ui.holder.AmbienceVoteView
import app.ui.imageload.AmbienceImageCallback
import app.core.DominantColorListener
import androidx.palette.graphics.Palette
import com.brirotix.app.R
import com.brirotix.app.audio.PlayService
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.ClickThroughSpacer
import com.brirotix.app.ui.component.FavoriteButton
import com.brirotix.app.ui.component.PlayPauseButton
import com.brirotix.app.ui.component.UserImage
import com.brirotix.app.ui.main.TrackList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class AmbienceFragment(
    val ambienceId: Int,
    val sharedImage: AmbienceImage?,
    parent: BaseFragment?
) : BaseFragment(parent) {
    /**
     * Spacer that forwards touches to the views registered through addClickTarget: play/pause,
     * close, favorite, timer, author area, menu and, for the author, the edit button.
     */
    var clickThroughSpacer: ClickThroughSpacer? = null
    /**
     * Created in onViewCreated; updateAmbienceDisplay hands it the scene and refreshes it only
     * once isReady is true.
     */
    var topBarController: AmbienceVoteView? = null
    /**
     * True while the top bar is not shown; setTopBarVisible stores the inverse of its argument
     * here and animates only on a real change of state.
     */
    var headerExpanded = true
    var trackList: TrackList? = null
    /**
     * Read by applyExitTransition, while navigateBack reads backgroundColor; both start at 0 and
     * get an opaque alpha added before use.
     */
    var previousBackgroundColor = 0
    var backgroundColor = 0
    var isOpenedFromCard = false
    /**
     * Window-space geometry of the source card, filled in onViewCreated; it is the start of the
     * opening animation and the end of the closing one.
     */
    val imageBounds = ImageBounds()
    /**
     * Makes the Palette pass run once per fragment, even when the setImage callback fires for both
     * the mobile and the full icon.
     */
    var bitmapProcessed = false
    var ambience: SceneData? = null
    /**
     * Only passed as the card flag to setStatusBarColor in navigateBack.
     */
    var isOpening = true
    /**
     * Set by enableNavigation. It gates moderation dialogs, the full image reload, author info and
     * the top bar update, and its inverse is passed to loadAmbience.
     */
    var isReady = false
    /**
     * Read in onViewCreated before navigationVisible is set to false later in that method, so it
     * keeps the value from before this screen opened.
     */
    var isPremium = false
    var descriptionExpanded = false
    var collapsedDescriptionHeight = 0
    /**
     * Top bar translation as laid out, captured in onViewCreated before any animation;
     * setTopBarVisible slides the bar back to it when hiding.
     */
    var topBarTranslationY = 0f

    /**
     * Bounds of the card image, with topOffset measured from the top of the content view. Zero
     * width and height make the image grow from, and shrink back to, a single point.
     */
    class ImageBounds {
        var topOffset = 0
        var left = 0
        var width = 0
        var height = 0
        var borderWidth = 0f
        var roundedRatio = 0f
    }

    /**
     * Skips the transition when this scene is already the current player, so reopening the playing
     * scene does not animate.
     */
    override fun isTransitionEnabled(): Boolean {
        return ambienceId != AmbiencePlayer.getCurrentPlayerId()
    }

    /**
     * Lifts the navigation lock and redraws; from here on updateAmbienceDisplay also shows
     * dialogs, the author and the full-size image.
     */
    override fun enableNavigation() {
        navigationDisabled = false
        isReady = true
        updateAmbienceDisplay()
    }

    /**
     * The mode indexes the voted flags and votes counts, and each call flips the flag and moves
     * the count by one. Example: votes[2] = 5 with voted[2] = false gives voted[2] = true and
     * votes[2] = 6. The change is made before sendVotes runs; on a failed connection the callback
     * only shows a toast, and the local counts stay as set.
     */
    override fun onModeChanged(mode: Int) {
        // Votes are toggled only while AppState.loggedIn is true; otherwise the login dialog opens
        // instead.
        if (AppState.loggedIn.value == true) {
            val ambience = ambience
            ambience?.let {
                val onVoteToggled = { connected: Boolean ->
                    if (!connected) {
                        // sendVotes runs on an IO coroutine, so the toast is moved to the main
                        // dispatcher, which has the Looper that Toast needs.
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(
                                Utils.appContext,
                                R.string.connection_error,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                if (it.voted[mode]) {
                    it.voted[mode] = false
                    it.votes[mode] = it.votes[mode] - 1
                } else {
                    it.voted[mode] = true
                    it.votes[mode] = it.votes[mode] + 1
                }
                CoroutineScope(Dispatchers.IO).launch {
                    sendVotes(it, mode, onVoteToggled)
                }
            }
            // Refreshes the vote bar after the local change, without waiting for the network
            // result.
            topBarController?.updateState()
        } else {
            openLoginDialog()
        }
    }

    override fun applyExitTransition(fragment: BaseFragment) {
        super.applyExitTransition(fragment)
        // Uses previousBackgroundColor, not backgroundColor, which is what navigateBack restores.
        val backgroundColor = previousBackgroundColor
        val openByCard = isOpenedFromCard
        val view = this@AmbienceFragment.view
        if (view != null) {
            // force an opaque alpha channel
            Utils.setStatusBarColor(backgroundColor or -16777216, openByCard, view, 0)
        }
    }

    /**
     * Reverses the opening animation and returns true to report that back was handled. The image
     * shrinks from full width, with height width × 1.1 (1080 gives 1188), to imageBounds.
     * roundedRatio and borderWidth have three evenly spaced keyframes 0, 0, target, so they stay 0
     * for the first 150 ms and reach the card's values at the end.
     */
    override fun navigateBack(): Boolean {
        val targetColor = backgroundColor
        val openByCard = isOpening
        val view = this@AmbienceFragment.view
        if (view != null) {
            Utils.setStatusBarColor(targetColor or -16777216, openByCard, view, 0)
        }
        parentFragment?.collapseNavigation()
        val root = requireView()
        // Hides the top bar so it does not stay over the image while it shrinks.
        setTopBarVisible(false)
        // Scrolls to the top so the header image is in place before it animates back.
        root.findViewById<ScrollView>(R.id.ambienceScrollArea).smoothScrollTo(0, 0)
        val image = root.findViewById<AmbienceImage>(R.id.ambienceImage)
        val displayWidth = image.getRootView().width
        val imageAnimator = ObjectAnimator.ofPropertyValuesHolder(image, *arrayOf(
            PropertyValuesHolder.ofInt("width", displayWidth, imageBounds.width),
            PropertyValuesHolder.ofInt("height", (displayWidth.toFloat() * 1.1).toInt(), imageBounds.height),
            PropertyValuesHolder.ofInt("x", 0, imageBounds.left),
            PropertyValuesHolder.ofInt("y", 0, imageBounds.topOffset),
            PropertyValuesHolder.ofFloat("roundedRatio", 0.0f, 0.0f, imageBounds.roundedRatio),
            PropertyValuesHolder.ofFloat("borderWidth", 0.0f, 0.0f, imageBounds.borderWidth)))
        imageAnimator.setInterpolator(AccelerateDecelerateInterpolator())
        imageAnimator.setDuration(300)
        imageAnimator.addListener(FadeOutListener(root, this))
        imageAnimator.start()
        val scrollArea = root.findViewById<View>(R.id.ambienceScrollArea)
        // Slides the scroll area down by root height minus width, for example 2340 − 1080 = 1260
        // px, the same offset onViewCreated starts it from.
        scrollArea.setTranslationY(0.0f)
        val animator3 = scrollArea.animate()
        animator3.setDuration(300)
        animator3.setInterpolator(AccelerateInterpolator())
        animator3.translationY((root.getRootView().height - root.getRootView().width).toFloat())
        animator3.start()
        val staticArea = root.findViewById<View>(R.id.ambienceStaticArea)
        staticArea.setAlpha(1.0f)
        // The static area fades out in 100 ms, well before the 300 ms image and scroll animations
        // end.
        val animator4 = staticArea.animate()
        animator4.setDuration(100)
        animator4.setInterpolator(AccelerateInterpolator())
        animator4.alpha(0.0f)
        animator4.startDelay = 0
        CoroutineScope(Dispatchers.Default).launch {
            ambienceAnimateOut(this@AmbienceFragment)
        }
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated as GONE; onViewCreated makes it VISIBLE right before the opening animation
        // starts, so it is not seen first at full size.
        val view = inflater.inflate(R.layout.fragment_ambience, container, false)
        view.setVisibility(View.GONE)
        return view
    }

    /**
     * Both favorite buttons take the scene's flagged state, and a null scene shows as not flagged;
     * the track list is then told to redraw.
     */
    override fun refreshList() {
        val view = requireView()
        view.findViewById<View>(R.id.ambienceImage).requestFocus()
        val favorite = view.findViewById<FavoriteButton>(R.id.favoriteButton)
        favorite.setFavorite(ambience?.flagged == true, false)
        val favorite2 = view.findViewById<FavoriteButton>(R.id.favoriteButton2)
        favorite2.setFavorite(ambience?.flagged == true, false)
        trackList?.notifyTracksChanged()
    }

    /**
     * Requests to open the scene already shown are ignored, so it is not stacked on top of itself.
     */
    override fun openAmbience(position: Int, sharedBackground: AmbienceImage?) {
        if (position != ambienceId) {
            super.openAmbience(position, sharedBackground)
        }
    }

    /**
     * Two-state toggle. With headerExpanded true, setTopBarVisible(true) slides the bar to 0 and
     * sets headerExpanded to false; a second true call then does nothing. With headerExpanded
     * true, setTopBarVisible(false) also does nothing and leaves it true. The hide animation runs
     * only from the shown state.
     */
    fun setTopBarVisible(visible: Boolean) {
        if (headerExpanded && visible) {
            val root = requireView()
            val topBar = root.findViewById<ConstraintLayout>(R.id.topBar)
            val animator2 = topBar.animate()
            animator2.setDuration(200)
            animator2.translationY(0.0f)
        }
        if (!headerExpanded && !visible) {
            val root2 = requireView()
            val topBar2 = root2.findViewById<ConstraintLayout>(R.id.topBar)
            val animator3 = topBar2.animate()
            animator3.setDuration(200)
            animator3.translationY(topBarTranslationY)
        }
        headerExpanded = !visible
    }

    /**
     * Draws the scene, or an empty "no details" state when ambience is null. The parts that need
     * isReady are added only after enableNavigation. Track cursors are updated in both cases.
     */
    fun updateAmbienceDisplay() {
        if (isReady && topBarController != null) {
            topBarController!!.ambience = ambience
            topBarController!!.updateState()
        }
        val root = requireView()
        val descriptionView = root.findViewById<TextView?>(R.id.description)
        val fullDescriptionView = root.findViewById<TextView?>(R.id.descriptionFull)
        val ambience = ambience
        if (ambience != null) {
            val moderation = if (isReady) ambience.moderationStatus else null // a notice opens only once navigation is enabled
            val preferences: SharedPreferences.Editor
            // Each moderation status shows its dialog once per scene, remembered under a key built
            // from sceneId. commit writes the flag synchronously before the dialog opens.
            if (moderation == "valid") {
                val key = "ambience" + ambience.sceneId + "ModerationWarning1Shown"
                if (!AppPreferences.instance!!.preferences.getBoolean(
                        key,
                        false
                    )) {
                    preferences = AppPreferences.instance!!.preferences.edit()
                    preferences.putBoolean(
                        "ambience" + ambience.sceneId + "ModerationWarning1Shown", true
                    )
                    preferences.commit()
                    openDialogWithDefaultPadding(
                        R.string.moderation_warning_1,
                        R.string.ok, { }
                    )
                }
            } else if (moderation == "awaituser") {
                val key = "ambience" + ambience.sceneId + "ModerationWarning2Shown"
                if (!AppPreferences.instance!!.preferences.getBoolean(
                        key,
                        false
                    )) {
                    preferences = AppPreferences.instance!!.preferences.edit()
                    preferences.putBoolean(
                        "ambience" + ambience.sceneId + "ModerationWarning2Shown", true
                    )
                    preferences.commit()
                    openDialogWithDefaultPadding(
                        R.string.moderation_warning_2,
                        R.string.ok, { }
                    )
                }
            }
            val authorId = ambience.authorId
            val userId = UserRepository.currentUser?.userId
            // Users who are signed out or are not the author get the two favorite buttons. The
            // author has them hidden and gets the edit button only once statsLoaded is true.
            if (userId == null || authorId != userId) {
                val favorite = root.findViewById<FavoriteButton>(R.id.favoriteButton)
                favorite.setFavorite(ambience.flagged, false)
                val favorite2 = root.findViewById<FavoriteButton>(R.id.favoriteButton2)
                favorite2.setFavorite(ambience.flagged, false)
            } else {
                val favorite = root.findViewById<FavoriteButton>(R.id.favoriteButton)
                favorite.visibility = View.INVISIBLE
                val favorite2 = root.findViewById<FavoriteButton>(R.id.favoriteButton2)
                favorite2.visibility = View.INVISIBLE
                if (ambience.statsLoaded) {
                    val editButton = root.findViewById<View?>(R.id.editButton)
                    if (editButton != null) {
                        editButton.visibility = View.VISIBLE
                        clickThroughSpacer?.addClickTarget(editButton)
                        editButton.setOnClickListener(
                            ApplyClick(ambience)
                        )
                    }
                }
            }
            val title = root.findViewById<TextView?>(R.id.ambienceTitle)
            if (title != null) {
                title.text = ambience.title
            }
            val smallTitle = root.findViewById<TextView?>(R.id.ambienceTitle2)
            if (smallTitle != null) {
                smallTitle.text = ambience.title
            }
            descriptionView?.text = ambience.description
            fullDescriptionView?.text = ambience.description
            // Posted so it runs after the next layout pass, when the description text views have
            // been measured.
            root.post(
                OverflowClickAttacher(fullDescriptionView, descriptionView, this)
            )
            if (isReady) {
                val ambienceImage = root.findViewById<AmbienceImage?>(R.id.ambienceImage)
                if (ambienceImage != null) {
                    val imageUrl = ambienceImage.imageUrl
                    if (imageUrl != null) {
                        // Reloads the header through the image manager, keyed by URL and cacheKey;
                        // cacheKey is force-unwrapped, so it must be set whenever imageUrl is.
                        AmbienceImageManager.instance!!
                            .getImage(
                                arrayOf(imageUrl, ambienceImage.cacheKey!!)
                            ) { it?.let(AmbienceImageCallback(true, ambienceImage)) }
                    }
                }
                val author = ambience.author
                if (author != null) {
                    val portraitName = root.findViewById<TextView?>(R.id.authorName)
                    if (portraitName != null) {
                        portraitName.text = author.name
                        // The author name and portrait fade in over 100 ms; they appear only if
                        // the layout's alpha keeps them hidden until then.
                        val animator = portraitName.animate()
                        animator.setDuration(100)
                        animator.alpha(1.0f)
                    }
                    val portrait = root.findViewById<UserImage?>(R.id.authorPortrait)
                    if (portrait != null) {
                        portrait.user = author
                        val animator = portrait.animate()
                        animator.setDuration(100)
                        animator.alpha(1.0f)
                    }
                }
            }
            trackList?.loadAmbience(
                ambience, object : TrackListAdapter.TrackListener() {
                    override fun onVolumeChanged(
                        position: Int,
                        track: AmbienceTrack,
                        volume: Float,
                        fromUser: Boolean
                    ) {
                        // Every volume change, including ones not made by the user, goes to the
                        // player and to the scene's stored track gain; only user changes made
                        // while signed in are posted.
                        AmbiencePlayer.setTrackVolume(
                            ambienceId,
                            track.trackId,
                            volume,
                            0.2f
                        )
                        ambience.setTrackGain(track.trackId, volume, false)
                        if (fromUser) {
                            if (AppState.loggedIn.value == true) {
                                CoroutineScope(Dispatchers.IO)
                                    .launch {
                                        // Posts
                                        // {"trackSettings":[{"track":id,"version":v,"volume":x,"params":"[0.5,1.0]"}]}.
                                        // params is a string built by joinToString, not a JSON
                                        // array; for example paramValues 0.5 and 1.0 give
                                        // "[0.5,1.0]".
                                        val url = "scenes/" + ambience.sceneId + "/settings"
                                        val payload = JSONObject()
                                        val tracks = JSONArray()
                                        val trackJson = JSONObject()
                                        trackJson.put("track", track.trackId)
                                        // Reads the fragment's ambience when the coroutine runs,
                                        // not the captured scene, so the version can be null if
                                        // ambience was cleared.
                                        trackJson.put("version", this@AmbienceFragment.ambience?.version)
                                        trackJson.put("volume", volume)
                                        val params = track.paramValues.joinToString(
                                            separator = ",",
                                            prefix = "[",
                                            postfix = "]"
                                        )
                                        trackJson.put("params", params)
                                        tracks.put(0, trackJson)
                                        payload.put("trackSettings", tracks)
                                        Api.postJson(
                                            url,
                                            payload.toString()
                                        )
                                    }
                            }
                        }
                    }

                    override fun onItemClicked(position: Int, track: AmbienceTrack) {
                    }
                }, !isReady
            )
            // A second layout pass 500 ms later picks up size changes from content that loads in
            // after this method.
            CoroutineScope(Dispatchers.Main).launch {
                delay(500L)
                root.requestLayout()
            }
        } else {
            val root = requireView()
            // With no scene data, these controls are hidden and the description shows a fixed "no
            // details" text instead.
            val hideViews = intArrayOf(
                R.id.favoriteButton, R.id.topBar, R.id.menuButton,
                R.id.timerButton, R.id.timerButtonActive, R.id.timerText, R.id.playPauseButton2,
                R.id.recommendText, R.id.tracksText, R.id.chillVoteButton, R.id.chillVoteText,
                R.id.chillVotePercent, R.id.focusVoteButton, R.id.focusVoteText,
                R.id.focusVotePercent, R.id.sleepVoteButton, R.id.sleepVoteText, R.id.sleepVotePercent,
                R.id.meditateVoteButton, R.id.meditateVoteText, R.id.meditateVotePercent,
                R.id.adventureVoteButton, R.id.adventureVoteText, R.id.adventureVotePercent
            )
            for (id in hideViews) {
                val v = root.findViewById<View?>(id)
                v?.visibility = View.GONE
            }
            val descriptionView2 = root.findViewById<TextView>(R.id.description)
            descriptionView2.text = root.resources.getText(R.string.ambience_no_details)
        }
        // Cursors show only when the player reports exactly "Playing" for this scene.
        trackList?.setCursorsVisible(
            AmbiencePlayer.playStateOf(ambienceId) == "Playing"
        )
    }

    /**
     * Sets up the screen in a fixed order. It shows the cached data, starts the details fetch,
     * wires clicks and observers, finds the track list, measures the source card and then starts
     * the opening animation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPremium = AppState.navigationVisible.value == true
        val repository = AmbienceRepository
        ambience = repository.getCached(ambienceId)
        val sceneData = ambience
        if (sceneData != null) {
            val previewImage = view.findViewById<AmbienceImage?>(R.id.ambienceImage)
            // The callback can fire for each image size; the first non-null bitmap alone is run
            // through Palette, whose dominant color goes to StatusBarColorUpdater.
            previewImage?.setImage(sceneData.iconMobile, sceneData.iconFull) { bitmap: Bitmap? ->
                if (bitmap != null && !bitmapProcessed) {
                    bitmapProcessed = true
                    Palette.Builder(bitmap).generate(DominantColorListener(StatusBarColorUpdater(this)))
                }
            }
        }
        // The fetched result, possibly null, replaces the cached one; the follow-up work is queued
        // on the view's message queue through post.
        repository.fetchDetails(ambienceId) { fetched: SceneData? ->
            ambience = fetched
            view.post(DeferredStartTask(this))
        }
        clickThroughSpacer = view.findViewById<ClickThroughSpacer?>(R.id.spaceToScrollContent)
        val playPauseButton = view.findViewById<PlayPauseButton>(R.id.playPauseButton2)
        clickThroughSpacer?.addClickTarget(playPauseButton)
        val closeButton = view.findViewById<View>(R.id.closeButton)
        clickThroughSpacer?.addClickTarget(closeButton)
        closeButton.setOnClickListener(
            BackClick(this)
        )
        view.findViewById<View>(R.id.closeButton2).setOnClickListener(
            FragmentClickListener(this)
        )
        val favorite = view.findViewById<FavoriteButton>(R.id.favoriteButton)
        clickThroughSpacer?.addClickTarget(favorite)
        favorite.setOnClickListener(
            FavoriteClickListener(this)
        )
        val timerText = view.findViewById<TextView?>(R.id.timerText)
        val timerButton = view.findViewById<ImageView>(R.id.timerButtonActive)
        clickThroughSpacer?.addClickTarget(timerButton)
        timerButton.setOnClickListener(
            OpenTimerClick(this)
        )
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        PlayService.timerLabel.observe(
            viewLifecycleOwner, NowPlayingTextObserver(timerButton, timerText)
        )
        PlayService.updateSleepTimer()
        AmbiencePlayer.playbackState.observe(
            viewLifecycleOwner,
            PlaybackStateObserver(this, playPauseButton)
        )
        val authorPortraitArea = view.findViewById<View>(R.id.authorSensorArea)
        clickThroughSpacer?.addClickTarget(authorPortraitArea)
        authorPortraitArea.setOnClickListener(
            AmbienceEditClickListener(this)
        )
        val menuButton = view.findViewById<View>(R.id.menuButton)
        clickThroughSpacer?.addClickTarget(menuButton)
        menuButton.setOnClickListener(
            SceneMenuClick(this)
        )
        val saveButton = view.findViewById<FavoriteButton>(R.id.favoriteButton2)
        saveButton.setOnClickListener(
            TopBarFavoriteClickListener(this)
        )
        val scrollableView = view.findViewById<ConstraintLayout>(R.id.scrollablePanel)
        // Lets the panel scroll at least as far as the area below the square header, the same
        // height − width offset the scroll area animates through.
        scrollableView.setMinHeight(view.rootView.height - view.rootView.width)
        val topBar = view.findViewById<ConstraintLayout>(R.id.topBar)
        topBar.bringToFront()
        topBarTranslationY = topBar.translationY
        val scrollArea = view.findViewById<ScrollView>(R.id.ambienceScrollArea)
        scrollArea.setOnScrollChangeListener(
            ScrollVisibilityListener(view, this)
        )
        // Searches only the direct children of the scroll content; if there is more than one
        // TrackList, the last one wins.
        val scrollContent = scrollArea.getChildAt(0) as ViewGroup
        val childCount = scrollContent.childCount
        for (index in 0 until childCount) {
            val child = scrollContent.getChildAt(index)
            if (child is TrackList) {
                trackList = child
            }
        }
        topBarController = AmbienceVoteView(view as ConstraintLayout)
        view.findViewById<View>(R.id.ambienceImage).requestFocus()
        requireView().findViewById<PlayPauseButton>(R.id.playPauseButton2).setObject(ambienceId)
        val windowCoordinates = IntArray(2)
        val activity = context as Activity
        val window = activity.getWindow()
        // Gives the y of the content view in the window, so that card positions can be made
        // relative to it.
        window.findViewById<View>(android.R.id.content).getLocationInWindow(windowCoordinates)
        val contentTop = windowCoordinates[1]
        if (sharedImage != null) {
            sharedImage.getLocationInWindow(windowCoordinates)
            imageBounds.roundedRatio = sharedImage.getRoundedRatio()
            imageBounds.borderWidth = sharedImage.getBorderWidth()
            imageBounds.left = windowCoordinates[0]
            // Example: a card at window y = 600 with content top 80 gives topOffset 520.
            imageBounds.topOffset = windowCoordinates[1] - contentTop
            imageBounds.width = sharedImage.width
            imageBounds.height = sharedImage.height
        } else {
            imageBounds.roundedRatio = 0.0f
            imageBounds.borderWidth = 0.0f
            val displayMetrics = Utils.appContext?.resources?.displayMetrics
            // With no shared card, the image grows from the center. For example, 1080 × 2340 with
            // content top 80 gives left 540 and topOffset 1130.
            imageBounds.left = (displayMetrics?.widthPixels ?: 0) / 2
            val metrics = Utils.appContext?.resources?.displayMetrics
            imageBounds.topOffset = ((metrics?.heightPixels ?: 0) - contentTop) / 2
            imageBounds.width = 0
            imageBounds.height = 0
        }
        val root2 = requireView()
        val displayWidth = root2.rootView.width
        root2.visibility = View.VISIBLE
        root2.bringToFront()
        AppState.navigationVisible.value = false
        // Hides the original card so only the animated copy is seen moving.
        sharedImage?.alpha = 0.0f
        val previewImage = root2.findViewById<AmbienceImage>(R.id.ambienceImage)
        // Mirror of navigateBack: roundedRatio and borderWidth fall to 0 in the first half, while
        // size and position go from the card bounds to full width by width × 1.1.
        val imageAnimator = ObjectAnimator.ofPropertyValuesHolder(previewImage, *arrayOf(
            PropertyValuesHolder.ofInt("width", imageBounds.width, displayWidth),
            PropertyValuesHolder.ofInt("height", imageBounds.height, (displayWidth.toFloat() * 1.1).toInt()),
            PropertyValuesHolder.ofInt("x", imageBounds.left, 0),
            PropertyValuesHolder.ofInt("y", imageBounds.topOffset, 0),
            PropertyValuesHolder.ofFloat("roundedRatio", imageBounds.roundedRatio, 0.0f, 0.0f),
            PropertyValuesHolder.ofFloat("borderWidth", imageBounds.borderWidth, 0.0f, 0.0f)))
        imageAnimator.setInterpolator(AccelerateDecelerateInterpolator())
        imageAnimator.setDuration(300)
        imageAnimator.addListener(HideAnimationListener(this))
        imageAnimator.start()
        val scrollView = root2.findViewById<View>(R.id.ambienceScrollArea)
        // Starts the scroll area one header offset below its place and slides it up over the same
        // 300 ms as the image.
        scrollView.setTranslationY((root2.getRootView().height - root2.getRootView().width).toFloat())
        val animator3 = scrollView.animate()
        animator3.setDuration(300)
        animator3.setInterpolator(AccelerateInterpolator())
        animator3.translationY(0.0f)
        animator3.start()
        val staticArea = root2.findViewById<View>(R.id.ambienceStaticArea)
        staticArea.setAlpha(0.0f)
        val animator4 = staticArea.animate()
        animator4.setDuration(100)
        animator4.setInterpolator(AccelerateInterpolator())
        animator4.alpha(1.0f)
        // The delay is 300 − 100 = 200 ms, so the static area's fade ends when the image animation
        // does.
        animator4.startDelay = 300L - animator4.duration
        animator4.start()
        // Observed only while loggedIn is not yet true; when it is already true, no observer is
        // added.
        if (AppState.loggedIn.value != true) {
            AppState.loggedIn.observe(
                viewLifecycleOwner,
                AmbienceLoginObserver(this, view)
            )
        }
    }

    companion object {
        const val UNUSED_FLAG_MUSICFRAGMENT = 0
    }
}
