/*
 * Handles partial rebinds: a bind with payloads only calls refresh on BaseViewHolder rows, while a
 * bind without payloads runs the full bind.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.holder.BaseViewHolder

abstract class PayloadAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (holder is BaseViewHolder) {
            holder.refresh()
        }
    }
}
