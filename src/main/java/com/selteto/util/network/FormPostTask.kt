package com.selteto.util.network

import android.os.AsyncTask
import com.selteto.activity.BaseActivity
import com.selteto.util.AppConstant
import java.io.IOException
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Posts form fields to a backend URL off the main thread, the progress bar shown meanwhile.
 * execute(url, values...) pairs the values with [fields]; [onReply] gets the JSON reply and the cookie set, if any.
 */
abstract class FormPostTask(val activity: BaseActivity, private val fields: List<String>) :
    AsyncTask<String, Void, FormPostTask.Reply?>() {

    /**
     * Success means Status is exactly "0". A reply with no Status gives "" and counts as a
     * failure.
     */
    class Reply(val json: JSONObject, val cookie: String?) {
        val isSuccess get() = json.optString("Status") == "0"
        val message: String get() = json.optString("Message")
    }

    override fun onPreExecute() {
        activity.showProgress()
    }

    override fun doInBackground(vararg params: String): Reply? {
        val form = FormBody.Builder()
        // params[0] is the URL, so value i is at params[i + 1]. For example, fields [UserName,
        // Password] with execute(url, "ann", "pw") posts UserName=ann and Password=pw. Passing
        // fewer values than fields throws, and that error is not caught below.
        fields.forEachIndexed { i, name -> form.add(name, params[i + 1]) }
        val request = Request.Builder().url(params[0]).post(form.build()).build()
        return try {
            ApiClient.client.callFactory().newCall(request).execute().use {
                // Only the first Set-Cookie header is kept, cut at ';' to drop its attributes:
                // "auth=abc; path=/" becomes "auth=abc". A body that is not JSON ends in the null
                // reply.
                Reply(JSONObject(it.body()!!.string()), it.header("Set-Cookie")?.substringBefore(';'))
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Runs on the main thread. The progress bar is hidden for both outcomes, and a null reply,
     * from a network or parse failure, shows only the internet failure message.
     */
    override fun onPostExecute(reply: Reply?) {
        activity.hideProgress()
        if (reply == null) {
            activity.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            onReply(reply)
        }
    }

    abstract fun onReply(reply: Reply)
}
