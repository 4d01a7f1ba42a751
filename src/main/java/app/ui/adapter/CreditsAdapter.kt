/*
 * Shows a header row followed by one row per Credit. A row is either a plain track-title row or a
 * linked credit row with a license icon. Credit parses one JSON object, and the presence of "url"
 * picks the linked type. Item ids are simply positions.
 */
package app.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.SceneData
import app.ui.holder.BaseViewHolder
import app.ui.holder.CreditsHolder
import app.ui.holder.TextRowHolder
import com.brirotix.app.R
import org.json.JSONObject

class CreditsAdapter : PayloadAdapter() {
	var credits: Array<Credit>? = null

	init {
		setHasStableIds(true)
	}

	override fun getItemCount() =
		getCreditCount() + 1

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
		when (viewType) {
			4 -> TextRowHolder(parent, R.style.creditTrack,10, 15, 20)
			7 -> CreditsHolder(parent)
			else -> BaseViewHolder(parent, R.layout.header_credits)
		}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Position 0 is the header, and positions past the credit count are left as inflated.
		if (position !in 1..getCreditCount()) return
		credits?.let {
			(holder as? CreditsHolder)?.apply {
				credit = it[position - 1]
				titleText?.text = it[position - 1].text
				licenseLogo?.setImageResource(it[position - 1].iconRes)
			}
			if (holder is TextRowHolder)
				holder.setText(it[position - 1].text)
		}
	}

	override fun getItemViewType(i: Int) =
		if (i in 1..getCreditCount()) credits?.get(i - 1)?.viewType ?: 0
		else 1

	override fun getItemId(i: Int) = i.toLong()

	fun getCreditCount() =
		credits?.size ?: 0

	class Credit(json: JSONObject, ambience: SceneData) {
		val viewType: Int
		val text: String
		@JvmField val url: String
		var iconRes: Int

		init {
			viewType = if (json.has("url")) 7 else 4
			if (viewType == 4) {
				val trackId = json.getInt("trackId")
				// The text is empty when the scene has no tracks or none matches trackId.
				text = ambience.tracks?.firstOrNull { it.trackId == trackId }?.title ?: ""
				url = ""
				iconRes = 0
			}
			else {
				val title = json.getString("title")
				val author = json.getString("author")
				// A missing source leaves the text ending in " on ".
				val source = json.optJSONObject("source")?.getString("title") ?: ""
				// Example: title "Rain", author "A" and source "S" give «Rain» by A on S.
				text = "\u00AB" + title + "\u00BB by " + author + " on " + source
				url = json.getString("url")
				var licenseIcon = R.drawable.license_cc0
				// The license title is lowercased before matching, so "CC-BY-SA" selects the by-sa
				// icon; an absent license or an unmatched title keeps the CC0 icon.
				json.optJSONObject("license")?.let { license ->
					licenseIcon = when (license.optString("title").lowercase()) {
						"cc by" -> R.drawable.license_ccby
						"cc by sa" -> R.drawable.license_ccbysa
						"cc-by" -> R.drawable.license_ccby
						"cc-by-sa" -> R.drawable.license_ccbysa
						"soundthings" -> R.drawable.license_ccby
						"public domain" -> R.drawable.license_publicdomain
						"public-domain" -> R.drawable.license_publicdomain
						else -> R.drawable.license_cc0
					}
				}
				iconRes = licenseIcon
			}
		}
	}
}
