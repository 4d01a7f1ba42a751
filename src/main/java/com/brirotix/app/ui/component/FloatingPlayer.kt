/*
 * A compound view that inflates the floating player layout into itself, keeps references to its
 * container, title, image and play/pause button, and starts with the white style. setStyle changes
 * the background, button colour, text colour and image border together, so the four views stay
 * matched to one theme.
 */
package com.brirotix.app.ui.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatingPlayer @JvmOverloads constructor(ctx: Context, set: AttributeSet?) :
    ConstraintLayout(ctx, set, 0) {

    /**
     * These fields are assigned in init only after inflation, because findViewById can only find
     * children that are already inflated.
     */
    val player: ConstraintLayout

    val text: TextView
    val image: AmbienceImage
    val playButton: PlayPauseButton

    init {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_floating_player, this)

        this.player = this.findViewById(R.id.floatingPlayerRoot)
        this.text = this.findViewById(R.id.playerAmbienceTitle)
        this.image = this.findViewById(R.id.playerAmbienceImage)
        this.playButton = this.findViewById(R.id.playPauseButton)

        // Because setStyle waits 100 ms, the first frames are drawn before this default style is
        // applied.
        this.setStyle("white")
    }

    /**
     * White gets dark controls with a 1.0 border. Blue and any other value get white controls with
     * a 2.6 border, and any style other than blue or white uses the pink background.
     */
    fun setStyle(style: String) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(100)

            when(style) {
                "blue" -> {
                    player.setBackgroundResource(R.drawable.bg_player_blue)
                    playButton.color = 0xFFFFFFFF.toInt()
                    text.setTextColor(Color.WHITE)
                    image.setBorderWidth(2.6f)
                }
                "white" -> {
                    player.setBackgroundResource(R.drawable.bg_player_white)
                    playButton.color = 0xFF4A4A4A.toInt()
                    text.setTextColor(Color.BLACK)
                    image.setBorderWidth(1.0f)
                }
                else -> {
                    player.setBackgroundResource(R.drawable.bg_player_pink)
                    playButton.color = 0xFFFFFFFF.toInt()
                    text.setTextColor(Color.WHITE)
                    image.setBorderWidth(2.6f)
                }
            }
        }
    }

}
