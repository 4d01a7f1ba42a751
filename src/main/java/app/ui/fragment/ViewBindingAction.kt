/*
 * Stores a SceneData on the AmbienceFragment only when it differs from the current one by equals,
 * then posts a DelayedRunnable to the view.
 */
package app.ui.fragment

import android.view.View
import app.data.SceneData

class ViewBindingAction(private val fragment: AmbienceFragment, private val view: View) : (SceneData?) -> Unit {
    override fun invoke(it: SceneData?) {
        if (it != fragment.ambience) {
            fragment.ambience = it
            view.post(DelayedRunnable(fragment))
        }
    }
}
