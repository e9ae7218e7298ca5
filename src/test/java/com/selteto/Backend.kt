package com.selteto

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.bumptech.glide.Glide
import com.github.signalr4j.client.NullLogger
import com.github.signalr4j.client.http.CookieCredentials
import com.github.signalr4j.client.hubs.HubConnection
import com.github.signalr4j.client.hubs.HubProxy
import com.github.signalr4j.client.transport.LongPollingTransport
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the stand-in backend (stubs/server.py, started once), its REST calls, a hub client of the test's own. */
object Backend {
    /**
     * The server starts lazily, once per test JVM. Its first output line must contain the URL, and
     * everything from "http" on becomes the base. If the process exits first, readLine gives null
     * and this throws.
     */
    val base: String by lazy {
        val process = ProcessBuilder("python3", "../stubs/server.py", "0", "Lobby").redirectErrorStream(true).start()
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine()
        val url = line.substring(line.indexOf("http"))
        System.setProperty("selteto.server", url)
        url
    }
    /** An 8x8 red PNG, Base64 */
    const val RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC"
    private val http = OkHttpClient()
    private var users = 0

    /** Starts the backend once; gives the device the ANDROID_ID that every real device has; drops the previous test's Glide. */
    fun start() {
        // Reading base starts the server on the first call and does nothing afterwards.
        base
        Glide.tearDown()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device1")
    }

    /** Posts form fields to Account/<action>; returns the JSON reply and the cookie set. */
    fun post(action: String, vararg fields: Pair<String, String>): Pair<JSONObject, String?> {
        val form = FormBody.Builder()
        fields.forEach { form.add(it.first, it.second) }
        http.newCall(Request.Builder().url(base + "Account/" + action).post(form.build()).build()).execute().use {
            // A reply that is not JSON throws here. The cookie is cut at ';' the same way
            // FormPostTask cuts it.
            return JSONObject(it.body()!!.string()) to it.header("Set-Cookie")?.substringBefore(';')
        }
    }

    fun get(path: String, cookie: String? = null): okhttp3.Response {
        val request = Request.Builder().url(base + path)
        if (cookie != null) request.header("Cookie", cookie)
        return http.newCall(request.build()).execute()
    }

    /** Registers a new user (password "secret1") and returns its name. */
    fun newUser(displayName: String = "Tester"): String {
        // The counter plus the time suffix gives names such as "user3_41234", unique within a run
        // and unlikely to repeat across runs.
        val name = "user${++users}_${System.nanoTime() % 100000}"
        post("Register", "UserName" to name, "Password" to "secret1", "ConfirmPassword" to "secret1",
            "DisplayName" to displayName, "Avatar" to RED_PNG)
        return name
    }

    /**
     * Throws when the login sets no cookie, for example for an unknown name.
     */
    fun cookie(name: String) = post("Login", "UserName" to name, "Password" to "secret1").second!!

    /** A hub client of the test's own, logged in as [name]. */
    fun hub(name: String): HubProxy {
        val connection = HubConnection(base, null, true, NullLogger())
        connection.credentials = CookieCredentials(cookie(name))
        val proxy = connection.createHubProxy("ChatHub")
        // Blocks until the connection is up, so the proxy can be used right away.
        connection.start(LongPollingTransport(NullLogger())).get()
        return proxy
    }

    /** Logs [name] in through LoginActivity, as the app does, and returns the activity. */
    fun logIn(name: String): Activity {
        val login = Robolectric.buildActivity(com.selteto.activity.LoginActivity::class.java).setup().get()
        login.findViewById<android.widget.EditText>(R.id.et_user_name).setText(name)
        login.findViewById<android.widget.EditText>(R.id.et_password).setText("secret1")
        login.findViewById<android.view.View>(R.id.tv_server_login).performClick()
        // LoginActivity finishes only after a successful login, so a failed login ends in the 15 s
        // timeout.
        waitFor { login.isFinishing }
        return login
    }

    /** The class name of the activity started last, the earlier ones dropped. */
    fun lastStarted(): String? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Takes the first queued intent and then drains the rest, so the next call sees only
        // activities started after this one. Gives null when nothing was started.
        return generateSequence { app.nextStartedActivity }.firstOrNull()?.component?.className.also {
            while (app.nextStartedActivity != null) continue
        }
    }

    /** Creates [cls] and hands its binder to whoever binds it, as Android would. */
    fun <T : Service> serve(cls: Class<T>): T {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(cls).create().get()
        val intent = Intent(app, cls)
        // Must run before the activity binds, or its bindService gets no binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), service.onBind(intent))
        return service
    }

    /** Runs the main looper until [condition] holds, or fails after 15 s. */
    fun waitFor(condition: () -> Boolean) {
        // Idling the main looper delivers posted work such as AsyncTask results. The 20 ms sleep
        // lets background threads progress between idles.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }
}
