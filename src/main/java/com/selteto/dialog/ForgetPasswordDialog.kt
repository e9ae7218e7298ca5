/*
 * Posts the trimmed user name through an anonymous FormPostTask, toasts the reply's message and
 * dismisses itself only on success, so a failed attempt can be retried without reopening.
 */
package com.selteto.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.selteto.R
import com.selteto.activity.BaseActivity
import com.selteto.util.AppConstant
import com.selteto.util.network.FormPostTask

/** Asks for the user name, posts it to Account/ForgotPassword and shows the server's answer. */
class ForgetPasswordDialog : DialogFragment() {

    companion object {
        fun newInstance(): ForgetPasswordDialog? = ForgetPasswordDialog()
    }

    /**
     * Registers the dialog under a fixed tag, which findFragmentByTag can use to find it.
     */
    fun show(manager: FragmentManager) {
        show(manager, "ForgetPasswordDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_forget_password, container, false)
        view.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val userName = view.findViewById<EditText>(R.id.et_user_name).text.toString().trim()
            // The host must be a BaseActivity, or the cast throws; requireActivity also throws
            // once the dialog is detached.
            val activity = requireActivity() as BaseActivity
            object : FormPostTask(activity, listOf("UserName")) {
                override fun onReply(reply: Reply) {
                    activity.showToast(reply.message)
                    if (reply.isSuccess) dismiss()
                }
            }.execute(AppConstant.forgotPasswordUrl, userName)
        }
        return view
    }
}
