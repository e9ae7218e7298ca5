/*
 * Adds room-list and private-room calls to HubService, each queued through whenConnected until the
 * hub is up. GetRooms replaces Globals.Rooms on the main thread without broadcasting, so readers
 * must read it again themselves; CreatePrivateRoom sends the server's room id in a
 * SingleChatRoomCreated broadcast under the RoomID extra.
 */
package com.selteto.services

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.selteto.activity.PrivateChatAct
import com.selteto.helpers.Globals

/** The private chats: messages in PrivateChatAct.Messages, the room list and the two-person rooms. */
class PrivateChatService : HubService(PrivateChatAct.Messages) {

    inner class LocalBinder : Binder() {
        val service: PrivateChatService
            get() = this@PrivateChatService
    }

    override fun onBind(intent: Intent): IBinder = LocalBinder()

    fun GetRooms() {
        whenConnected {
            proxy.invoke(Array<String>::class.java, "GetRooms").done { rooms ->
                onMain {
                    Globals.Rooms.clear()
                    Globals.Rooms.addAll(rooms)
                }
            }
        }
    }

    fun CreatePrivateRoom(userName: String) {
        whenConnected {
            proxy.invoke(String::class.java, "CreatePrivateRoom", userName).done { roomId ->
                onMain { broadcast(Intent("SingleChatRoomCreated").putExtra("RoomID", roomId)) }
            }
        }
    }
}
