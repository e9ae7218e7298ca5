/*
 * Fills item_message rows from the given list, reusing convertView when the ListView offers one.
 * The sender name and the avatar both carry the row's position under one tag key and report clicks
 * to the context, which has to implement View.OnClickListener; the listener can then look the
 * message up by position.
 */
package com.selteto.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.selteto.R
import com.selteto.pojo.MessageViewModel

/** Shows the chat's messages; a tap on the sender or the avatar goes to the activity, tagged with the position. */
class MessageAdapter(private val context: Context, private val messages: ArrayList<MessageViewModel>) : BaseAdapter() {

    override fun getCount(): Int = messages.size

    override fun getItem(position: Int): Any = messages[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_message, parent, false)
        val message = messages[position]
        val owner = view.findViewById<TextView>(R.id.txtMessageOwner)
        val avatar = view.findViewById<ImageView>(R.id.imgMessageAvatar)
        owner.text = message.From
        view.findViewById<TextView>(R.id.txtMessage).text = message.Content
        // Tags and the listener are set on every call because a reused row still holds the
        // previous position.
        for (v in listOf(owner, avatar)) {
            v.setTag(R.string.owner_name, position)
            v.setOnClickListener(context as View.OnClickListener)
        }
        return view
    }
}
