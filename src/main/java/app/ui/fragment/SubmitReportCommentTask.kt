/*
 * Sends the comment typed for the popup's scene as a JSON object with a "comment" key, posted to
 * that scene's flag path through Api.postJson.
 */
package app.ui.fragment

import android.view.View
import android.widget.EditText
import app.data.Api
import com.brirotix.app.R
import org.json.JSONObject

suspend fun submitReportComment(
	popup: ReportFragment,
	view: View
) {
	val url = "scenes/${popup.sceneId}/flag"

	val reportTextInput = view
		.findViewById<EditText>(R.id.editComment)

	val value = JSONObject().put("comment", reportTextInput.text.toString()).toString()

	Api.postJson(url, value)
}
