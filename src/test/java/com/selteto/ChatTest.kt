package com.selteto

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import com.github.signalr4j.client.hubs.HubProxy
import com.selteto.activity.ChatActivity
import com.selteto.activity.CommentsActivity
import com.selteto.activity.PrivateChatAct
import com.selteto.helpers.Globals
import com.selteto.pojo.MessageViewModel
import com.selteto.services.ChatService
import com.selteto.services.PrivateChatService
import com.selteto.util.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @Before
    fun setUp() {
        Backend.start()
    }

    private fun history(hub: HubProxy, room: String) =
        hub.invoke(Array<MessageViewModel>::class.java, "GetMessageHistory", room).get().toList()

    private fun send(activity: android.app.Activity, text: String) {
        activity.findViewById<EditText>(R.id.editMessage).setText(text)
        activity.findViewById<View>(R.id.btnSend).performClick()
    }

    @Test
    fun publicChatSendsShowsArrivalsAndOpensTheSendersProfile() {
        val me = Backend.newUser("Alice")
        Backend.logIn(me)
        Backend.serve(ChatService::class.java)
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        Backend.waitFor { chat.supportActionBar!!.title == "Lobby" && chat.progressBar.visibility == View.GONE }
        send(chat, "")
        send(chat, "hello lobby")
        val other = Backend.newUser("Bob")
        val bob = Backend.hub(other)
        Backend.waitFor { history(bob, "Lobby").any { it.SenderUserName == me } }
        assertEquals(listOf("hello lobby"), history(bob, "Lobby").filter { it.SenderUserName == me }.map { it.Content })
        bob.invoke("Join", "Lobby").get()
        bob.invoke("Send", "Lobby", "hi from bob").get()
        val list = chat.findViewById<GridView>(R.id.gvMessages)
        Backend.waitFor { Globals.Messages.lastOrNull()?.Content == "hi from bob" && list.adapter.count == Globals.Messages.size }

        val row = list.adapter.getView(list.adapter.count - 1, null, list)
        row.findViewById<View>(R.id.txtMessageOwner).performClick()
        val profile = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, profile.component!!.className)
        assertEquals(other, profile.getStringExtra(AppConstant.PROFILE_NAME))
        assertEquals("Bob", profile.getStringExtra(AppConstant.DISPLAY_NAME))
    }

    @Test
    fun privateChatFromAProfileRunsInThePairsRoom() {
        val me = Backend.newUser("Carol")
        val other = Backend.newUser("Dave")
        Backend.logIn(me)
        Backend.serve(PrivateChatService::class.java)
        val profile = Intent(RuntimeEnvironment.getApplication(), CommentsActivity::class.java)
            .putExtra(AppConstant.PROFILE_NAME, other).putExtra(AppConstant.DISPLAY_NAME, "Dave")
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, profile).setup().get()
        Backend.waitFor { Globals.Rooms.contains("Lobby") }
        comments.findViewById<View>(R.id.tv_chat).performClick()
        Backend.waitFor { comments.isFinishing }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PrivateChatAct::class.java.name, started.component!!.className)
        val room = started.getStringExtra(AppConstant.PRIVATE_ROOM_ID)!!

        val chat = Robolectric.buildActivity(PrivateChatAct::class.java, started).setup().get()
        send(chat, "hi dave")
        val dave = Backend.hub(other)
        assertEquals(room, dave.invoke(String::class.java, "CreatePrivateRoom", me).get())
        Backend.waitFor { history(dave, room).isNotEmpty() }
        assertEquals(listOf("hi dave"), history(dave, room).map { it.Content })
        assertTrue(history(dave, "Lobby").none { it.Content == "hi dave" })
        dave.invoke("Join", room).get()
        dave.invoke("Send", room, "hi carol").get()
        Backend.waitFor { PrivateChatAct.Messages.lastOrNull()?.Content == "hi carol" }
    }
}
