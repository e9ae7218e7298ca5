/*
 * Login screen that skips straight to MainActivity when a saved auth cookie is found; otherwise it
 * wires the sign-up, login and forgot-password buttons. doLogin validates the entered credentials
 * and hands them to AsyncLoginTask. Sign-up replaces this screen with RegisterActivity, while
 * forgot-password shows a dialog on top of it.
 */
package com.selteto.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieSyncManager

import androidx.fragment.app.FragmentManager

import com.selteto.R
import com.selteto.dialog.ForgetPasswordDialog
import com.selteto.util.AppConstant
import com.selteto.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    private var fragmentManager: FragmentManager = this.supportFragmentManager
    private var MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0
    lateinit var context : Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        context = this
        CookieSyncManager.createInstance(this.applicationContext)
        // finish() does not end onCreate, so the progress bar and listeners below are still set up
        // on this path.
        if (loadAuthCookie(context) != null) {
            val mainIntent = Intent(context, MainActivity::class.java)
            startActivity(mainIntent) //Open main activity
            finish()
        }
        setupProgressBar(progressbar)
        initialize()
        setListener()
    }

    private fun initialize() {
        et_user_name.setBackgroundDrawable(null)
    }

    private fun setListener() {
        tv_signup.setOnClickListener(this)
        tv_server_login.setOnClickListener(this)
        tv_forgot_password.setOnClickListener(this)
    }

    // Checks run in order: empty user name, then empty password, then connectivity, and only the
    // first failing check is reported. getAndroidId runs on every attempt regardless of the
    // outcome.
    fun doLogin() {
        val isConnected = ConnectionDetector.isConnected(this)
        val userName = et_user_name.text.toString().trim()
        val password = et_password.text.toString().trim()
        getAndroidId()
        if (userName.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_USER_NAME_ERROR)
        } else if (password.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PASS_MESSAGE)
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // Arguments go to the task as URL, user name and password, in that order, with both
            // fields already trimmed.
            AsyncLoginTask(this).execute(AppConstant.loginUrl, userName, password)
        }
    }


    override fun onClick(v: View?) {
        if (v === tv_signup) {
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
        } else if (v === tv_server_login) {
                    doLogin()
        } else if (v === tv_forgot_password) {
            val forgotDialog = ForgetPasswordDialog.newInstance()
            // The ?. call skips show when newInstance returns null.
            forgotDialog?.show(fragmentManager)
        }
    }
}
