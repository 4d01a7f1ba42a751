/*
 * Shows a user's photo clipped to a circle, with an optional border ring, and draws a shared
 * placeholder while there is no bitmap. Assigning a different user clears the bitmap. It then
 * either decodes the cached file "usr<userId>" from the image store's directory or downloads the
 * photo to that path. The result goes to a `UserImageBitmapCallback` bound to this view.
 * `onSizeChanged` builds the circular clip path, radius and destination rectangle that `onDraw`
 * uses, and `onMeasure` keeps the view square.
 */
package com.brirotix.app.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.core.ThemeAttrIds
import app.data.BitmapDecodeCallback
import app.data.User
import app.data.UserImageStore
import app.ui.imageload.UserImageBitmapCallback
import java.io.File
import kotlin.math.min

class UserImage(context: Context, attrs: AttributeSet) : View(context, attrs) {

    var user: User? = null
        set(value) {
            // Reassigning an equal user does nothing, so no reload happens.
            if (value != field) {
                field = value
                // The previous user's photo goes at once; a new one is drawn when it has loaded.
                bitmap = null
                postInvalidate()
                // Nothing is loaded if the user is null, the id is 0, the photo url is null or
                // there is no image store. The placeholder stays in those cases.
                if (value != null) {
                    val userId = value.userId
                    if (userId != 0) {
                        val imageUrl = value.photoUrl
                        if (imageUrl != null) {
                            val bitmapCallback = UserImageBitmapCallback(this)
                            val imageStore = UserImageStore.instance
                            if (imageStore != null) {
                                when (imageUrl) {
                                    // A url of "null" means the user has no photo
                                    "null" -> {
                                        bitmapCallback(null)
                                        return
                                    }
                                    else -> {
                                        val fileName = "usr$userId"
                                        val imageFile = File(imageStore.imageDir, fileName)

                                        if (imageFile.exists()) {
                                            // The decode runs on the calling thread. A file that
                                            // fails to decode passes null to the callback.
                                            bitmapCallback(BitmapFactory.decodeFile(imageFile.path))
                                        } else {
                                            val filePath = File(imageStore.imageDir, fileName).path
                                            imageStore.downloader.download(imageUrl, filePath, BitmapDecodeCallback(bitmapCallback, filePath))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    var bitmap: Bitmap? = null
    private var circleRadius: Float = 10f
    private var borderWidth = 2f
    private var borderPaint: Paint? = null
    private var clipPath: Path? = null
    /**
     * The view has no size during construction, so this starts out empty and is replaced in
     * `onSizeChanged`.
     */
    private var bounds: RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())

    init {
        context.theme.obtainStyledAttributes(attrs, ThemeAttrIds.textAttrs, 0, 0).apply {
            try {
                // Reads the border width in dp from the first theme attribute, defaulting to 2,
                // and converts it to pixels. A value of zero or less means no border is drawn.
                borderWidth = getFloat(0, borderWidth) * resources.displayMetrics.density
            } finally {
                recycle()
            }
        }

        if (borderWidth > 0f) {
            borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = -430767
                style = Paint.Style.STROKE
                strokeWidth = borderWidth
            }
        } else {
            borderPaint = null
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            // The clip is saved and restored so that the border ring drawn afterwards is not
            // clipped.
            it.save()
            if (clipPath != null) {
                it.clipPath(clipPath!!)
            }
            if (bitmap != null) {
                // The bitmap is stretched over the whole view to fill the circle, without keeping
                // its aspect ratio.
                it.drawBitmap(this.bitmap!!, null as Rect?, bounds, null as Paint?)
            } else {
                // The placeholder fills a square from the top-left corner, sized to the shorter
                // side.
                UserImageStore.placeholderDrawable?.setBounds(0, 0, min(width, height), min(width, height))
                UserImageStore.placeholderDrawable?.draw(it)
            }
            it.restore()

            borderPaint?.let { paint ->
                it.drawCircle((width / 2f), (height / 2f), circleRadius, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredSize = MeasureSpec.getSize(widthMeasureSpec)
        val measuredWidth = resolveSizeAndState(desiredSize, widthMeasureSpec, 0)
        val measuredHeight = resolveSizeAndState(desiredSize, widthMeasureSpec, 0)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The stroke is centred on this radius, so subtracting the border width keeps the whole
        // ring inside. Example: a 100-pixel view with a 4-pixel border gives radius 48 and a
        // stroke from 46 to 50.
        circleRadius = (min(width, height) - borderWidth) / 2f
        val circle = Path().apply {
            addCircle((width / 2f), (height / 2f), circleRadius, Path.Direction.CCW)
        }
        clipPath = circle
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        invalidate()
    }
}
