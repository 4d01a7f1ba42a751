/*
 * Shared helpers that turn counts, epoch seconds and ages into short text, build a device report
 * for bug messages, set the status bar and convert dp to pixels. The density helpers and
 * getDebugInfo read appContext, so it must be assigned before they give real results. Until then
 * the density helpers return their input unscaled and the report is empty. setStatusBarColor keeps
 * the last chosen lightness in lightStatusBar.
 */
package app.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Debug
import android.os.StatFs
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat
import java.util.Calendar
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Utils {
    companion object {
        @JvmField var appContext: Context? = null
        /**
         * Written only after the optional delay in setStatusBarColor has passed, so it can lag
         * behind the call.
         */
        var lightStatusBar = false

        /**
         * Picks the largest unit that fits and truncates rather than rounds: 1999 gives "1k",
         * 2500000 gives "2M" and Int.MAX_VALUE gives "2G". Negative counts never reach a suffix
         * branch, so -5000 comes back as "-5000".
         */
        fun formatCount(count: Int): String {
            val integerPart = count / 1000000000

            if (integerPart >= 1) {
                return integerPart.toString() + 'G'
            }

            val integerPart2 = count / 1000000

            if (integerPart2 >= 1) {
                return integerPart2.toString() + 'M'
            }

            val integerPart3 = count / 1000

            if (integerPart3 >= 1) {
                return integerPart3.toString() + 'k'
            }

            return count.toString()
        }

        /**
         * Pads single digits with a leading zero, so 7 becomes "07".
         */
        private fun formatTwoDigits(n: Int): String {
            if (n < 10) {
                return "0$n"
            }

            return n.toString()
        }

        /**
         * Takes seconds since the epoch and shows the calendar date in the device's default time
         * zone as year-month-day.
         */
        fun formatDate(date: Int): String {
            val calendar = Calendar.getInstance()
            // Widening to Long before multiplying keeps large second counts from overflowing Int.
            // For example, 1700000000 times 1000 would not fit in an Int.
            calendar.timeInMillis = date.toLong() * 1000L

            val year = calendar.get(Calendar.YEAR).toString()
            // Calendar months start at zero, so adding one turns January into "01".
            val month = formatTwoDigits(calendar.get(Calendar.MONTH) + 1)
            val day = formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH))

            return "$year-$month-$day"
        }

        /**
         * Uses fixed 365-day years and 30-day months and truncates. So 90000 seconds gives "1d",
         * 364 days gives "12mo", and anything under 60 seconds gives "0m".
         */
        fun formatAge(age: Int): String {
            return when {
                age >= 31536000 -> (age / 31536000).toString() + 'y'
                age >= 2592000 -> (age / 2592000).toString() + "mo"
                age >= 86400 -> (age / 86400).toString() + 'd'
                age >= 3600 -> (age / 3600).toString() + 'h'
                else -> (age / 60).toString() + 'm'
            }
        }

        /**
         * Divides milliseconds by 1000 before narrowing to Int, giving the seconds unit that
         * formatDate takes.
         */
        fun currentTimeSeconds(): Int {
            return (System.currentTimeMillis() / 1000).toInt()
        }

        @Suppress("DEPRECATION")
        fun getDebugInfo(): String {
            val context = appContext ?: return ""
            // These figures describe the native heap and are shown in whole megabytes.
            val maxHeap = Debug.getNativeHeapSize()
            val currentlyUsedMemory = maxHeap - Debug.getNativeHeapFreeSize()
            // Free space on the app's external files directory in MB, or "unknown" when that
            // directory is unavailable.
            val freeMem = context.getExternalFilesDir(null)?.absolutePath?.let { path ->
                val stat = StatFs(path)
                stat.availableBlocksLong * stat.blockSizeLong / (1024 * 1024)
            } ?: "unknown"

            val info = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager?

            activityManager?.getMemoryInfo(info)

            // If the activity manager is missing, info is never filled and keeps its default
            // values.
            val availableMem = info.availMem / (1024 * 1024)
            val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName

            val sb = StringBuilder()
            sb.append("App version: $appVersion\n\n")
            sb.append("Android Release: ${Build.VERSION.CODENAME} - ${Build.VERSION.RELEASE}\n")
            sb.append("Android SDK: ${Build.VERSION.SDK_INT}\n\n")
            sb.append("Phone Model: ${Build.MODEL}\n")
            sb.append("Device: ${Build.DEVICE}\n")
            sb.append("Brand: ${Build.BRAND}\n")
            sb.append("Manufacturer: ${Build.MANUFACTURER}\n")
            sb.append("Product: ${Build.PRODUCT}\n")
            sb.append("Hardware: ${Build.HARDWARE}\n")
            sb.append("Display: ${Build.DISPLAY}\n")
            sb.append("ABIs: ${Build.SUPPORTED_ABIS.joinToString(", ")}\n\n")
            sb.append("Device available memory: $availableMem MB\n")
            sb.append("Heap size: ${maxHeap / (1024 * 1024)} MB - ${currentlyUsedMemory / (1024 * 1024)} MB used\n\n")
            sb.append("Free storage space: $freeMem MB\n\n")

            val listPermissions = ArrayList<String>()

            try {
                val requestedFlags = appContext?.packageManager
                    ?.getPackageInfo(appContext?.packageName ?: "", PackageManager.GET_PERMISSIONS)

                requestedFlags?.let { pi ->
                    val permissions = pi.requestedPermissions
                    val listFlags = pi.requestedPermissionsFlags

                    for (i in permissions.indices) {
                        // Only permissions whose flag has the granted bit set are listed. The
                        // flags array is read at the same index as the names array.
                        if (listFlags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0) {
                            listPermissions.add(permissions[i])
                        }
                    }
                }
            } catch (e: Exception) {
                // the permissions list stays as far as it could be read
            }

            // The list prints in its bracketed form, for example "[android.permission.INTERNET]".
            sb.append("App permissions: ").append(listPermissions).append('\n')

            return sb.toString()
        }

        /**
         * Does nothing for a null view. Otherwise it applies the color and icon lightness on the
         * main thread after waiting delay milliseconds, and skips the wait when delay is zero or
         * negative. The view's context must be an Activity, because it is cast directly.
         */
        fun setStatusBarColor(statusBarColor: Int, lightStatusBar: Boolean, view: View?, delay: Int) {
            view?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    if (delay > 0) {
                        delay(delay.toLong())
                    }

                    val activity = view.context as Activity
                    // OR-ing in a full alpha byte makes the color opaque, so 0x336699 becomes
                    // 0xFF336699.
                    activity.window.statusBarColor = statusBarColor or 0xFF000000.toInt()

                    Utils.lightStatusBar = lightStatusBar

                    // A light appearance switches the status bar icons to dark so they stay
                    // visible on a light color.
                    WindowInsetsControllerCompat((view.context as Activity).window, view)
                        .isAppearanceLightStatusBars = lightStatusBar
                }
            }
        }

        /**
         * Rounds to the nearest pixel, so 3dp at density 2.625 is 7.875 and becomes 8.
         */
        fun dpToPxRounded(dp: Int): Int {
            return dpToPx(dp).roundToInt()
        }

        /**
         * Without an application context the value is returned as is, as if density were 1.
         */
        fun scaleByDensity(value: Float): Float {
            val density = appContext?.resources?.displayMetrics?.density

            if (density != null) {
                return value * density
            }

            return value
        }

        /**
         * Whole-dp version of scaleByDensity; for example, 16dp at density 3 gives 48.0.
         */
        fun dpToPx(dp: Int): Float {
            val density = appContext?.resources?.displayMetrics?.density

            if (density != null) {
                return dp * density
            }

            return dp.toFloat()
        }
        
    }
}
