/*
 * Binds a fixed list of wall posts into RecyclerView rows showing author, time, body, like count,
 * reply count and each reply as a text line. Clicks on like, reply, edit and delete pass that
 * row's post to the WallHost. Edit and delete are shown only for admin posts. The adapter never
 * changes items itself, so the host must update the post and notify the adapter to refresh a row.
 */
package com.fenvilin.imfull

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 帖子列表。点赞/回复/编辑/删除通过 [WallHost] 回调交给宿主处理。 */
class WallAdapter(
    val items: List<WallPost>,
    val host: WallHost
) : RecyclerView.Adapter<WallAdapter.VH>() {

    interface WallHost {
        fun onLike(post: WallPost)
        fun onReply(post: WallPost)
        fun onEdit(post: WallPost)
        fun onDelete(post: WallPost)
    }

    /**
     * ts is epoch milliseconds and is shown in local time without a year; for example, 5 March
     * 14:07 displays as "03-05 14:07".
     */
    private val timeFmt = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.wallName)
        val time: TextView = v.findViewById(R.id.wallTime)
        val body: TextView = v.findViewById(R.id.wallBody)
        val like: TextView = v.findViewById(R.id.likeBtn)
        val reply: TextView = v.findViewById(R.id.replyBtn)
        val edit: TextView = v.findViewById(R.id.editBtn)
        val del: TextView = v.findViewById(R.id.delBtn)
        val repliesBox: LinearLayout = v.findViewById(R.id.repliesBox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_wall, parent, false)
        return VH(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = items[position]
        holder.name.text = p.name
        holder.time.text = timeFmt.format(Date(p.ts))
        holder.body.text = p.text
        holder.like.text = "👍 ${p.likes}"
        // A liked post shows its count in blue; otherwise it uses the secondary color.
        holder.like.setTextColor(
            holder.itemView.context.getColor(
                if (p.liked) R.color.blue else R.color.sub
            )
        )
        holder.reply.text = "回复 ${p.replies.size}"

        // Listeners are set again on every bind so that a recycled holder reports the post now in
        // this position.
        holder.like.setOnClickListener { host.onLike(p) }
        holder.reply.setOnClickListener { host.onReply(p) }
        // Both states are set explicitly because a reused holder may still show buttons from a
        // previous admin post.
        holder.edit.visibility = if (p.admin) View.VISIBLE else View.GONE
        holder.del.visibility = if (p.admin) View.VISIBLE else View.GONE
        holder.edit.setOnClickListener { host.onEdit(p) }
        holder.del.setOnClickListener { host.onDelete(p) }

        // Clears reply views left by the previous binding of this holder before adding this post's
        // replies.
        holder.repliesBox.removeAllViews()
        for (r in p.replies) {
            val tv = TextView(holder.itemView.context)
            tv.text = "${r.name}：${r.text}"
            tv.setTextColor(holder.itemView.context.getColor(R.color.sub))
            tv.textSize = 13f
            tv.setPadding(0, 6, 0, 6)
            holder.repliesBox.addView(tv)
        }
    }
}
