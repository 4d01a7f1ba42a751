/*
 * Maps sound category names to color ints and loads drawable icons by category name, tinted with a
 * given color. loadIcon resolves the icon by name at runtime through the resources and package
 * name of MainActivity.instance. It then mutates the drawable and applies a color filter. Both
 * functions depend on MainActivity.instance being set, and several categories share one color
 * value.
 */
package app.notify

import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.brirotix.app.MainActivity

class SoundIcons {
    companion object {
        /**
         * Looking up a name that is not a key returns null, so callers need their own fallback
         * color.
         */
        val soundColors = mapOf(
            "alarm" to -77272,
            "amphibian" to -9849053,
            "bat" to -6651011,
            "bell" to -77272,
            "bird" to -9253193,
            "boat" to -15706977,
            "book" to -1061212,
            "cannon" to -9209728,
            "carriage" to -1268919,
            "cat" to -1268919,
            "cow" to -1268919,
            "crowd" to -441769,
            "dishes" to -3881788,
            "dog" to -1268919,
            "domestic_animal" to -1268919,
            "door" to -1061212,
            "drone" to -77272,
            "electronic" to -9209728,
            "exotic_bird" to -16140696,
            "explosion" to -562110,
            "feline" to -5021634,
            "fire" to -562110,
            "food" to -1268919,
            "footstep" to -441769,
            "fork" to -3881788,
            "fowl" to -1268919,
            "furniture" to -1061212,
            "gift" to -441769,
            "gun" to -9209728,
            "hippo" to -5021634,
            "horse" to -1268919,
            "human" to -441769,
            "insect" to -4016304,
            "magic" to -77272,
            "mechanical" to -9209728,
            "monkey" to -5021634,
            "music" to -77272,
            "pan" to -3881788,
            "pencil" to -1061212,
            "potion" to -77272,
            "rain" to -8671011,
            "reptile" to -9401061,
            "sheep" to -1268919,
            "ski" to -4595713,
            "starship" to -15706977,
            "thunder" to -10991429,
            "tools" to -4866613,
            "ventilation" to -9209728,
            "water" to -14907954,
            "wave" to -14907954,
            "weapon" to -9209728,
            "weather" to -16244344,
            "wheelbarrow" to -1268919,
            "whitenoise" to -77272,
            "wild_animal" to -5021634,
            "wind" to -4748318,
            "wolf" to -9735034
        )

        /**
         * Falls back to an empty string when MainActivity.instance is null.
         */
        fun getAppPackage(): String {
            return MainActivity.instance?.packageName ?: ""
        }

        /**
         * Returns null for a null name, an unknown name or when there is no MainActivity instance.
         */
        fun loadIcon(name: String?, color: Int): Drawable? {
            // A null name returns null before any resources are touched.
            name ?: return null

            val resources = MainActivity.instance?.resources ?: return null

            // For example, the name "rain" looks up the drawable "mt_rain". getIdentifier returns
            // 0 when no such resource exists, which the next line turns into null.
            val resId = resources.getIdentifier("mt_$name", "drawable", getAppPackage())
            val drawable = if (resId == 0) null else resources.getDrawable(resId, null)

            if (drawable != null) {
                // mutate gives this drawable its own state, so the color filter set next does not
                // tint other drawables loaded from the same resource.
                drawable.mutate()
                // SRC_ATOP paints the color only over the icon's opaque pixels, so the icon keeps
                // its shape and takes a single color.
                drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }

            return drawable
        }
    }
}
