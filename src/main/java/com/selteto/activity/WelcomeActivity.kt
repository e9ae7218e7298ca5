/*
 * The one control opens LoginActivity and finishes this activity, so Back from the login screen
 * does not return here.
 */
package com.selteto.activity

import android.content.Intent
import android.os.Bundle

import com.selteto.R

import kotlinx.android.synthetic.main.activity_welcome.*

/** The first launch's screen: one control on to LoginActivity. */
class WelcomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        tv_next.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
