/*
 * Routes its three text controls through the single onClick and loads the profile as soon as the
 * layout is set.
 */
package com.selteto.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.selteto.R

import kotlinx.android.synthetic.main.activity_main.*

/** Home: the user's avatar, the public chat, edit profile and log out. */
class MainActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tv_chat.setOnClickListener(this)
        tv_edit_profile.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
        getProfile()
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with each view by equality, which for views is identity; a
        // view that is not listed does nothing.
        when (v) {
            tv_chat -> startActivity(Intent(this, ChatActivity::class.java))
            tv_edit_profile -> startActivity(Intent(this, EditProfileAct::class.java))
            tv_logout -> appLogout()
        }
    }
}
