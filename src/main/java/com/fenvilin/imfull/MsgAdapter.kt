/*
 * Binds each Msg in items to an ItemMsgBinding row, choosing the side and bubble drawable by
 * whether the sender's name equals me.
 */
package com.fenvilin.imfull

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenvilin.imfull.databinding.ItemMsgBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 一条聊天消息：发送者名字、文字、时间（毫秒）。 */
data class Msg(val name: String, val text: String, val ts: Long)

/** 消息列表：自己发的靠右、用 bubble_me，别人发的靠左、用 bubble_other。 */
class MsgAdapter(
    val items: List<Msg>,
    val me: String
) : RecyclerView.Adapter<MsgAdapter.VH>() {
    /**
     * Formats as month-day hour:minute in the device's default time zone, with no year.
     */
    private val timeFmt = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    class VH(val b: ItemMsgBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemMsgBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val m = items[position]
        // An empty me matches nobody, so every message is drawn on the left. Ownership is decided
        // by name only, so another user with the same name also appears on the right.
        val mine = me.isNotEmpty() && m.name == me
        holder.b.msgRow.gravity = if (mine) Gravity.END else Gravity.START
        holder.b.nameText.text = m.name
        holder.b.bubbleText.text = m.text
        holder.b.bubbleText.setBackgroundResource(if (mine) R.drawable.bubble_me else R.drawable.bubble_other)
        holder.b.timeText.text = timeFmt.format(Date(m.ts))
    }
}
