/*
 * Checks that a launcher start, after the server and a new process are set up and nothing is
 * saved, settles on Onboarding.
 */
package com.brirotix.app

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshInstallReachesOnboarding() {
        AppRun.server()
        AppRun.startProcess()
        val shown = AppRun.launch(StartActivity::class.java, AppRun.launcherIntent())
        // On failure, the message names whichever activity the start settled on instead.
        assertTrue("shown: $shown", shown is OnboardingActivity)
    }
}
