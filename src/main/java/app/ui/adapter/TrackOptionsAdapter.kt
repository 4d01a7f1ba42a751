/*
 * Builds the options sheet for one ambience track: row 0 is a header titled with the track, row 1
 * is a chip section, and each following row edits one of track.params. Type 1 parameters get a
 * slider, placed by the stored value between the parameter's bounds. Type 2 parameters get a chip
 * group with the stored choice checked. Header and section holders are created once and reused,
 * and row ids equal positions.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.core.Utils
import app.data.AmbienceTrackState
import app.data.Track
import app.ui.holder.ChoiceGroupHolder
import app.ui.holder.MtParameterViewHolder
import com.google.android.material.chip.Chip
import com.brirotix.app.R
import kotlin.math.roundToInt

/**
 * Adapter used to populate the track options RecyclerView.
 *
 * It shows a header, chip-group section, and one row per track parameter.
 */
class TrackOptionsAdapter(private val parentView: ViewGroup, var track: AmbienceTrackState) : PayloadAdapter() {
  
  /**
   * Passed to the section holder's chips only when that holder is first created, so it needs to be
   * set before the section row is first created; later changes are not applied by this class.
   */
  var filters: Array<Track>? = null
  var headerHolder: TrackOptionsHeaderViewHolder? = null
  var sectionHolder: ChoiceGroupHolder? = null
  var visible = true
  var active  = true
  
  
  init {
    setHasStableIds(true)
  }
  
  
  override fun getItemCount(): Int {
    return track.params.size + 2
  }
  
  
  override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
    when (getItemViewType(pos)) {
      SECTION -> {
        (holder as ChoiceGroupHolder).refresh()
      }
      
      // Parameter rows start at position 2, so position p edits track.params[p - 2].
      PARAM -> {
        holder as MtParameterViewHolder
        
        //Set parent GUI elements
        val param = track.params[pos - 2]
        
        holder.currentItem = param
        holder.itemView.findViewById<View>(R.id.disabler).visibility = View.GONE
        holder.titleView.text = param.title
        holder.slider.visibility = if (param.type == 1) View.VISIBLE else View.GONE
        holder.choiceGroup.visibility = if (param.type == 2) View.VISIBLE else View.GONE
        
        //Remove old child elements
        holder.choiceGroup.removeAllViews()
        // Together with removeAllViews, this clears the previous parameter's chips and selection,
        // since holders are recycled.
        holder.choiceGroup.clearCheck()
        
        when (param.type) {
          1 -> {
            //Slider
            val state = holder.adapter.track
            // The value is looked up by case-insensitive title in the holder's adapter track, and
            // the checks fall back to 0 when the title is missing or paramValues is shorter.
            val index = state.params.indexOfFirst { it.title.equals(param.title, ignoreCase = true) }
            // Map the stored value of the parameter into the 0..1 range between its bounds
            val normalized = if (index >= 0 && index < state.paramValues.size && index < state.params.size) {
              val found = state.params[index]
              ((state.paramValues[index] - found.minValue) / (found.maxValue - found.minValue)).toFloat()
            } else {
              0f
            }
            // Example: min 0, max 10 and a stored 2.5 give 0.25, so a slider max of 100 yields
            // progress 25.
            holder.slider.progress = (holder.slider.max * normalized).roundToInt()
          }
          
          2 -> {
            //Chip group
            val selected = holder.adapter.track.getParamValue(param.title).toInt()
            
            for ((i, value) in param.choices.withIndex()) {
              val chip = Chip(holder.itemView.context, null)

              // The chip id is its choice index, which is compared with the stored value to decide
              // which chip is checked.
              chip.id = i
              chip.text = value
              chip.isCheckable = true
              chip.isCloseIconVisible = false
              chip.isCheckedIconVisible = false
              chip.setTextAppearanceResource(R.style.chipText)

              // These tints are cached in static fields of the view holder and loaded only once
              chip.setTextColor(MtParameterViewHolder.activeTint ?: ResourcesCompat.getColorStateList(holder.itemView.context.resources, R.color.chip_text_colors, null)!!.also { MtParameterViewHolder.activeTint = it })
              chip.setChipBackgroundColor(MtParameterViewHolder.inactiveTint ?: ResourcesCompat.getColorStateList(holder.itemView.context.resources, R.color.chip_background_colors, null)!!.also { MtParameterViewHolder.inactiveTint = it })

              chip.chipStartPadding = Utils.dpToPx(10)
              chip.chipEndPadding = Utils.dpToPx(10)
              chip.chipMinHeight = Utils.dpToPx(38)

              if (chip.id == selected) chip.isChecked = true

              holder.choiceGroup.addView(chip)
            }
          }
        }
        
        holder.refresh()
      }
    }
  }
  
  
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return when (viewType) {
      HEADER -> {
        // Reuses the single header holder and only updates its title; a null track title falls
        // back to the generic string.
        if (headerHolder != null) headerHolder!!.apply {
          setTitle(if (track.title != null) track.title!! else parent.context.getString(R.string.track_options))
        }
        else TrackOptionsHeaderViewHolder(parent.context).apply {
          headerHolder = this
          setTitle(if (track.title != null) track.title!! else parent.context.getString(R.string.track_options))
        }
      }
      
      SECTION -> {
        // The section holder is returned as it is; its content is updated through refresh in
        // onBindViewHolder.
        if (sectionHolder != null) sectionHolder!!
        else ChoiceGroupHolder(parent, this).also {
          filters?.let { f -> it.bindChips(f) }
          sectionHolder = it
        }
      }
      
      else -> {
        MtParameterViewHolder(parent, this)
      }
    }
  }
  
  
  /**
   * Inflated against the adapter's parentView rather than the parent passed to onCreateViewHolder,
   * without attaching to it.
   */
  inner class TrackOptionsHeaderViewHolder(ctx: Context) : ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.header_mt_options, parentView, false)) {
    
    fun setTitle(title: String) {
      itemView.findViewById<TextView>(R.id.popupTitle).text = title
    }
  }
  
  
  override fun getItemId(pos: Int): Long {
    return pos.toLong()
  }
  
  
  override fun getItemViewType(position: Int): Int {
    return when (position) {
      0 -> HEADER
      1 -> SECTION
      else -> PARAM
    }
  }
  
  
  companion object {
    
    const val HEADER = 1
    const val SECTION = 11
    const val PARAM = 10
  }
}
