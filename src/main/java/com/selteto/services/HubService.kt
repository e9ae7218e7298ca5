/*
 * Subclasses supply the list to fill and may override onConnected; they call Join, Send and
 * GetMessageHistory, or reach the proxy through whenConnected. The list, the pending queue and the
 * connected flag are touched only inside main-thread posts, so SignalR's callback threads never
 * change them while the UI reads them. Changes are announced with broadcasts limited to this app's
 * package.
 */
package com.selteto.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.github.signalr4j.client.NullLogger
import com.github.signalr4j.client.hubs.HubConnection
import com.github.signalr4j.client.hubs.HubProxy
import com.github.signalr4j.client.transport.LongPollingTransport
import com.selteto.helpers.User
import com.selteto.pojo.MessageViewModel
import com.selteto.util.network.ApiEndPoint

/**
 * The chat hub's connection, shared by ChatService and PrivateChatService: keeps [messages] in step with the
 * hub on the main thread and broadcasts each change. Calls made before the connection is up run once it is.
 */
abstract class HubService(private val messages: ArrayList<MessageViewModel>) : Service() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val pending = ArrayList<() -> Unit>()
    private var connected = false
    private lateinit var connection: HubConnection
    protected lateinit var proxy: HubProxy

    override fun onCreate() {
        super.onCreate()
        val logger = NullLogger()
        connection = HubConnection(ApiEndPoint.SERVER_BASE, null, true, logger)
        // Read once, when the service is created; a later login does not update a service that
        // already exists.
        connection.credentials = User.loginCredentials
        proxy = connection.createHubProxy("ChatHub")
        // Registered before the connection starts, so messages pushed right after it comes up have
        // a handler.
        proxy.on("newMessage", { message: MessageViewModel ->
            onMain {
                messages.add(message)
                broadcast(Intent("notifyAdapter"))
                broadcast(Intent("newMessage"))
            }
        }, MessageViewModel::class.java)
        connection.start(LongPollingTransport(logger)).done {
            onMain {
                connected = true
                // Queued calls run in the order they were queued, and before onConnected.
                pending.forEach { it() }
                pending.clear()
                onConnected()
            }
        }
    }

    protected open fun onConnected() {}

    protected fun onMain(action: () -> Unit) {
        mainHandler.post(action)
    }

    /** Runs [call] now when connected, else once the connection is up. */
    protected fun whenConnected(call: () -> Unit) {
        // The flag is checked on the main thread too, so a call cannot slip in between the flag
        // being set and the queue being flushed.
        onMain { if (connected) call() else pending.add(call) }
    }

    protected fun broadcast(intent: Intent) {
        sendBroadcast(intent.setPackage(packageName))
    }

    fun Join(room: String) {
        whenConnected { proxy.invoke("Join", room) }
    }

    fun Send(room: String, text: String) {
        whenConnected { proxy.invoke("Send", room, text) }
    }

    fun GetMessageHistory(room: String) {
        whenConnected {
            proxy.invoke(Array<MessageViewModel>::class.java, "GetMessageHistory", room).done { history ->
                onMain {
                    // The history replaces the list rather than merging with it, so a message
                    // pushed before the history arrives stays only if the history contains it.
                    messages.clear()
                    messages.addAll(history)
                    broadcast(Intent("notifyAdapter"))
                }
            }
        }
    }

    override fun onDestroy() {
        connection.stop()
        super.onDestroy()
    }
}
