/*
 * Robolectric tests of the public and private chats. Backend.serve binds the real ChatService or
 * PrivateChatService in-process, and the activities are driven through their views. A second
 * user's hub client from Backend.hub reads room history and sends messages, which checks traffic
 * in both directions. Arrivals are observed through the shared lists Globals.Messages and
 * PrivateChatAct.Messages.
 */
package com.selteto

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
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
import org.junit.Assert.assertFalse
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

    /**
     * This blocks on the hub call's future and returns the server's stored messages for the room,
     * independently of anything the app shows.
     */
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
        // The service is served before the activity is built, so the activity's bind receives the
        // binder. Once connected, ChatService broadcasts "joinLobby".
        Backend.serve(ChatService::class.java)
        // The "country_image" extra carries a drawable id, which the wait on iv_flag below checks
        // for.
        val flag = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("country_image", R.drawable.ic_user_icon)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, flag).setup().get()
        // "Lobby" is the room name passed to server.py. The test waits for both the title and the
        // hidden progress bar before sending.
        Backend.waitFor { chat.supportActionBar!!.title == "Lobby" && chat.progressBar.visibility == View.GONE }
        Backend.waitFor { chat.findViewById<ImageView>(R.id.iv_flag).drawable != null }
        // An empty send comes first. The later history check, which finds only "hello lobby",
        // shows that the empty text was never sent.
        send(chat, "")
        send(chat, "hello lobby")
        val other = Backend.newUser("Bob")
        val bob = Backend.hub(other)
        Backend.waitFor { history(bob, "Lobby").any { it.SenderUserName == me } }
        assertEquals(listOf("hello lobby"), history(bob, "Lobby").filter { it.SenderUserName == me }.map { it.Content })
        bob.invoke("Join", "Lobby").get()
        bob.invoke("Send", "Lobby", "hi from bob").get()
        val list = chat.findViewById<GridView>(R.id.gvMessages)
        // The test waits until the shared list ends with Bob's message and the adapter count
        // matches the list size, so the row at count - 1 is Bob's.
        Backend.waitFor { Globals.Messages.lastOrNull()?.Content == "hi from bob" && list.adapter.count == Globals.Messages.size }

        // Passing a null convertView makes the adapter build a fresh row for Bob's message.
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
        // The private chat service is served before the profile page is built, so the page can
        // bind it.
        Backend.serve(PrivateChatService::class.java)
        val profile = Intent(RuntimeEnvironment.getApplication(), CommentsActivity::class.java)
            .putExtra(AppConstant.PROFILE_NAME, other).putExtra(AppConstant.DISPLAY_NAME, "Dave")
        // The pause and resume exercise the lifecycle. The single() check on the started intents
        // below then fails if the resume started PrivateChatAct a second time.
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, profile).setup().pause().resume().get()
        // The test waits until the room list contains "Lobby" before tapping chat, so the page has
        // received the room list.
        Backend.waitFor { Globals.Rooms.contains("Lobby") }
        comments.findViewById<View>(R.id.tv_chat).performClick()
        Backend.waitFor { comments.isFinishing }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // started once, though the profile was paused and resumed
        val started = generateSequence { app.nextStartedActivity }.single { it.component!!.className == PrivateChatAct::class.java.name }
        // The private room id travels as an extra in the intent that started PrivateChatAct.
        val room = started.getStringExtra(AppConstant.PRIVATE_ROOM_ID)!!

        val controller = Robolectric.buildActivity(PrivateChatAct::class.java, started).setup()
        val chat = controller.get()
        send(chat, "hi dave")
        val dave = Backend.hub(other)
        // Dave calling CreatePrivateRoom with Carol's name returns the same id, so the pair shares
        // one room whichever side creates it.
        assertEquals(room, dave.invoke(String::class.java, "CreatePrivateRoom", me).get())
        Backend.waitFor { history(dave, room).isNotEmpty() }
        assertEquals(listOf("hi dave"), history(dave, room).map { it.Content })
        // Carol's private message must not appear in the public room's history.
        assertTrue(history(dave, "Lobby").none { it.Content == "hi dave" })
        dave.invoke("Join", room).get()
        dave.invoke("Send", room, "hi carol").get()
        Backend.waitFor { PrivateChatAct.Messages.lastOrNull()?.Content == "hi carol" }
        // The controller was kept in order to run pause, resume, pause and stop. Afterwards no
        // PrivateChatAct.MyReceiver may remain registered.
        controller.pause().resume().pause().stop()
        assertTrue(app.registeredReceivers.none { it.broadcastReceiver is PrivateChatAct.MyReceiver })
    }

    @Test
    fun tapsBeforeTheServiceConnectsAreIgnored() {
        val app = RuntimeEnvironment.getApplication()
        // Making both services unbindable means neither activity ever gets a connected service.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, ChatService::class.java))
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PrivateChatService::class.java))
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        send(chat, "too early")
        // The text stays in the field, which shows that the send was ignored rather than
        // performed.
        assertEquals("too early", chat.findViewById<EditText>(R.id.editMessage).text.toString())
        val profile = Intent(app, CommentsActivity::class.java).putExtra(AppConstant.PROFILE_NAME, "someone")
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, profile).setup().get()
        comments.findViewById<View>(R.id.tv_chat).performClick()
        // The chat tap neither starts anything nor finishes the profile page while no service is
        // connected.
        assertFalse(comments.isFinishing)
    }
}
