/*
 * Logs in through FormPostTask; a reply that succeeds and carries a cookie stores the cookie and
 * user name in preferences, sets the cookie as User.loginCredentials, which HubService reads when
 * it is created, and replaces this screen with MainActivity, while any other reply is only shown
 * as a toast.
 */
package com.selteto.activity

import android.content.Intent
import com.github.signalr4j.client.http.CookieCredentials
import com.selteto.helpers.User
import com.selteto.util.AppConstant
import com.selteto.util.network.FormPostTask

/** execute(loginUrl, userName, password): on success keeps the auth cookie and the user name, opens MainActivity. */
class AsyncLoginTask(activity: BaseActivity) : FormPostTask(activity, listOf("UserName", "Password")) {

    private var userName = ""

    override fun doInBackground(vararg params: String): Reply? {
        // Kept for onReply, which receives only the Reply; params[0] is the URL.
        userName = params[1]
        return super.doInBackground(*params)
    }

    override fun onReply(reply: Reply) {
        if (reply.isSuccess && reply.cookie != null) {
            BaseActivity.saveIntoPrefs(activity, AppConstant.COOKIE, reply.cookie)
            BaseActivity.saveIntoPrefs(activity, AppConstant.USER_NAME, userName)
            User.loginCredentials = CookieCredentials(reply.cookie)
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        } else {
            activity.showToast(reply.message)
        }
    }
}
