/*
 * A chat screen binds to ChatService while it is visible, asks it for message history once
 * connected, and shows the shared Globals.Messages list in a grid. Sending, history requests and
 * joins all target AppConstant.CHATID when it is non-empty, and User.CurrentRoom otherwise. A
 * receiver registered from onStart to onStop handles "notifyAdapter" by refreshing the grid and
 * hiding the progress bar, and handles "joinLobby" by switching rooms. Tapping a message's owner
 * name or avatar opens CommentsActivity for the sender at the position stored in that view's tag.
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

import com.bumptech.glide.Glide
import com.selteto.R
import com.selteto.adapters.MessageAdapter
import com.selteto.helpers.Globals
import com.selteto.helpers.User
import com.selteto.services.ChatService
import com.selteto.util.AppConstant

class ChatActivity : BaseActivity(), View.OnClickListener
{
    var adapter: MessageAdapter? = null
    var myReceiver: MyReceiver? = null
    var chatService: ChatService? = null
    var mBound = false
    lateinit var user: User

    // Binding is asynchronous, so chatService is null until this callback runs; history is
    // requested here rather than in onStart for that reason.
    private val mConnection: ServiceConnection = object : ServiceConnection
    {
        override fun onServiceConnected(className: ComponentName, service: IBinder)
        {
            val binder = service as ChatService.LocalBinder
            chatService = binder.service
            mBound = true
            // For example, with CHATID "abc", history for "abc" is fetched whatever
            // User.CurrentRoom holds.
            if (AppConstant.CHATID.isEmpty()) {
                chatService!!.GetMessageHistory(User.CurrentRoom)
            } else {
                chatService!!.GetMessageHistory(AppConstant.CHATID)
            }
        }

        // Only the flag is cleared; chatService keeps its last reference, so code must test mBound
        // before using it.
        override fun onServiceDisconnected(arg0: ComponentName)
        {
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        // The bar stays visible until a "notifyAdapter" broadcast calls hideProgress.
        showProgress()
        user = User()
        val gvMessages = findViewById<GridView>(R.id.gvMessages)
        // Keeps the grid scrolled to the newest message as items are added.
        gvMessages.transcriptMode = GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        // The adapter reads the same list that onBackPressed clears and that onClick indexes by
        // position.
        adapter = MessageAdapter(this, Globals.Messages)
        gvMessages.adapter = adapter
        val btnSend = findViewById<ImageButton>(R.id.btnSend)
        btnSend.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                val et = findViewById<EditText>(R.id.editMessage)
                // Empty text or an unbound service makes the tap do nothing, so chatService!!
                // below is reached only after onServiceConnected.
                if (et.text.isEmpty() || !mBound) return
                if (AppConstant.CHATID.isEmpty()) {
                    chatService!!.Send(User.CurrentRoom, et.text.toString())
                    et.setText("")
                } else {
                    chatService!!.Send(AppConstant.CHATID, et.text.toString())
                    et.setText("")
                }
            }
        })
        val countryName = intent.getStringExtra("country_name")
        // When the extra is absent, 1 is passed to Glide as the image to load.
        val countryImage = intent.getIntExtra("country_image", 1)
        if (countryName != null) {
            val country = findViewById<TextView>(R.id.tv_country)
            country.setText(countryName.toString())
        }

        Glide.with(this).load(countryImage).into(findViewById<ImageView>(R.id.iv_flag))
        listeners()
        setGoogleAds()
        setFbAds()
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, ChatService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; mConnection receives the binder later.
        bindService(intent, mConnection, BIND_AUTO_CREATE)
        myReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("newMessage")
        intentFilter.addAction("notifyAdapter")
        intentFilter.addAction("joinLobby")
        // Broadcasts sent while the activity is stopped are not received.
        registerReceiver(myReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(myReceiver)
        // Undoes the bind made in onStart, keeping the two lifecycle calls paired.
        unbindService(mConnection)
        mBound = false
    }

    private fun listeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onBackPressed() {
        // Emptying the shared list means the next chat screen starts with no leftover messages.
        Globals.Messages.clear()
        goBack()
    }

    private fun goBack() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_back)) {
            goBack()
        } else if (v!!.id == R.id.txtMessageOwner) {
            // The adapter's position is stored as a tag under the R.string.owner_name key and
            // indexes Globals.Messages.
            val position = v.getTag(R.string.owner_name) as Int
            val intent = Intent(this, CommentsActivity::class.java)
            // After this, CHATID is non-empty, so later sends, history and joins here target this
            // room id instead of User.CurrentRoom.
            AppConstant.CHATID = User.CurrentRoom
            intent.putExtra(AppConstant.PROFILE_NAME, Globals.Messages[position].SenderUserName)
            intent.putExtra(AppConstant.DISPLAY_NAME, Globals.Messages[position].From)
            startActivity(intent)
        } else if (v.id == R.id.imgMessageAvatar) {
            val position = v.getTag(R.string.owner_name) as Int
            val intent = Intent(this, CommentsActivity::class.java)
            AppConstant.CHATID = User.CurrentRoom
            intent.putExtra(AppConstant.PROFILE_NAME, Globals.Messages[position].SenderUserName)
            intent.putExtra(AppConstant.DISPLAY_NAME, Globals.Messages[position].From)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mBound) {
            unbindService(mConnection)
            mBound = false
        }
    }

    // As an inner class, it reads the activity's adapter and chatService directly.
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "notifyAdapter") {
                adapter!!.notifyDataSetChanged()
                hideProgress()
            } else if (intent.action == "joinLobby") {
                // CurrentRoom becomes "Lobby", but when CHATID is set, the join and history calls
                // use CHATID. In both cases the title shows "Lobby".
                User.CurrentRoom = "Lobby"
                if (AppConstant.CHATID.isEmpty()) {
                    chatService!!.Join(User.CurrentRoom)
                    chatService!!.GetMessageHistory(User.CurrentRoom)
                    supportActionBar!!.title = "Lobby"
                } else {
                    chatService!!.Join(AppConstant.CHATID)
                    chatService!!.GetMessageHistory(AppConstant.CHATID)
                    supportActionBar!!.title = "Lobby"
                }
            }
        }
    }


}
