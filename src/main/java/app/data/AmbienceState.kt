/*
 * Holds the image urls and image source of one scene, reads them from and writes them to JSON with
 * an "icon" sub-object, and reports two LiveData flags: one when rendering got no image, one when
 * all four urls are set. Callers fill the fields, through fromJson or directly, and then call
 * notifyIfReady; resolveUrl picks the url to show. A companion helper draws the centered square of
 * a bitmap, scaled, into another bitmap.
 */
package app.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.lifecycle.MutableLiveData
import org.json.JSONObject

class AmbienceState(val ambience: SceneData) {

  // 1 = Pixabay, 2 = Unsplash.
  var imageSource = 1
  /**
   * Id within the source named by imageSource; fromJson and toJson pair it with the pixabayId or
   * unsplashId key.
   */
  var imageId: String? = null

  var desktopUrl: String? = null
  var mobileUrl: String? = null

  // Url of the full image.
  var fullUrl: String? = null

  // Url of the vignette image.
  var vignetteUrl: String? = null

  // Url preferred over fullUrl by resolveUrl().
  var overrideUrl: String? = null

  // Set when no image was given for rendering the vignette.
  val loadingState = MutableLiveData<Boolean>(false)

  // Set once all image urls are known.
  val readyState = MutableLiveData<Boolean>(false)

  /**
   * Uses postValue, so it may run off the main thread; it only ever posts true, and posts nothing
   * while any of the four urls is null.
   */
  fun notifyIfReady() {
    if (desktopUrl != null && mobileUrl != null && fullUrl != null && vignetteUrl != null) {
      readyState.postValue(true)
    }
  }

  /**
   * Falls back to fullUrl only when overrideUrl is null; after fromJson reads an icon object, both
   * hold the same value.
   */
  fun resolveUrl() = overrideUrl ?: fullUrl

  fun fromJson(json: JSONObject) {
    // Null for a missing or non-object icon, which leaves the four icon-based fields unchanged.
    val iconObject = json.optJSONObject("icon")
    if (iconObject != null) {
      // optString returns "" rather than null for a missing key, so after this branch these urls
      // are non-null and count toward notifyIfReady.
      desktopUrl = iconObject.optString("desktop")
      mobileUrl = iconObject.optString("mobile")
      fullUrl = iconObject.optString("full")
      overrideUrl = fullUrl
    }

    vignetteUrl = json.optString("vignette")

    if (json.has("pixabayId")) {
      imageId = json.getString("pixabayId")
      imageSource = 1
    }
    // Checked after pixabayId, so when both keys exist the Unsplash id and source 2 win.
    if (json.has("unsplashId")) {
      imageId = json.getString("unsplashId")
      imageSource = 2
    }
  }

  /**
   * Always writes an icon object; imageSource 1 writes pixabayId and any other value writes
   * unsplashId. JSONObject.put with a null value removes the key, so null urls or id are left out.
   */
  fun toJson(): JSONObject {
    val json = JSONObject()

    val iconObject = JSONObject()
    iconObject.put("desktop", desktopUrl)
    iconObject.put("mobile", mobileUrl)
    iconObject.put("full", fullUrl)
    json.put("icon", iconObject)

    json.put("vignette", vignetteUrl)

    if (imageSource == 1) {
      json.put("pixabayId", imageId)
    } else {
      json.put("unsplashId", imageId)
    }

    return json
  }

  companion object {
    val urlPrefixPattern = Regex(".+/")
    var lastUrl = ""

    /**
     * Scales the centered cropSize square of original into the top-left size-by-size area of
     * destination; for an 800x600 original and cropSize 600, left is 100 and top is 0. Nothing is
     * drawn when destination is null or cropSize is 0.
     */
    fun cropCenterInto(
        g: AmbienceState,
        original: Bitmap,
        destination: Bitmap?,
        cropSize: Int,
        size: Int) {
      if (destination != null && cropSize != 0) {
        val canvas = Canvas(destination)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val left = (original.getWidth() - cropSize) / 2
        val top = (original.getHeight() - cropSize) / 2
        canvas.drawBitmap(
            original,
            Rect(left, top, left + cropSize, top + cropSize),
            Rect(0, 0, size, size),
            paint
        )
      }
    }
  }
}
