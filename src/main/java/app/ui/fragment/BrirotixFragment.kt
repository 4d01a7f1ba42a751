package app.ui.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentContainerView
import app.audio.AmbiencePlayer
import app.core.AppState
import app.data.AmbienceRepository
import app.data.Api
import app.data.SceneData
import app.ui.grid.SpacedGridRecyclerView
import com.brirotix.app.R
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.PlayerFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base for screens that open children in a generated full-screen container; the parent owns
 * containerId and transitionType and runs both enter and exit animations.
 */
open class NavigationFragment(
    @JvmField val parentFragment: NavigationFragment? = null
) : Fragment() {

    var containerId = 0
    /**
     * Starts true, so every open* call is ignored until onPrimaryNavigationFragmentChanged(true)
     * or enableNavigation() runs.
     */
    @JvmField var navigationDisabled = true
    private var transitionType = MODE_LEFT_RIGHT

    /**
     * Only one child container exists at a time; containerId 0 means none is open.
     */
    var counter = 0

    var pendingDismiss = false

    override fun onPrimaryNavigationFragmentChanged(firstTime: Boolean) {
        if (firstTime) {
            // Only the first call enables navigation; later calls leave the flag as it is.
            navigationDisabled = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Prevent saving fragment state
        outState.clear()
    }

    /**
     * Called when this fragment's view has been created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A player left in the "Paused" state is stopped whenever a new screen view is created.
        if (AmbiencePlayer.getCurrentPlayState() == "Paused") {
            AmbiencePlayer.stopPlayer()
        }

        AppState.playerVisible.value = isTransitionEnabled()

        // PlayerFragment never becomes the current navigation fragment, so the screen beneath it
        // stays current.
        if (this !is PlayerFragment) {
            BrirotixNavigation.fragment = this
            BrirotixNavigation.backPressed = false
        }

        // The parent, not this fragment, plays the enter animation because the parent owns the
        // container and the chosen mode.
        parentFragment?.applyEnterTransition(null)
    }

    /**
     * Applies a visual transition based on the selected mode.
     * Each case configures how the incoming view animates into place.
     */
    open fun applyEnterTransition(view: View?) {
        // MODE_PLAYER has no case here, so a player opens without an enter animation.
        when (transitionType) {

            MODE_LEFT_RIGHT -> {
                // Slide in from far right to position 0
                applyEnterTransitionLeftRight()
            }

            MODE_DRAWER,
            MODE_DRAWER_SLOW -> {
                // Opening drawer from bottom
                applyEnterTransitionDrawer()
            }

            MODE_DIALOG -> {
                // Dialog pops open from zero scale
                applyEnterTransitionDialog()
            }
        }
    }

    /**
     * Animates the entry of the new fragment from the bottom,
     * and fades in the dimmed background.
     */
    private fun applyEnterTransitionDrawer() {
        // Find the fragment container in the main view hierarchy
        val container = view
            ?.findViewById<ViewGroup?>(containerId)
            ?: return

        // Get the first child fragment inside the container
        val child = container.getChildAt(0)
        // The parent's container holds exactly the one child opened by openFragment, so child 0 is
        // that child.
        val frag = FragmentManager.findFragment<NavigationFragment>(child)

        // The slow drawer takes 400 ms and the normal drawer 333 ms.
        val duration = if (transitionType == MODE_DRAWER_SLOW) 400L else 333L

        // Animate container background alpha from 0 to 127
        ValueAnimator.ofInt(0, 127).apply {
            setDuration(333)
            addUpdateListener {
                container.setBackgroundColor(
                    Color.argb(
                        it.animatedValue as Int,
                        0, 0, 0
                    )
                )
            }
            start()
        }

        // Animate drawer entry
        if (transitionType == MODE_DRAWER_SLOW) {
            // Start one full container height below its resting place, then slide up to 0.
            child.translationY = container.height.toFloat()
            child.animate().run {
                setDuration(duration)
                translationY(0f)
                setListener(
                    NavigateBackListener(
                        frag,
                        this@NavigationFragment
                    )
                )
                start()
            }
        } else {
            ValueAnimator.ofFloat(1f, 0f).apply {
                setDuration(duration)
                addUpdateListener {
                    // The value goes from 1 to 0, so with a 1000 px container a value of 0.5 puts
                    // the child at 500 px.
                    child.translationY = container.height * (it.animatedValue as Float)
                }
                addListener(
                    NavigateAwayListener(
                        frag,
                        this@NavigationFragment
                    )
                )
                start()
            }
        }
    }

    /**
     * Applies an entry transition that expands a dialog horizontally and vertically,
     * and fades in the dialog backdrop.
     */
    private fun applyEnterTransitionDialog() {
        // Find the container in the view hierarchy
        val container = view
            ?.findViewById<ViewGroup?>(containerId)
            ?: return

        // Get the top-level child view
        val frag = FragmentManager.findFragment<NavigationFragment>(container.getChildAt(0))

        // Returns before scaling when the child has no view yet.
        val card = frag.view
            ?: return

        val duration = 200L

        // Hide initially
        card.scaleX = 0f
        // Both axes start at 0 so the card grows from its centre to full size.
        card.scaleY = 0f

        // Animate expansion
        card.animate().apply {
            scaleX(1f)
            scaleY(1f)
            setDuration(duration)
            setListener(
                CollapseEndListener(
                    frag,
                    this@NavigationFragment
                )
            )
            start()
        }

        // Animate container background alpha from 0 to 127
        ValueAnimator.ofInt(0, 127).apply {
            // The same 200 ms as the card, so the backdrop and the card finish together.
            setDuration(duration)
            addUpdateListener {
                container.setBackgroundColor(
                    Color.argb(
                        it.animatedValue as Int,
                        0, 0, 0
                    )
                )
            }
            start()
        }
    }

    /**
     * Applies a horizontal slide-in transition by shifting the container from the right side.
     */
    private fun applyEnterTransitionLeftRight() {
        // Find the container in the view hierarchy
        val container = view
            ?.findViewById<ViewGroup?>(containerId)
            ?: return

        // Get the top-level child view
        val frag = FragmentManager.findFragment<NavigationFragment>(container.getChildAt(0))

        // Animate container entry
        container.animate().apply {
            // openFragment placed the container at root.width, so this slides it in to 0.
            translationX(0f)
            setDuration(200)
            setListener(
                NavigateUpListener(
                    frag,
                    this@NavigationFragment
                )
            )
            start()
        }
    }

    open fun applyExitTransition(fragment: NavigationFragment) {

        // The parent becomes current and its list refreshes before the child's exit animation
        // starts.
        registerCurrentFragment(fragment)
        fragment.onTransitionPrepared()

        when (transitionType) {

            MODE_LEFT_RIGHT -> {
                // Slide to far right
                applyExitTransitionLeftRight()
            }

            MODE_PLAYER -> {
                // The player mode drops the container at once, with no exit animation.
                resetToFragment(fragment)
            }

            MODE_DRAWER,
            MODE_DRAWER_SLOW -> {
                // Drawer slides down
                applyExitTransitionDrawer()
            }

            MODE_DIALOG -> {
                // Dialog dismissal transition
                applyExitTransitionDialog()
            }
        }

    }

    private fun applyExitTransitionDialog() {
        // Returns with no effect when this fragment has no view or no open container.
        val container = view
            ?.findViewById<ViewGroup?>(containerId)
            ?: return

        val frag = FragmentManager.findFragment<NavigationFragment>(container.getChildAt(0))

        val card = frag.view
            ?: return

        val duration = 200L

        // Collapse current dialog view
        card.scaleX = 1f
        card.scaleY = 1f
        card.animate().apply {
            scaleX(0f)
            scaleY(0f)
            setDuration(duration)
            setListener(
                SwapEndListener(
                    this@NavigationFragment,
                    frag
                )
            )
            start()
        }

        // Fade out background alpha
        ValueAnimator.ofInt(127, 0).apply {
            setDuration(duration)
            addUpdateListener {
                container.setBackgroundColor(Color.argb(it.animatedValue as Int, 0, 0, 0))
            }
            start()
        }
    }

    private fun applyExitTransitionDrawer() {
        val container = view
            ?.findViewById<ViewGroup?>(containerId)
            ?: return

        collapseNavigation()

        val child = container.getChildAt(0)
        val frag = FragmentManager.findFragment<NavigationFragment>(child)

        val duration = if (transitionType == MODE_DRAWER_SLOW) 400L else 333L

        // Fade out background color
        ValueAnimator.ofInt(127, 0).apply {
            setDuration(duration)
            addUpdateListener {
                container.setBackgroundColor(Color.argb(it.animatedValue as Int, 0, 0, 0))
            }
            start()
        }

        // Animate drawer exit
        child.animate().apply {
            // Moves down by the child's own height from wherever it is now, which takes it fully
            // out of view.
            translationYBy(child.height.toFloat())
            setDuration(duration)
            setListener(
                NavigateHomeListener(
                    this@NavigationFragment,
                    frag
                )
            )
            start()
        }

    }

    private fun applyExitTransitionLeftRight() {
        val container = view
            ?.findViewById<ViewGroup?>(containerId)
            ?: return

        collapseNavigation()

        val frag = FragmentManager.findFragment<NavigationFragment>(container.getChildAt(0))

        // Animate slide-out to the right
        container.animate().apply {
            // The extra 10 px puts the container completely past the right edge.
            translationX(container.width + 10f)
            setDuration(200)
            setListener(
                ForwardEndListener(
                    this@NavigationFragment,
                    frag
                )
            )
            start()
        }
    }

    fun resetToFragment(fragment: Fragment) {
        (view as ViewGroup?)?.let { root ->
            root.findViewById<ViewGroup?>(containerId)?.let {
                // Children are removed before the container itself is removed from the root.
                it.removeAllViews()
                root.removeView(it)
            }

            childFragmentManager.beginTransaction()
                .apply {
                    remove(fragment)
                    commit()
                }

        }

        // Reset even when there is no view, so a later openFragment is not blocked.
        containerId = 0
    }

    open fun enableNavigation() {
        navigationDisabled = false
    }

    /**
     * Propagates up the parent chain so no ancestor can open another screen either;
     * enableNavigation does not propagate.
     */
    fun disableNavigation() {
        navigationDisabled = true

        parentFragment?.disableNavigation()
    }

    /**
     * Every screen except ContactFragment reports transitions as enabled to the screen tracker.
     */
    open fun isTransitionEnabled() = this !is ContactFragment

    open fun onTransitionPrepared() {}

    open fun onModeChanged(action: Int) {}

    open fun openLoginDialog() {
        Log.d(
            null,
            "openLoginDialog from ${this.javaClass.name}, navigationDisabled = $navigationDisabled"
        )

        if (navigationDisabled)
            return

        // Login opens as a bottom drawer over this screen.
        openFragment(LoginPopupFragment(this), MODE_DRAWER)
    }

    // Opens the ambience screen over this fragment
    open fun openAmbience(
        sceneId: Int,
        initialImage: AmbienceImage?,
    ) {
        if (navigationDisabled)
            return

        openFragment(
            AmbienceFragment(sceneId, initialImage, this),
            MODE_PLAYER
        )
    }


    fun openMoodScreen(mood: String) {
        if (navigationDisabled)
            return

        openFragment(MoodFragment(mood, this), MODE_LEFT_RIGHT)
    }

    fun openUserScreen(userId: Int) {
        if (navigationDisabled)
            return

        openFragment(SocialFragment(userId, this), MODE_LEFT_RIGHT)
    }

    open fun openProfileIfLoggedIn(userId: Int) {
        if (navigationDisabled)
            return

        // Only AppState.loggedIn being exactly true opens the screen; false or null opens the login
        // dialog.
        if (AppState.loggedIn.value == true)
            openFragment(UserFragment(userId, this), MODE_LEFT_RIGHT)
        else
            openLoginDialog()
    }

    fun openConfirmDialog(layoutId: Int,
                          positiveTextRes: Int,
                          negativeTextRes: Int,
                          callback: (Boolean) -> Unit) {
        if (navigationDisabled)
            return

        openFragment(InflatedDialog(this, layoutId, positiveTextRes, negativeTextRes).apply {
            resultCallback = callback
        }, MODE_DIALOG)
    }

    fun openDialogSimple(messageRes: Int) {
        if (navigationDisabled)
            return

        // Passes 0 for both button resources and a callback that ignores the result.
        openDialogWithButtons(messageRes,
            0, 0,
            NoOpBooleanCallback)
    }

    fun openDialogWithDefaultPadding(
        messageRes: Int,
        buttonRes: Int,
        callback: (Boolean) -> Unit
    ) {
        if (navigationDisabled)
            return

        // Passes 0 for the second button.
        openDialogWithButtons(messageRes, buttonRes, 0, callback)
    }

    fun openDialogWithButtons(
        messageRes: Int,
        buttonRes: Int,
        button2Res: Int,
        callback: (Boolean) -> Unit
    ) {
        if (navigationDisabled)
            return

        openFragment(MessageDialogFragment(this,
            messageRes, buttonRes, button2Res).apply {
            resultCallback = callback
        }, MODE_DIALOG)
    }

    @JvmOverloads
    fun openFragment(fragment: NavigationFragment, mode: Int, isRetry: Boolean = false) {
        // While a child is open, the call is retried once after 400 ms; if a child is still open
        // then, the request is dropped.
        if (containerId != 0) {
            // A fragment is already open in the container, so wait and try again

            if (!isRetry) {

                CoroutineScope(Dispatchers.Main).launch {
                    delay(400)
                    openFragment(fragment, mode, true)
                }
            }
            return
        }

        // Apply transition to the dynamically created container below
        transitionType = mode

        collapseNavigation()

        val root = view
            ?: return
        val context = root.context
            ?: return

        // Create a new container view programmatically
        containerId = View.generateViewId()

        val transaction = childFragmentManager.beginTransaction()
        val container: FrameLayout = FragmentContainerView(context).apply {
            id = containerId
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // Elevation 100 with bringToFront keeps the container above the other children of the
            // root.
            elevation = 100f

            // Initial state depends on mode
            when (transitionType) {
                MODE_LEFT_RIGHT -> {
                    // The container starts one root width to the right, off-screen.
                    translationX = root.width.toFloat() // start off-screen to the right
                }
                MODE_DRAWER -> {
                    setBackgroundColor(Color.argb(0, 0, 0, 0))
                    // Tapping the dimmed area around a normal drawer closes it; the slow drawer
                    // has no such handler.
                    setOnClickListener {
                        applyExitTransition(fragment)
                    }
                }
                MODE_DRAWER_SLOW,
                MODE_DIALOG -> {
                    // Starts fully transparent so the enter animation can fade the backdrop to
                    // alpha 127.
                    setBackgroundColor(Color.argb(0, 0, 0, 0)) // transparent background
                }
            }

        }

        // Add the container to the root view
        (root as ViewGroup).addView(container)

        // Bring it to front
        container.bringToFront()

        // Add the fragment to the new container
        transaction.add(
            containerId,
            fragment,
            fragment.javaClass.name
        )
        transaction.commitNow()
    }

    /**
     * Asks the parent fragment to close this one.
     *
     * @return True if there was a parent to close it, false otherwise.
     */
    open fun navigateBack(): Boolean {
        // Returns false at the root so the caller can handle back itself.
        if (parentFragment == null) {
            return false
        }

        parentFragment.applyExitTransition(this)
        return true
    }

    open fun registerCurrentFragment(activeFragment: Fragment) {

        // Runs on the parent when a child closes; it makes the parent current and unlocks
        // navigation.
        AppState.playerVisible.value = isTransitionEnabled()

        BrirotixNavigation.fragment = this
        BrirotixNavigation.backPressed = false

        refreshList()
    }

    open fun collapseNavigation() {
        BrirotixNavigation.setIsBlank(true)
    }

    open fun refreshList() {
        view?.findViewById<View?>(R.id.list)?.let {
            if (it is SpacedGridRecyclerView)
                it.refreshItems()
        }
    }

    fun dismissChildFragment() {
        // Find the container in the view hierarchy
        val container = view
            ?.findViewById<ViewGroup?>(containerId)
            ?: return

        // Only a MessageDialogFragment child is closed; any exception while finding the child is
        // ignored, so this becomes a no-op.
        try {
            // Get the top-level child view
            val frag = FragmentManager.findFragment<NavigationFragment>(container.getChildAt(0))
            if (frag is MessageDialogFragment)
                applyExitTransition(frag)
        }
        catch (_: Exception) {}
    }

    fun toggleFavorite(sceneMeta: SceneData) {

        // Like openProfileIfLoggedIn, anything other than AppState.loggedIn true sends the user to
        // login.
        if (AppState.loggedIn.value != true) {
            openLoginDialog()
            return
        }

        // Invert the local fav status immediately for UI
        val isFavorite = AmbienceRepository.instance!!.favorites.toggleFavorite(sceneMeta)

        refreshList()

        // Attempt to save on backend
        // Revert if failed
        CoroutineScope(Dispatchers.IO).launch {
            val ok = if (!isFavorite)
                Api.callDelete("scenes/${sceneMeta.sceneId}/favorite")
            else
                Api.callPost("scenes/${sceneMeta.sceneId}/favorite")

            // On failure, toggling again on the main thread, where the store and the views are
            // used, restores the old local state, unless the user has toggled it back meanwhile.
            if (!ok){
                delay(300)

                CoroutineScope(Dispatchers.Main).launch {
                    if (sceneMeta.flagged == isFavorite) AmbienceRepository.instance!!.favorites.toggleFavorite(sceneMeta)
                    refreshList()
                }
            }
        }
    }

    companion object {
        const val MODE_LEFT_RIGHT = 1
        const val MODE_DRAWER = 2
        const val MODE_DRAWER_SLOW = 3
        const val MODE_PLAYER = 4
        const val MODE_DIALOG = 5
    }

}

typealias BaseFragment = NavigationFragment
