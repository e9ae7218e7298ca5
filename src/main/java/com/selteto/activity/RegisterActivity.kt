/*
 * Collects a user name and two password entries, checks them in a fixed order, and passes the data
 * to AsyncRegisterTask to send. In onCreate the layout must be set before setupProgressBar,
 * initialize and setListener look up their views. The activity is the click listener for submit
 * and login, while the close icon gets its own anonymous listener.
 */
package com.selteto.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.selteto.R
import com.selteto.util.AppConstant
import com.selteto.util.ConnectionDetector
import com.google.android.material.textfield.TextInputEditText
import java.io.ByteArrayOutputStream

class RegisterActivity : BaseActivity(),View.OnClickListener{


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        initialize()
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
    }

    private fun initialize(){
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
               // Closes the screen without registering.
               finish()
            }
        })
    }

    /**
     * The three fields are trimmed, so input made only of spaces counts as empty. Checks run in
     * order (user name, password, match, connectivity), and only the first failure is shown.
     */
    private fun createUser() {
        val isConnected = ConnectionDetector.isConnected(this)
        val userName = findViewById<TextInputEditText>(R.id.et_user_name).text.toString().trim()
        val password = findViewById<TextInputEditText>(R.id.et_pass).text.toString().trim()
        val confPassword = findViewById<TextInputEditText>(R.id.et_conf_pass).text.toString().trim()

        // Default avatar sent along with the registration, as a Base64 JPEG
        val bMap = BitmapFactory.decodeResource(resources, R.drawable.ic_user_icon)
        val bos = ByteArrayOutputStream()
        // Quality 100 asks for the least lossy JPEG encoding.
        bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val b = bos.toByteArray()
        val imgStr = Base64.encodeToString(b, Base64.DEFAULT)
        if (TextUtils.isEmpty(userName)){
            showValidationMessage(AppConstant.EMPTY_USER_NAME_ERROR)
        }else if (TextUtils.isEmpty(password)) {
            showValidationMessage(AppConstant.EMPTY_PASS_MESSAGE)
        }else if (TextUtils.isEmpty(password)) {
            showValidationMessage(AppConstant.EMPTY_PASS_MESSAGE)
        }else if(confPassword != password){
            showValidationMessage(AppConstant.CONF_PASSWORD_SHOULD_BE_SAME)
        }else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }else {
            // Arguments are positional. The user name is passed twice, and the fixed strings
            // "mobile" and "email" fill two slots, so AsyncRegisterTask must read them in this
            // order.
            AsyncRegisterTask(this).execute(AppConstant.registerUrl, userName, password,confPassword,userName,"mobile","email", imgStr)
        }

    }

    override fun onClick(v: View) {
        // The clicked view is matched by reference against fresh findViewById lookups; any other
        // view falls through with no action.
        when (v) {
            findViewById<TextView>(R.id.tv_submit) -> createUser()
            findViewById<TextView>(R.id.tv_login) -> {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                // Finishing takes registration off the back stack, so pressing Back from login
                // does not return here.
                finish()
            }
        }
    }
}
