/*
 * Posts the registration form through FormPostTask and toasts the server's message either way;
 * only a successful reply moves on to LoginActivity and closes this screen, so a failed one leaves
 * the form open to correct.
 */
package com.selteto.activity

import android.content.Intent
import com.selteto.util.network.FormPostTask

/** execute(registerUrl, userName, password, confirmPassword, displayName, mobile, email, avatar): creates the account. */
class AsyncRegisterTask(activity: BaseActivity) : FormPostTask(
    activity, listOf("UserName", "Password", "ConfirmPassword", "DisplayName", "Mobile", "Email", "Avatar")
) {
    override fun onReply(reply: Reply) {
        activity.showToast(reply.message)
        if (reply.isSuccess) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            activity.finish()
        }
    }
}
