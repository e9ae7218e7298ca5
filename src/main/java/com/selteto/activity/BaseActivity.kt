/*
 * Shared base for the app's activities, covering preference storage, input checks, date
 * formatting, permission and connectivity checks, progress and toast helpers, logout, profile
 * loading and ad setup. Calls must follow an order: onCreate sets sharedPreferences, TAG and
 * animation, and setupProgressBar must run before showProgress or hideProgress. Server calls go
 * through requestInterface on RxJava, subscribed on the io scheduler and observed on the main
 * thread. Values live in three preference files: PREF_NAME for session data, TOKEN_PREF for the
 * token and boolean flags, and the default file for permission-asked flags. onDestroy releases the
 * ad views and disposes the screen's tracked requests.
 */
package com.selteto.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.selteto.R
import com.selteto.pojo.GetProfileModel
import com.selteto.util.AppConstant
import com.selteto.util.ConnectionDetector
import com.selteto.util.network.ApiClient
import com.selteto.util.network.ApiEndPoint
import com.selteto.util.network.RequestInterface
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import com.github.signalr4j.client.http.CookieCredentials

/**
 * Subclasses must call super.onCreate before using TAG, animation or shouldWeAsk. They get every
 * helper here by inheritance, and the layout ids they use (header, back, adView, banner_container,
 * contentFrame, iv_user) must exist in the subclass layout.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set to the default preferences file in onCreate and used for the permission-asked flags;
     * shouldWeAsk throws NullPointerException if called before then.
     */
    var sharedPreferences: SharedPreferences? = null
    /**
     * Built when the activity object is constructed, so each activity instance has its own service
     * proxy from ApiClient.client.
     */
    val requestInterface: RequestInterface = ApiClient.client.create(RequestInterface::class.java)
    // the screen's requests, disposed when it is destroyed
    val disposables = CompositeDisposable()

    val GET_BALANCE_REQUEST_CODE = 1003

    /**
     * Set in onCreate to the simple name of the runtime subclass, so the ad listener logs name the
     * concrete screen.
     */
    lateinit var TAG: String


    /**
     * Created in setFbAds and kept as a field only so that onDestroy can destroy it.
     */
    private var fbView: AdView? = null

    lateinit var header: TextView
    /**
     * Gates automatic showing of the Google interstitial; it starts true and is set to false once
     * an interstitial is closed.
     */
    var loaded = true

    lateinit var appbar: Toolbar

    /**
     * Must be assigned with setupProgressBar before showProgress or hideProgress, or those throw
     * UninitializedPropertyAccessException.
     */
    lateinit var progressBar: ProgressBar

    // Fb ads
    private var fbInterstitialAd: InterstitialAd? = null


    /**
     * Static helpers over the private PREF_NAME file that need only a Context, so code inside
     * dialogs and other classes can use them without an activity reference.
     */
    companion object {
        /**
         * Returns null when no cookie string has been saved; otherwise it wraps the stored raw
         * string in the SignalR client's CookieCredentials.
         */
        fun loadAuthCookie(context: Context): CookieCredentials? {
            val cookiePref = context.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
            val cookieStrValue = cookiePref.getString(AppConstant.COOKIE, null)

            return if (cookieStrValue != null) {
                CookieCredentials(cookieStrValue)
            } else null
        }

        /**
         * Removes every key in the PREF_NAME file only; TOKEN_PREF and the default preferences
         * keep their values. commit writes synchronously, so the keys are gone when this returns.
         */
        fun clearPrefs(context: Context){
            val editor = context.getSharedPreferences(
                    AppConstant.PREF_NAME,
                    MODE_PRIVATE
            ).edit()
            editor.clear()
            editor.commit()

        }

        /**
         * commit blocks the calling thread until the value is written, so a read right after this
         * sees it.
         */
        fun saveIntoPrefs(context: Context, key: String, value: String) {
            val editor = context.getSharedPreferences(AppConstant.PREF_NAME, MODE_PRIVATE).edit()
            editor.putString(key, value)
            editor.commit()
        }

        /**
         * A missing key yields AppConstant.DEFAULT_VALUE rather than null.
         */
        fun getFromPrefs(context: Context, key: String): String? {
            val prefs = context.getSharedPreferences(AppConstant.PREF_NAME, MODE_PRIVATE)
            return prefs.getString(key, AppConstant.DEFAULT_VALUE)
        }
    }

    lateinit var animation: RotateAnimation

    /**
     * Initializes the lateinit TAG and animation plus sharedPreferences, which later helpers
     * depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        TAG = javaClass.simpleName

        // Pivots at half the view's own width and height, so the view spins about its center: 0 to
        // 360 degrees every 2000 ms, repeating forever. It is only built here; callers attach it
        // to a view.
        animation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.repeatCount = Animation.INFINITE
        animation.duration = 2000

    }


    /**
     * The title text is stored but hidden, and the logo is shown in its place. Both views must
     * exist in the layout, or the assignment throws a NullPointerException.
     */
    fun setDashboardHeader(header: String) {
        val head = findViewById<TextView>(R.id.header)
        head.text = header
        head.visibility = View.GONE

        val logo = findViewById<ImageView>(R.id.header_logo)
        logo.visibility = View.VISIBLE

    }

    fun setupProgressBar(pb: ProgressBar) {
        progressBar = pb
    }

    /**
     * showHide toggles the back button, so the outcome depends on its current state: a VISIBLE
     * button becomes INVISIBLE, and an INVISIBLE or GONE one becomes VISIBLE. Calling this twice
     * therefore undoes the first call.
     */
    fun setHeader(header: String) {
        val head = findViewById<TextView>(R.id.header)
        head.text = header


        val back = findViewById<ImageView>(R.id.back)
        showHide(back)
        back.setOnClickListener { onBackPressed() }

    }


    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Clearing FLAG_NOT_TOUCHABLE gives touch input back to the window after showProgress blocked
     * it.
     */
    fun hideProgress() {
        progressBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Starts from the hidden state, then sets FLAG_NOT_TOUCHABLE so the whole window ignores
     * touches while loading. Each call must be matched by hideProgress, or the screen stays
     * untouchable.
     */
    fun showProgress() {
        hideProgress()
        progressBar.visibility = View.VISIBLE
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Anything not VISIBLE, including GONE, becomes VISIBLE, while a VISIBLE view becomes
     * INVISIBLE and keeps its layout space.
     */
    fun showHide(view: View) {
        view.visibility = if (view.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    fun isEmailValid(email: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"

        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
        matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * Lookaheads require a letter, a digit and a symbol from the set #?!@$%^&*- with at least six
     * characters overall. CASE_INSENSITIVE lets uppercase letters satisfy the [a-z] check.
     * "abc12!" passes, while "abc123" fails for lack of a symbol and "a1!" fails as too short.
     */
    fun passCombination(pass: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val PASS_PATTERN = "(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{6,}$"

        pattern = Pattern.compile(PASS_PATTERN, Pattern.CASE_INSENSITIVE)
        matcher = pattern.matcher(pass)
        return matcher.matches()
    }


    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open.
     */
    fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * True only on API 23 and above, where permissions are granted at runtime.
     */
    fun canMakeSmores(): Boolean {

        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }

    /**
     * Shows the count before the message, so size 3 with "items sent" gives "3 items sent". It
     * then finishes this activity. The application context lets the toast stay up after the
     * activity is gone.
     */
    fun makePostRequestSnack(message: String, size: Int) {
        Toast.makeText(
                applicationContext,
                size.toString() + " " + message,
                Toast.LENGTH_SHORT
        ).show()
        finish()
    }

    /**
     * Below API 23 this always returns true because permissions are granted at install time; from
     * API 23 on, checkSelfPermission decides.
     */
    fun hasPermission(permission: String): Boolean {
        if (canMakeSmores()) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /**
     * Defaults to true until markAsAsked stores false under the permission name in the default
     * preferences.
     */
    fun shouldWeAsk(permission: String): Boolean {
        return this.sharedPreferences!!.getBoolean(permission, true)
    }

    /**
     * Writes to whichever preferences object the caller passes, not necessarily the field. apply
     * saves asynchronously.
     */
    fun markAsAsked(permission: String, sharedPreferences: SharedPreferences) {
        sharedPreferences.edit().putBoolean(permission, false).apply()
    }

    /**
     * Resets the flag so shouldWeAsk returns true again. The safe calls make this a no-op before
     * onCreate.
     */
    fun clearMarkAsAsked(permission: String) {
        sharedPreferences?.edit()?.putBoolean(permission, true)?.apply()
    }

    /**
     * Keeps the input order and any duplicates; an empty list gives an empty result.
     */
    fun findUnAskedPermissions(wanted: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()

        for (perm in wanted) {
            if (!hasPermission(perm)) {
                result.add(perm)
            }
        }

        return result
    }

    /**
     * Picks permissions that are still not granted but are already marked as asked. For example,
     * with CAMERA denied and marked while LOCATION is denied but unmarked, only CAMERA is
     * returned.
     */
    fun findRejectedPermissions(wanted: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()

        for (perm in wanted) {
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm)
            }
        }

        return result
    }

    /**
     * A null or empty URL leaves the ImageView unchanged. Otherwise the user icon shows while the
     * image loads and stays if loading fails.
     */
    fun setProfileImageInLayout(ctx: Context, url: String?, image: ImageView) {
        if (url != null && url != "")
            Glide.with(ctx)
                    .load(url)
                    .placeholder(R.drawable.ic_user_icon)
                    .error(R.drawable.ic_user_icon)
                    .into(image)
    }

    /**
     * With SimpleDateFormat, any year letter count other than two formats the full year, so "yyy"
     * prints all of its digits.
     */
    fun getDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyy/MM/dd", Locale.US)
    }


    /**
     * Both formats use the default locale, so month names follow the device language; month 03
     * with day 05 gives "05 March". Input that does not match yyyy-MM-dd throws ParseException.
     */
    fun changeDateFormat(date: String): String {
        val parseFormat = SimpleDateFormat("yyyy-MM-dd")
        val DATE = parseFormat.parse(date)
        val displayFormat = SimpleDateFormat("dd MMMM")
        return displayFormat.format(DATE)
    }

    /**
     * Parses with the 12-hour hh field and prints the day, full month name, 12-hour time and AM/PM
     * marker. Text that does not fit the pattern throws ParseException.
     */
    fun changeDateTimeFormat(date: String): String {
        val parseFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val DATE = parseFormat.parse(date)
        val displayFormat = SimpleDateFormat("dd MMMM, hh:mm a")
        return displayFormat.format(DATE)
    }

    /**
     * Returns only the month number without padding. Calendar.MONTH is zero-based, so adding 1
     * turns March, index 2, into "3".
     */
    fun getCurrentDate(): String {
        val currentDate = Calendar.getInstance()
        return (currentDate.get(Calendar.MONTH) + 1).toString()

    }

    /**
     * Expects year-month-day separated by hyphens. The month must be a two-digit "01" to "12", or
     * the result is an empty string, so an unpadded "3" gives "". For example, year, "09" and "14"
     * give "14 Sep" followed by the year. Input with fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getChangedDate(date: String): String {
        // yyyy-MM-dd
        val items =
                date.split("-".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        val year = items[0]
        val month = items[1]
        val day = items[2]

        when (month) {
            "01" -> return "$day Jan $year"
            "02" -> return "$day Feb $year"
            "03" -> return "$day March $year"
            "04" -> return "$day April $year"
            "05" -> return "$day May $year"
            "06" -> return "$day June $year"
            "07" -> return "$day July $year"
            "08" -> return "$day August $year"
            "09" -> return "$day Sep $year"
            "10" -> return "$day Oct $year"
            "11" -> return "$day Nov $year"
            "12" -> return "$day Dec $year"
            else -> return ""
        }

    }

    /**
     * Stored in PREF_NAME, so logout clears it; getIntFromPrefs returns 0 for a missing key.
     */
    fun saveIntIntoPrefs(key: String, value: Int) {
        val editor = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.commit()
    }


    /**
     * SharedPreferences has no double type, so the 64-bit pattern is stored as a long.
     * getDoubleFromPrefs reverses it exactly, so 2.5 comes back as 2.5 and a missing key reads as
     * 0.0.
     */
    fun saveDoubleIntoPrefs(key: String, value: Double) {
        val editor = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).edit()
        editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
        editor.commit()
    }

    fun getIntFromPrefs(key: String): Int {
        val prefs = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(key, 0)
    }

    fun getDoubleFromPrefs(key: String): Double {

        val prefs = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        return java.lang.Double.longBitsToDouble(
                prefs.getLong(
                        key,
                        java.lang.Double.doubleToLongBits(0.0)
                )
        )

    }


    /**
     * Booleans go to TOKEN_PREF, not PREF_NAME, so clearPrefs and the logout clear leave these
     * flags in place.
     */
    fun saveBooleanIntoPrefs(key: String, value: Boolean) {
        val editor = getSharedPreferences(AppConstant.TOKEN_PREF, MODE_PRIVATE).edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getBooleanFromPrefs(key: String): Boolean {
        val prefs = getSharedPreferences(AppConstant.TOKEN_PREF, MODE_PRIVATE)
        return prefs.getBoolean(key, false)
    }

    fun getAndroidId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, only by its two buttons.
     */
    fun appLogout() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(resources.getString(R.string.applogout))
        builder.setPositiveButton(
                "Yes",
                object : DialogInterface.OnClickListener {
                    override fun onClick(
                            di: DialogInterface,
                            i: Int
                    ) {
                        // Must run before the clear below, because it reads USER_NAME from
                        // PREF_NAME; after the clear it would get the default value instead.
                        deleteToken()
                        val preferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
                        val editor = preferences.edit()
                        editor.clear()
                        editor.commit()
                        // Written after the clear and into TOKEN_PREF, so the first-launch flag
                        // survives the logout.
                        saveBooleanIntoPrefs(AppConstant.IS_FIRST_TIME_LAUNCH, true)
                        clearPrefs(this@BaseActivity)
                        val intent =
                                Intent(this@BaseActivity, LoginActivity::class.java)
                        startActivity(intent)
                        // Finishes each non-null activity registered in AppConstant.ACTIVITIES, so
                        // back from LoginActivity does not return into them.
                        for (i in AppConstant.ACTIVITIES.indices) {
                            if (AppConstant.ACTIVITIES[i] != null) {
                                AppConstant.ACTIVITIES[i]!!.finish()
                            }
                        }
                        finish()
                    }
                }
        )


        builder.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }

        val alert = builder.create()
        alert.show()


    }

    /**
     * Builds the request body from the stored user name and the token in TOKEN_PREF, which
     * defaults to empty. Offline, it shows the internet toast and never contacts the server.
     */
    private fun deleteToken() {

        val tokenPref = getSharedPreferences(AppConstant.TOKEN_PREF, Context.MODE_PRIVATE)
        val connectionDetector = ConnectionDetector.isConnected(applicationContext)
        val map = HashMap<String, String>()
        // This line puts the key in place even when the lookup returns null, in which case the
        // value is the text "null"; a non-null name replaces it just below.
        map["UserName"] = getFromPrefs(
                applicationContext,
                AppConstant.USER_NAME
        ).toString()
        val info = getFromPrefs(applicationContext, AppConstant.USER_NAME)
        if (info != null) {
            map["UserName"] = info
        }
        val token = tokenPref.getString(AppConstant.TOKEN_ID, "")
        map["token"] = token!!
        if (!connectionDetector) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // The subscription sits in its own CompositeDisposable rather than in disposables, so
            // finishing this activity during logout does not cancel it. The result is ignored and
            // errors are only printed.
            CompositeDisposable()
                    .add(requestInterface.deleteToken(map)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    { },
                                    { it.printStackTrace() }
                            ))
        }
    }


    /**
     * Replaces whatever occupies R.id.contentFrame. With needToBackStack true, back restores the
     * previous fragment. commit throws IllegalStateException if called after the state has been
     * saved.
     */
    fun replaceFragment(
            fragment: Fragment,
            needToBackStack: Boolean
    ) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.contentFrame, fragment)
        if (needToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    /**
     * True only when an active network exists and reports connected or connecting.
     */
    open fun isOnline(context: Context): Boolean {

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        if (connectivity.activeNetworkInfo != null) {
            if (connectivity.activeNetworkInfo.isConnectedOrConnecting) {
                return true
            }
        }
        return false

    }

    /**
     * Maps AppConstant error codes to string resources; the first matching branch wins, and an
     * unknown code shows nothing.
     */
    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        }
        else if (errorCode == AppConstant.EMPTY_USER_NAME_ERROR) {
            showToast(getString(R.string.empty_user_name))
        }
        else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_email_error_message))
        }
        else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            showToast(getString(R.string.invalid_email_error_message))
        }
        else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            showToast(getString(R.string.empty_mobile_error_message))
        }

        else if (errorCode == AppConstant.INVALID_MOBILE_ERROR_MESSAGE) {
            showToast(getString(R.string.invalid_mobile_error_message))
        }
        else if (errorCode == AppConstant.EMPTY_PASS_MESSAGE) {
            showToast(getString(R.string.empty_password_error_message))
        }

        else if (errorCode == AppConstant.CONF_PASSWORD_SHOULD_BE_SAME) {
            showToast(getString(R.string.conf_pass_should_be_same))
        }
        else if (errorCode == AppConstant.DISPLAY_NAME_CAN_NOT_BE_BLANK) {
            showToast(getString(R.string.display_name_blank))
        }

        else if (errorCode == AppConstant.COMMENTS_BLANK) {
            showToast(getString(R.string.comments_blank))
        }
        else if (errorCode == AppConstant.FILL_COMMENT_FIELD) {
            showToast(getString(R.string.fill_comment_field))
        }

    }

    /**
     * Initializes the Mobile Ads SDK and loads a banner into R.id.adView, then starts the
     * interstitial and rewarded loads.
     */
    fun setGoogleAds() {
        MobileAds.initialize(this)
        val mAdView = findViewById<com.google.android.gms.ads.AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        bannerAd(mAdView)

        interstitialAds()

        rewardedAds()


    }


    private fun bannerAd(adView: com.google.android.gms.ads.AdView) {
        // The empty AdListener keeps the default no-op callbacks.
        adView.adListener = object : AdListener() {}
    }

    /**
     * loadAd is asynchronous, so the isLoaded check just after it only logs for a fresh ad.
     * Showing actually happens in onAdLoaded while loaded is true. After the user closes the ad,
     * onAdClosed requests another and clears loaded, so that reload is not shown on this screen.
     * loaded is per instance, so the next activity shows one again.
     */
    private fun interstitialAds() {
        val mInterstitialAd = com.google.android.gms.ads.InterstitialAd(this)
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen))
        val adRequest = AdRequest.Builder().build()

        mInterstitialAd.loadAd(adRequest)

        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {

                if (loaded) {

                    mInterstitialAd.show()
                }

                // Code to be executed when an ad finishes loading.
            }


            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                loaded = false
            }
        }

    }

    /**
     * Loads a rewarded ad and shows it only if isLoaded is already true right after the request;
     * otherwise it logs. The load and reward callbacks are empty, so a failed load or an earned
     * reward is ignored.
     */
    private fun rewardedAds() {
        val rewardedAd = RewardedAd(this, getString(R.string.rewarded_video))
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
            }
        }
        val adRequest = AdRequest.Builder().build()
        rewardedAd.loadAd(adRequest, adLoadCallback)

        if (rewardedAd.isLoaded) {
            val adCallback = object : RewardedAdCallback() {
                override fun onUserEarnedReward(reward: RewardItem) {
                }
            }
            rewardedAd.show(this, adCallback)
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.")
        }
    }

    /**
     * The user name is added only when the lookup is non-null. The request is held in disposables,
     * so onDestroy cancels it and its callbacks do not run on a destroyed screen.
     */
    fun getProfile() {
        val cd = ConnectionDetector.isConnected(this)//checking internet

        val data = HashMap<String, String>()

        val username = getFromPrefs(applicationContext, AppConstant.USER_NAME)
        if (username != null) {

            data["UserName"] = username
        }

        if (!cd) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            disposables.add(requestInterface.getProfile(data)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<GetProfileModel> {
                        @Throws(Exception::class)
                        override fun accept(getProfileModel: GetProfileModel) {
                            // Status "0" is handled as success: the avatar path is appended to
                            // ApiEndPoint.SERVER_BASE and loaded into R.id.iv_user. Any other
                            // status shows the server's message.
                            if (getProfileModel.status == "0") {
                                if (getProfileModel.avatar != null) {
                                    Glide.with(applicationContext).load(ApiEndPoint.SERVER_BASE + getProfileModel.avatar)
                                            .into(findViewById<CircleImageView>(R.id.iv_user))
                                }
                            } else {
                                showToast(getProfileModel.message)
                            }
                        }
                    }, Consumer<Throwable> { it.printStackTrace() }))


        }
    }

    /**
     * Set FB Ads
     *
     */
    fun setFbAds() {
        // Initializes Audience Network, starts the interstitial, then creates a 50dp-high banner
        // and adds it to R.id.banner_container, which the layout must contain.
        val context = this@BaseActivity
        AudienceNetworkAds.initialize(context)
        fbInterstitialAds()

        fbView = AdView(
                context,
                resources.getString(R.string.facebook_banner),
                AdSize.BANNER_HEIGHT_50
        )


        // Find the Ad Container
        val linearLayout = findViewById<RelativeLayout>(R.id.banner_container)

        // Add the ad view to your activity layout
        linearLayout.addView(fbView)

        // Request an ad
        fbView!!.loadAd()
        // Every banner callback is empty, so banner errors and loads are ignored.
        fbView!!.setAdListener(object : com.facebook.ads.AdListener {
            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })

        // Request an ad
        fbView!!.loadAd()


    }

    /**
     * The interstitial is shown from onAdLoaded, so it appears as soon as loading finishes; the
     * other callbacks only log under TAG. It is stored in the field so onDestroy can destroy it.
     */
    private fun fbInterstitialAds() {
        fbInterstitialAd = InterstitialAd(
                this@BaseActivity,
                resources.getString(R.string.fb_interstitial_id)
        )
        fbInterstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.")
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
                // Show the ad
                fbInterstitialAd!!.show()
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        })

        // Request an ad
        fbInterstitialAd!!.loadAd()
    }

    /**
     * Releases both ad objects and disposes the tracked requests before the superclass teardown. A
     * disposed CompositeDisposable disposes anything added later at once.
     */
    override fun onDestroy() {
        if (fbView != null) {
            fbView!!.destroy()
        }
        fbInterstitialAd?.destroy()
        disposables.dispose()
        super.onDestroy()
    }

}
