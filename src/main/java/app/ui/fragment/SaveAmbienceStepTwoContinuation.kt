/*
 * Passes the ingredient names and the fragment's sceneId to Api.setVotes; an empty array makes no
 * call.
 */
package app.ui.fragment

import app.data.Api
import com.brirotix.app.ui.fragment.CreateFragment

internal suspend fun saveAmbienceStepTwoContinuation(ingredientsList: Array<String>, fragment: CreateFragment) {
    if (ingredientsList.isNotEmpty()) {
        Api.setVotes(fragment.sceneId, ingredientsList, true)
    }
}
