/*
 * Shows one private chat room by binding to PrivateChatService while the screen is in the
 * foreground. Once bound, it asks the service for the room's history, joins the room, and sends
 * typed text through it. The rows come from the companion list Messages handed to MessageAdapter,
 * which is redrawn when an "notifyAdapter" broadcast arrives. The binding and the receiver are
 * created in onResume and released in onPause, so chatService is usable only while mBound is true.
 */
package com.selteto.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.selteto.R
import com.selteto.adapters.MessageAdapter
import com.selteto.helpers.User
import com.selteto.pojo.MessageViewModel
import com.selteto.services.PrivateChatService
import com.selteto.util.AppConstant

class PrivateChatAct : BaseActivity(), View.OnClickListener {
    lateinit var user: User
    var adapter: MessageAdapter? = null
    /**
     * True from onServiceConnected until onServiceDisconnected or onPause; the send button checks
     * it before touching chatService.
     */
    var mBound: Boolean = false
    /**
     * Room key used for history, join and send; onCreate replaces this default with the
     * PRIVATE_ROOM_ID extra.
     */
    var PRIVATE_ROOM_ID = "CHAT15542"
    var myReceiver: MyReceiver? = null
    /**
     * Assigned on connection and not cleared afterwards, so code tests mBound rather than null.
     */
    var chatService: PrivateChatService? = null

    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(arg0: ComponentName, binder: IBinder) {
            // The cast relies on the service's binder being its LocalBinder.
            val localBinder = binder as PrivateChatService.LocalBinder
            chatService = localBinder.service
            mBound = true
            // History is requested before joining, and this repeats on every bind, which happens
            // on each resume.
            chatService!!.GetMessageHistory(PRIVATE_ROOM_ID)
            chatService!!.Join(PRIVATE_ROOM_ID)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        // The progress bar stays visible until the first notifyAdapter broadcast hides it.
        showProgress()
        user = User()
        intent.getStringExtra(AppConstant.PROFILE_NAME)
        PRIVATE_ROOM_ID = intent.getStringExtra(AppConstant.PRIVATE_ROOM_ID)
        val tvRoomName = findViewById<TextView>(R.id.tv_country)
        tvRoomName.text = intent.getStringExtra(AppConstant.DISNAME)

        val messageList = findViewById<GridView>(R.id.gvMessages)
        // Keeps the list scrolled to the newest row as items are added.
        messageList.transcriptMode = GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        // The adapter holds the shared list itself, so changes to Messages appear only after
        // notifyDataSetChanged.
        adapter = MessageAdapter(this, Messages)
        messageList.adapter = adapter

        val sendMessageButton = findViewById<ImageButton>(R.id.btnSend)
        sendMessageButton.setOnClickListener {
            // Taps before the service connects are ignored, and the typed text is kept.
            if (!mBound) return@setOnClickListener
            val messageEditor = findViewById<EditText>(R.id.editMessage)
            // Empty text is not sent, but the field is cleared in both cases.
            if (messageEditor.text.toString().length != 0)
                chatService!!.Send(PRIVATE_ROOM_ID, messageEditor.text.toString())
            findViewById<EditText>(R.id.editMessage)
                .setText("")
        }
        listeners()
        setGoogleAds()
        setFbAds()

    }

    override fun onResume() {
        super.onResume()
        val mIntent = Intent(this, PrivateChatService::class.java)
        // BIND_AUTO_CREATE starts the service if needed; each resume binds again and reruns
        // onServiceConnected.
        bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE)

        myReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("newMessage")
        intentFilter.addAction("notifyAdapter")
        intentFilter.addAction("joinLobby")
        // Only the actions added to this filter reach onReceive.
        registerReceiver(myReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(myReceiver)
        // mBound is reset here because onServiceDisconnected is not called for an ordinary unbind.
        unbindService(mConnection)
        mBound = false
    }

    inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(arg0: Context, intent: Intent) {
            // notifyAdapter redraws the list from Messages and ends the loading state.
            if (intent.action == "notifyAdapter") {
                adapter!!.notifyDataSetChanged()
                hideProgress()
            } else if (intent.action == "SingleChatRoomCreated") {
                chatService!!.Join(PRIVATE_ROOM_ID)
                chatService!!.GetMessageHistory(PRIVATE_ROOM_ID)
                supportActionBar!!.title = "Lobby"

            } else if (intent.action == "joinLobby") {
                // Switches the shared current room to "Lobby" and loads that room instead of
                // PRIVATE_ROOM_ID.
                User.CurrentRoom = "Lobby"
                chatService!!.Join(User.CurrentRoom)
                chatService!!.GetMessageHistory(User.CurrentRoom)
                supportActionBar!!.title = "Lobby"
            }
        }
    }

    private fun listeners(){
        val ivBackArrow = findViewById<ImageView>(R.id.iv_back)
        ivBackArrow.setOnClickListener(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        /**
         * Exposes Messages as a plain static field to Java callers; one list is shared by every
         * instance of this screen.
         */
        @JvmField
        var Messages = ArrayList<MessageViewModel>()
    }

    override fun onClick(v: View) {
        val ivBackArrow = findViewById<ImageView>(R.id.iv_back)
        // Only the back arrow is handled; it calls the base back behaviour directly.
        if (v === ivBackArrow){
            super.onBackPressed()
        }
    }

}
