package com.selteto.services

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.selteto.helpers.Globals

/** The public chat: its messages are Globals.Messages; once connected it asks ChatActivity to join its room. */
class ChatService : HubService(Globals.Messages) {

    inner class LocalBinder : Binder() {
        val service: ChatService
            get() = this@ChatService
    }

    override fun onBind(intent: Intent): IBinder = LocalBinder()

    override fun onConnected() {
        broadcast(Intent("joinLobby"))
    }
}
