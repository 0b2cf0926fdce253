/*
 * Binds a list of Conv entries to item_conv rows in a RecyclerView, showing each title, a one-line
 * preview and an unread badge. Row taps and long presses are forwarded with the bound Conv to the
 * callbacks passed in.
 */
package com.fenvilin.imfull

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ConvAdapter(
    val items: List<Conv>,
    val onClick: (Conv) -> Unit,
    val onLongClick: ((Conv) -> Unit)? = null
) : RecyclerView.Adapter<ConvAdapter.VH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_conv, parent, false)
        return VH(v)
    }
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val c = items[position]
        holder.title.text = c.title
        // The preview prefers lastText, and falls back to sub only when lastText is empty.
        holder.sub.text = c.lastText.ifEmpty { c.sub }
        if (c.unread > 0) {
            holder.badge.visibility = View.VISIBLE
            // Counts above 99 collapse to a fixed label, so 150 shows "99+" while 7 shows "7".
            holder.badge.text = if (c.unread > 99) "99+" else c.unread.toString()
        } else {
            // Both branches set visibility because holders are reused, and skipping this would
            // leave a badge from an earlier row on screen.
            holder.badge.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { onClick(c) }
        // Returns true even when onLongClick is null, so a long press is always consumed.
        holder.itemView.setOnLongClickListener {
            onLongClick?.invoke(c)
            true
        }
    }
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.convTitle)
        val sub: TextView = v.findViewById(R.id.convSub)
        val badge: TextView = v.findViewById(R.id.convBadge)
    }
}
