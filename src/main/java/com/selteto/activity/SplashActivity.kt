/*
 * Shows a full-screen splash, then after three seconds picks the next screen from a stored flag
 * and a saved auth cookie, and finishes itself. forceUpdate is a separate path that reads the
 * installed version name and starts ForceUpdateAsync. That task reads the version shown on the
 * app's store page in the background. Back on the main thread, it shows an update dialog when the
 * versions differ and calls navigateToHome when they match.
 */
package com.selteto.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.selteto.R
import com.selteto.helpers.User
import com.selteto.util.AppConstant
import java.io.IOException
import org.json.JSONObject
import org.jsoup.Jsoup

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Hides the status bar for the splash layout.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        navigateToHome()

    }

    fun forceUpdate(){
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val currentVersion = packageInfo!!.versionName
        ForceUpdateAsync(currentVersion, this).execute()
    }

    fun navigateToHome() {
        // Runs on the current thread's looper after 3000 ms; the activity finishes afterwards, so
        // back does not return to the splash.
        Handler().postDelayed({

            var intent: Intent? = null
            // False only on the first run, which stores true and opens WelcomeActivity. Later runs
            // go to MainActivity if a cookie was saved, otherwise to LoginActivity.
            val isLogin = getBooleanFromPrefs(AppConstant.IS_FIRST_TIME_LAUNCH)
            val cookieCredentials = BaseActivity.loadAuthCookie(this)

            if (isLogin) {
                if (cookieCredentials != null) {
                    // Puts the saved credentials in User for the screens that follow.
                    User.loginCredentials = cookieCredentials
                    intent = Intent(this, MainActivity::class.java)
                } else
                    intent = Intent(this, LoginActivity::class.java)

            } else {
                saveBooleanIntoPrefs(AppConstant.IS_FIRST_TIME_LAUNCH, true)
                intent = Intent(this, WelcomeActivity::class.java)
            }
            startActivity(intent)
            finish()
        }, 3000)
    }

    inner class ForceUpdateAsync(private val currentVersion: String, val context:Context) : AsyncTask<String, String, JSONObject>() {
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the
         * request throws an IOException, and then onPostExecute does nothing.
         */
        private var latestVersion: String? = null

        override fun doInBackground(vararg params: String): JSONObject {
            // Reads the published version from the store page
            try {
                // Takes the own text of the first element matching the selector on the store page.
                latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.packageName + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                    .first()
                    .ownText()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // The returned object is always empty; the result travels only through latestVersion.
            return JSONObject()
        }

        override fun onPostExecute(jsonObject: JSONObject) {
            if (latestVersion != null) {
                // Any case-insensitive difference counts, not only a newer version: "1.2" against
                // "1.3" opens the dialog, and "1.2" against "1.2" navigates home.
                if (!currentVersion.equals(latestVersion, ignoreCase = true)) {
                    // The dialog is skipped when the given context is a LoginActivity.
                    if (context !is LoginActivity)
                        showForceUpdateDialog()
                } else {
                    navigateToHome()
                }
            }
            super.onPostExecute(jsonObject)
        }

        fun showForceUpdateDialog() {
            val alertDialog = AlertDialog.Builder(context)

            alertDialog.setTitle("Update")
            // The dialog cannot be dismissed by back or outside taps; both buttons dismiss it and
            // finish this activity.
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton("UPDATE NOW") { di, i ->
                di.dismiss()
                // Opens the app's store listing through a market URI.
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.packageName)))
                finish()
            }
            alertDialog.setNegativeButton("REMIND ME LATER") { di, i ->
                di.dismiss()
                finish()
            }
            alertDialog.setMessage("A new version of the app is available! \nDo you want to update it now?")
            alertDialog.show()
        }
    }
}
