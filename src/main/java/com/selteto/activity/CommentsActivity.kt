/*
 * Shows comments left on another user's profile and lets the current user post or delete comments
 * or open a private chat with that user. onCreate fills the header and the RecyclerView, then
 * loads the comments. Each successful send or delete reloads the whole list from the server
 * instead of editing it in place. While resumed, the activity is bound to PrivateChatService and
 * listens for a room-created broadcast. The chat button asks the service for a room, and the
 * receiver then opens PrivateChatAct with the room id and finishes. Network calls subscribe on the
 * io scheduler, deliver results on the main thread and are tracked in disposables.
 */
package com.selteto.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.icu.util.Calendar
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.selteto.R
import com.selteto.adapters.CommentsAdapter
import com.selteto.helpers.Globals
import com.selteto.pojo.BaseModel
import com.selteto.pojo.CommentsData
import com.selteto.pojo.CommentsModel
import com.selteto.services.PrivateChatService
import com.selteto.util.AppConstant
import com.selteto.util.ConnectionDetector
import com.selteto.util.network.ApiEndPoint

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_comments.*

class CommentsActivity : BaseActivity(), View.OnClickListener {

    var adapter: ArrayAdapter<String>? = null
    // List position of the comment most recently picked for deletion, read from the clicked view's
    // tag.
    var position = 0
    // Profile name from the launching intent, passed on to PrivateChatAct when a room is created.
    var sender = ""
    var age = 0
    // Assigned only in onServiceConnected, so every use must be guarded by mBound to avoid
    // touching an uninitialized lateinit property.
    lateinit var chatService: PrivateChatService
    lateinit var commentsAdapter: CommentsAdapter
    // True from onServiceConnected until onServiceDisconnected or onPause. onClick checks it
    // before calling chatService.
    var mBound = false
    private var myReceiver: MyReceiver? = null
    // Backing list shared with commentsAdapter by reference. It is cleared and refilled in place,
    // then notifyDataSetChanged is called, rather than being replaced.
    var list = ArrayList<CommentsData>()

    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as PrivateChatService.LocalBinder
            chatService = binder.service
            // Rooms are requested as soon as the binder arrives, before mBound is set.
            chatService.GetRooms()
            mBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        // initialize must run before commentsList, because the response callback calls
        // notifyDataSetChanged on the lateinit commentsAdapter created there.
        initialize()
        sender = intent.getStringExtra(AppConstant.PROFILE_NAME)
        // Hides the chat button when the viewed profile is the user's own, since there is nobody
        // to open a private chat with.
        if (intent.getStringExtra(AppConstant.PROFILE_NAME).equals(getFromPrefs(applicationContext, AppConstant.USER_NAME))
        ) {
            tv_chat.visibility = View.GONE
        }
        listeners()
        commentsList()
        setGoogleAds()
        setFbAds()
    }


    override fun onResume() {
        super.onResume()
        // Binding happens on every resume and is undone in onPause, so the service connection and
        // the receiver exist only while the activity is in the foreground.
        bindService(
            Intent(this, PrivateChatService::class.java),                   // service to bind to
            mConnection,                  // ServiceConnection object
            BIND_AUTO_CREATE            // create the service if it isn't running yet
        )
        myReceiver = MyReceiver()
        // Registers the broadcast receiver and create an filter to intercept private chat actions
        val intentFilter = IntentFilter()
        intentFilter.addAction("SingleChatRoomCreated")
        // Registered as not exported, so only broadcasts sent from within the app reach
        // MyReceiver.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun listeners() {
        iv_send.setOnClickListener(this)
        tv_chat.setOnClickListener(this)
    }

    // Loads the comments for the profile named by PROFILE_NAME, requested for the logged-in user.
    // With no connection it only shows a message and leaves list unchanged.
    private fun commentsList() {
        val isConnected = ConnectionDetector.isConnected(applicationContext)
        val map = HashMap<String, String>()
        // The !! throws if USER_NAME is missing from prefs, and this happens before the
        // connectivity check.
        map["UserName"] = getFromPrefs(applicationContext, AppConstant.USER_NAME)!!
        map["OnProfileUser"] = intent.getStringExtra(AppConstant.PROFILE_NAME)
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            disposables.add(requestInterface.getComments(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { commentsModel: CommentsModel ->
                        hideProgress()
                        // The list is cleared before the status check, so any status other than
                        // "0" leaves the RecyclerView empty. setData still runs for every
                        // response.
                        list.clear()
                        if (commentsModel.status == "0") {
                            list.addAll(commentsModel.data)
                        }
                        commentsAdapter.notifyDataSetChanged()
                        setData(commentsModel)
                    },
                    Consumer { throwable: Throwable ->
                        hideProgress()
                        showValidationMessage(AppConstant.INTERNET_FAILURE)
                        println(throwable)
                    }
                ))
        }
    }

    // Fills the profile header. Each field is updated only when non-null, so missing values keep
    // their layout defaults. The gender and DOB views become visible only when a value is present.
    private fun setData(response: CommentsModel) {
        if (response.avatar != null) {
            Glide
                .with(applicationContext)
                .load("${ApiEndPoint.SERVER_BASE}${response.avatar}")
                .into(iv_message)
        }
        if (response.gender != null) {
            tv_gender.visibility = View.VISIBLE
            tv_gender.text = response.gender
        }
        if (response.DOB != null) {
            tv_dob.visibility = View.VISIBLE
            tv_dob.text = response.DOB
        }
    }

    // Parses a dd/MM/yyyy string and stores the computed year difference in age as well as
    // returning it. An unparseable string leaves date null and yields 0.
    private fun getAge(dobString: String): Int {

        var date: Date? = null
        val sdf = SimpleDateFormat("dd/MM/yyyy")

        try {
            date = sdf.parse(dobString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (date == null) return 0
        if (Build.VERSION.SDK_INT < 24) {
            TODO("VERSION.SDK_INT < N")
        }

        val dob = Calendar.getInstance()
        if (Build.VERSION.SDK_INT < 24) {
            TODO("VERSION.SDK_INT < N")
        }

        val today = Calendar.getInstance()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dob.time = date
        }
        val year = dob.get(Calendar.YEAR)
        val month = dob.get(Calendar.MONTH)
        val day = dob.get(Calendar.DAY_OF_MONTH)

        dob.set(year, month + 1, day)
        age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--
        }
        return age
    }

    private fun initialize() {
        // Array adapter over Globals.Rooms using the platform single-line item layout.
        adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Globals.Rooms)
        tv_profileName.text = intent.getStringExtra(AppConstant.DISPLAY_NAME)
        tv_name.text = intent.getStringExtra(AppConstant.DISPLAY_NAME)
        setupProgressBar(progressbar)
        commentsAdapter = CommentsAdapter(list)
        val mLayoutManger = LinearLayoutManager(applicationContext)
        // A linear layout manager shows the comments as one vertical list in list order.
        rv_comments.setLayoutManager(mLayoutManger)
        rv_comments.setItemAnimator(DefaultItemAnimator())
        rv_comments.setAdapter(commentsAdapter)
    }

    override fun onClick(v: View?) {
        if (v === iv_send) {
            sendComment()
        } else if (v!!.id == R.id.ed) {
            // Delete clicks come from views with id ed, which carry the comment id and position as
            // tags under the comment_id and comment_position keys. Both tags are cast to Int.
            val commentId = v.getTag(R.string.comment_id)
            position = v.getTag(R.string.comment_position) as Int
            deleteComment(commentId as Int)
        } else if (v === tv_chat) {
            val profileName = intent.getStringExtra(AppConstant.PROFILE_NAME)
            // Only requests the room. Navigation happens later in MyReceiver when the room-created
            // broadcast arrives. If the service is not bound yet, the click does nothing.
            if (mBound) chatService.CreatePrivateRoom(profileName.toString())
        }
    }


    // Deletes the comment with the given id. Only status "0" shows the server message and reloads
    // the list; any other status just hides the progress bar.
    private fun deleteComment(commentId: Int) {
        val isConnected = ConnectionDetector.isConnected(this)
        val map = HashMap<String, String>()
        map["Id"] = commentId.toString()
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            disposables.add(requestInterface.deleteComment(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { commentDeleteModel: BaseModel ->
                        hideProgress()
                        if (commentDeleteModel.status == "0") {
                            showToast(commentDeleteModel.message)
                            commentsList()
                        }
                    },
                    Consumer { throwable: Throwable ->
                        hideProgress()
                        showValidationMessage(AppConstant.INTERNET_FAILURE)
                        println(throwable)
                    }
                ))
        }
    }


    private fun sendComment() {
        val isConnected = ConnectionDetector.isConnected(this)
        // The text is trimmed, so a whitespace-only comment counts as empty and is rejected before
        // the connectivity check.
        val comment = et_comment.text.toString().trim()
        val map = HashMap<String, String>()
        // UserName is added only when a stored name exists, unlike commentsList, which asserts it
        // with !!.
        getFromPrefs(applicationContext, AppConstant.USER_NAME)?.let { map.put("UserName", it) }
        map["OnProfileUser"] = intent.getStringExtra(AppConstant.PROFILE_NAME)
        map["ChatData"] = et_comment.text.toString().trim()
        if (TextUtils.isEmpty(comment)) {
            showValidationMessage(AppConstant.FILL_COMMENT_FIELD)
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            disposables.add(requestInterface.sendComments(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { response: BaseModel ->
                        hideProgress()
                        // On success the input is cleared and the whole list is reloaded, so the
                        // new comment comes back from the server. Any other status shows the
                        // server message and keeps the typed text.
                        if (response.status == "0") {
                            showToast(response.message)
                            et_comment.setText("")
                            commentsList()
                        } else {
                            showToast(response.message)
                        }
                    },
                    Consumer { throwable: Throwable ->
                        hideProgress()
                        showValidationMessage(AppConstant.INTERNET_FAILURE)
                        println(throwable)
                    }
                ))
        }
    }


    override fun onPause() {
        super.onPause()
        // Mirrors onResume by releasing the receiver and the service binding made there. mBound is
        // reset here because onServiceDisconnected is not called for an explicit unbind.
        unregisterReceiver(myReceiver)
        unbindService(mConnection)
        mBound = false
    }

    // Our Broadcast Receiver for this Activity...
    // Opens the private chat once its room has been created
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {

                "SingleChatRoomCreated" -> {
                    // extras is asserted non-null, so a broadcast without extras would throw here.
                    val extras = intent.extras
                    val roomID = extras!!.getString("RoomID")
                    val privateChatIntent = Intent(
                            this@CommentsActivity.applicationContext,
                            PrivateChatAct::class.java
                    )
                    privateChatIntent.putExtra(AppConstant.PRIVATE_ROOM_ID, roomID)
                    privateChatIntent.putExtra(AppConstant.PROFILE_NAME, sender)
                    // The display name is read back from tv_name, which initialize filled from
                    // DISPLAY_NAME.
                    privateChatIntent.putExtra(AppConstant.DISNAME, tv_name.text.toString().trim())
                    startActivity(privateChatIntent)
                    // The comments screen is finished, so going back from the private chat does
                    // not return here.
                    finish()
                }
            }
        }
    }
}
