/*
 * Navigates Home, waits 300 ms, then opens the mood screen for the second segment; shorter lists
 * do nothing.
 */
package app.core

import com.brirotix.app.ui.component.BrirotixNavigation
import kotlinx.coroutines.delay

suspend fun navigateHomeContinuation(segments: List<String>) {

    if (segments.size < 2) {
        return
    }

    BrirotixNavigation.navigateTo("Home", false)

    delay(300)

    BrirotixNavigation.fragment?.openMoodScreen(segments[1])
}
