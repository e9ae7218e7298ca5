package com.selteto.helpers

import com.selteto.pojo.MessageViewModel

object Globals {
    // The public chat's messages, shown by ChatActivity
    val Messages = ArrayList<MessageViewModel>()
    // The room names that GetRooms answered
    val Rooms = ArrayList<String>()
}
