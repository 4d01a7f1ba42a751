/*
 * Suspending job that issues a DELETE for the fragment's scene on the server.
 */
package app.ui.fragment

import app.data.Api

class SceneRequestCoroutine(private val fragment: AmbienceFragment) {
    suspend fun run() {
        Api.callDelete("me/scenes/${fragment.ambienceId}")
    }
}
