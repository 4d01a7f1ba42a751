/*
 * A bottom navigation bar whose companion object holds app-wide navigation state: a stack of
 * section titles, a back-press flag, a transition lock and a back-press override. Selecting a
 * section goes through selectSection and then navigateTo, which maps the title to a global
 * navigation action and blocks create and profile when the user is logged out. It then pushes the
 * title onto sections unless specialCase is set, navigates the host NavController and marks the
 * matching menu item as selected. handleBack first tries the override, then the registered
 * NavigationFragment, then the section stack. The constructor records itself as instance and seeds
 * the stack with "Home".
 */
package com.brirotix.app.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.fragment.NavHostFragment
import app.core.AppState
import app.core.Utils
import app.ui.fragment.NavigationFragment
import app.ui.imageload.NavigationItemReselectListener
import app.ui.imageload.NavigationItemSelectListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brirotix.app.MainActivity
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BrirotixNavigation @JvmOverloads constructor(ctx: Context, set: AttributeSet?) :
    BottomNavigationView(ctx, set, 0) {

    companion object {
        /**
         * Gets the first chance to consume a back press and opens the login dialog when a guarded
         * section is blocked; handleBack does nothing at all while it is null.
         */
        var fragment: NavigationFragment? = null

        /**
         * Overwritten by every constructed bar, so it refers to the most recent one; navigateTo
         * reads menu titles from its resources, and selectSection updates its selected item.
         */
        var instance: BrirotixNavigation? = null

        /**
         * Section titles, oldest first; pushSection never stores the same title twice in a row,
         * and handleBack pops from the end.
         */
        val sections = ArrayDeque<String>()
        /**
         * Set by the first back press at the root section so that the next one sends the task to
         * the background.
         */
        var backPressed = false
        /**
         * When true, handleBack shows pendingSection as a toast (if it is non-null) and goes no
         * further.
         */
        var usePending = false
        var hasOverride = false
        var pendingSection: String? = null

        /**
         * Set while a screen transition runs; cleared when it ends or a screen becomes current.
         */
        var navigationLocked = false

        /**
         * The lock simply mirrors the argument, so passing false also clears it.
         */
        fun setIsBlank(blank: Boolean) {
            navigationLocked = blank
        }

        fun onTransitionEnd() {
            navigationLocked = false
        }

        /**
         * The bottom bar slides away while the connection is lost (AppState.navigationVisible drives it).
         */
        fun onConnectionLost(hideNavigation: Boolean) {
            if (hideNavigation)
                AppState.navigationVisible.value = false
        }

        fun onConnectionRestored() {
            AppState.navigationVisible.value = true
        }

        /**
         * Every call sets hasOverride, even with the defaults; only reset() clears the three
         * fields again.
         */
        fun setOverride(use: Boolean = false, pending: String? = null) {
            hasOverride = true
            usePending = use
            pendingSection = pending
        }

        fun reset() {
            hasOverride = false
            usePending = false
            pendingSection = null
        }

        /**
         * Order of precedence: the usePending override, then fragment.navigateBack(), then the
         * section stack.
         */
        fun handleBack() {
            if (fragment == null)
                return

            if (usePending) {
                val pending = pendingSection
                if (pending != null)
                    MainActivity.showToast(pending)

                return
            }

            val f = fragment
            if (f != null) {
                if (f.navigateBack())
                    return
            }

            // This also covers an empty stack: one press shows the leave hint, and the following
            // press moves the task to the back.
            if (sections.size <= 1) {
                if (backPressed) {
                    val activity = MainActivity.instance
                    if (activity != null) {
                        activity.moveTaskToBack(true)
                    }
                } else {
                    backPressed = true

                    val activity = MainActivity.instance
                    if (activity != null) {
                        MainActivity.showToast(activity.resources.getString(R.string.press_back_to_leave))
                    }
                }
            } else {
                // Drops the current section, then pops the previous one to revisit. selectSection
                // is called with specialCase true; selecting the tab then pushes it back through
                // NavigationItemSelectListener. For example, [Home, Search, Profile] returns to Search and leaves
                // [Home, Search].
                sections.removeLast()
                val section = sections.removeLast()
                selectSection(section, true)
            }
        }

        /*** GO TO SECTION */
        fun navigateTo(section: String?, specialCase: Boolean): Boolean {
            // The title is compared against the four menu strings; a title that matches none of
            // them, such as "Home", falls through to action_global_home.
            val destinationId = when (section) {
                instance?.resources?.getText(R.string.menu_search) -> {
                    R.id.action_global_search
                }
                instance?.resources?.getText(R.string.menu_notifications) -> {
                    R.id.action_global_notifications
                }
                instance?.resources?.getText(R.string.menu_create) -> {
                    R.id.action_global_create
                }
                instance?.resources?.getText(R.string.menu_profile) -> {
                    R.id.action_global_profile
                }
                else -> {
                    R.id.action_global_home
                }
            }

            val activity = MainActivity.instance
            if (activity != null) {
                val sfm = activity.supportFragmentManager
                if (sfm != null) {
                    // The cast throws if nav_host_fragment is not found or is not a
                    // NavHostFragment.
                    val navController =
                        (sfm.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

                    // Create and profile are only reachable when AppState.loggedIn is true.
                    // Otherwise the fragment is told the section was blocked, nothing is pushed,
                    // and false is returned.
                    if (destinationId == R.id.action_global_create || destinationId == R.id.action_global_profile) {
                        if (AppState.loggedIn.value == true) {
                            if (!specialCase) {
                                // A null section is recorded as "Home", which matches the
                                // destination chosen for it.
                                pushSection(section ?: "Home")
                            }

                            navController.navigate(destinationId)
                            AppState.navigationVisible.value = true

                            // Every successful navigation resets the theme to "default" and shows
                            // the bar again, whatever screen was shown before.
                            AppState.themeName.value = "default"
                        } else {
                            fragment?.openLoginDialog()
                            return false
                        }
                    } else {
                        if (!specialCase) {
                            pushSection(section ?: "Home")
                        }

                        navController.navigate(destinationId)
                        AppState.navigationVisible.value = true

                        AppState.themeName.value = "default"
                    }

                    return true
                }
            }

            // Reached only when MainActivity.instance is null; in that case nothing is navigated
            // or pushed.
            return false
        }

        fun selectSection(section: String, specialCase: Boolean) {
            // The menu item is selected only after navigation succeeds, so a blocked create or
            // profile tab keeps the previous highlight. Every item whose title equals the section
            // is selected in turn.
            if (navigateTo(section, specialCase)) {
                val navigation = BrirotixNavigation.instance
                if (navigation != null) {
                    val menu = navigation.menu

                    val count = menu.size()
                    if (count > 0) {
                        for (i in 0 until count) {
                            val item = menu.getItem(i)

                            if (section == item.title)
                                navigation.selectedItemId = item.itemId
                        }
                    }
                }
            }
        }

        /**
         * Resolves the string resource through the current bar's resources; nothing happens while
         * instance is null.
         */
        fun selectSectionRes(resId: Int, specialCase: Boolean = false) {
            val navigation = BrirotixNavigation.instance
            if (navigation != null) {
                val section = navigation.resources.getString(resId)
                selectSection(section, specialCase)
            }
        }

        /**
         * For example, an empty stack plus "Search" gives [Home, Search], and a second "Search"
         * leaves it unchanged.
         */
        fun pushSection(section: String) {
            if (sections.isEmpty())
                sections.addLast("Home")

            if (section != sections.last())
                sections.addLast(section)
        }
    }

    /**
     * Because sections lives in the companion, every new bar appends another "Home" to the shared
     * stack.
     */
    init {
        sections.addLast("Home")
        setOnItemSelectedListener(NavigationItemSelectListener.INSTANCE)
        setOnItemReselectedListener(NavigationItemReselectListener(this))

        instance = this
    }

    /**
     * Applies the style after a 100 ms delay on the main thread; any style other than blue, yellow
     * or purple falls back to the white resources.
     */
    fun setStyle(style: String) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(100)

            val background = when (style) {
                "blue" -> R.drawable.bg_rectangle_blue
                "yellow" -> R.drawable.bg_rectangle_yellow
                "purple" -> R.drawable.bg_rectangle_purple
                else -> R.drawable.bg_rectangle_white
            }

            val tintList = when (style) {
                "blue" -> R.color.bottom_nav_colors_blue
                "yellow" -> R.color.bottom_nav_colors_yellow
                "purple" -> R.color.bottom_nav_colors_purple
                else -> R.color.bottom_nav_colors_white
            }

            setBackgroundResource(background)
            itemIconTintList =
                ResourcesCompat.getColorStateList(context.resources, tintList, null)
        }
    }

    /**
     * A value of zero or less hides the badge but keeps it attached to the notifications item; a
     * positive value shows the count, offset by 2 dp, on a fixed opaque ARGB background.
     */
    fun setNotificationBadge(value: Int) {
        val itemId = R.id.notifications

        val badge = getOrCreateBadge(itemId)

        if (value > 0) {
            badge.setHorizontalOffset(Utils.dpToPxRounded(2))
            badge.setVerticalOffset(Utils.dpToPxRounded(2))
            badge.setBackgroundColor(0xFFFD56A9.toInt())

            badge.setVisible(true)
            badge.setNumber(value)
        } else {
            badge.setVisible(false)
        }
    }
}
