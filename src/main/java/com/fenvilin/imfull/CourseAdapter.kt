/*
 * Binds Course entries to item_tt rows. The title gets a mute marker, and the subtitle is built
 * from the day name, period, time range, place and teacher. Empty parts are skipped and the rest
 * are joined with " · ". Taps and long presses pass the bound Course to the two callbacks.
 */
package com.fenvilin.imfull

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CourseAdapter(
    val items: List<Course>,
    val onClick: (Course) -> Unit,
    val onLongClick: (Course) -> Unit
) : RecyclerView.Adapter<CourseAdapter.VH>() {
    companion object {
        /**
         * Index 0 is a blank placeholder so day numbers 1 to 7 index the array directly.
         */
        private val DAY_NAMES = arrayOf("", "周一", "周二", "周三", "周四", "周五", "周六", "周日")
        /**
         * Out-of-range days, such as the 0 from a null JSON course, give an empty string.
         */
        fun dayName(day: Int): String = if (day in 1..7) DAY_NAMES[day] else ""
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tt, parent, false)
        return VH(v)
    }
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: VH, position: Int) {
        val c = items[position]
        // Muted courses get a bell-off prefix, so the state is visible without opening the entry.
        holder.title.text = "${if (c.muted) "🔕 " else ""}${c.title}"
        val parts = ArrayList<String>()
        if (c.day in 1..7) parts.add(dayName(c.day))
        if (c.period.isNotEmpty()) parts.add(c.period)
        // Empty start or end values are dropped before joining, so "08:00" and "09:40" give
        // "08:00-09:40", and a start alone gives "08:00" with no dash.
        val time = listOfNotNull(c.start.takeIf { it.isNotEmpty() }, c.end.takeIf { it.isNotEmpty() }).joinToString("-")
        if (time.isNotEmpty()) parts.add(time)
        if (c.place.isNotEmpty()) parts.add(c.place)
        if (c.teacher.isNotEmpty()) parts.add(c.teacher)
        // For example, day 1 with period "1-2" and place "A101" and nothing else gives "周一 · 1-2 ·
        // A101".
        holder.sub.text = parts.joinToString(" · ")
        holder.itemView.setOnClickListener { onClick(c) }
        // Returning true consumes the long press, so no ordinary click fires after it.
        holder.itemView.setOnLongClickListener { onLongClick(c); true }
    }
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.ttTitle)
        val sub: TextView = v.findViewById(R.id.ttSub)
    }
}
