/*
 * Binds each CommentsData to an item_comment row and hands the delete icon's clicks to the context
 * the row was inflated with, which must implement View.OnClickListener or the cast throws. The
 * listener reads the comment's Id and the row's position from two tags keyed by string resource
 * ids.
 */
package com.selteto.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selteto.R
import com.selteto.pojo.CommentsData

/** Shows a profile's comments; the delete control goes to the activity, tagged with the comment's id and position. */
class CommentsAdapter(private val list: ArrayList<CommentsData>) : RecyclerView.Adapter<CommentsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val user: TextView = view.findViewById(R.id.tv_user)
        val comment: TextView = view.findViewById(R.id.tv_comment)
        val time: TextView = view.findViewById(R.id.tv_time)
        val ed: ImageView = view.findViewById(R.id.ed)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = list[position]
        holder.user.text = data.UserName
        holder.comment.text = data.ChatData
        holder.time.text = data.CommentDateTime
        // Keyed tags leave the view's plain tag free; setTag with a key needs an application
        // resource id, which R.string ids are.
        holder.ed.setTag(R.string.comment_id, data.Id)
        holder.ed.setTag(R.string.comment_position, position)
        holder.ed.setOnClickListener(holder.itemView.context as View.OnClickListener)
    }
}
