/*
 * Tests of where SplashActivity leads: a first launch goes to WelcomeActivity and then
 * LoginActivity, and later launches go to LoginActivity, or to MainActivity once a cookie is
 * saved. A further test checks the banner container of EditProfileAct.
 */
package com.selteto

import android.widget.RelativeLayout
import com.selteto.activity.BaseActivity
import com.selteto.activity.EditProfileAct
import com.selteto.activity.LoginActivity
import com.selteto.activity.MainActivity
import com.selteto.activity.MyApplication
import com.selteto.activity.SplashActivity
import com.selteto.activity.WelcomeActivity
import com.selteto.util.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() {
        Backend.start()
    }

    /**
     * This builds the splash screen, advances the main looper's clock by 3 seconds so that delayed
     * posts run, and returns the class of the activity started last.
     */
    private fun launch(): Class<*> {
        Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        return Class.forName(Backend.lastStarted()!!)
    }

    @Test
    fun firstLaunchGoesThroughWelcomeToLogin() {
        // Robolectric gives each test fresh preferences, so the first launch() within a test takes
        // the first-launch path.
        assertEquals(WelcomeActivity::class.java, launch())
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<android.view.View>(R.id.tv_next).performClick()
        assertEquals(LoginActivity::class.java.name, Backend.lastStarted())
    }

    @Test
    fun laterLaunchOpensLoginOrHomeWithASavedCookie() {
        // The first call uses up the first-launch path, so the second call sees a later launch.
        launch()
        assertEquals(LoginActivity::class.java, launch())
        val context = RuntimeEnvironment.getApplication()
        // Any non-null cookie value leads to home here; the server is not consulted.
        BaseActivity.saveIntoPrefs(context, AppConstant.COOKIE, "auth=abc")
        assertEquals(MainActivity::class.java, launch())
    }

    @Test
    fun adsRunAgainstTheStandInsAndShowNone() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        Backend.logIn(Backend.newUser())
        val edit = Robolectric.buildActivity(EditProfileAct::class.java).setup().get()
        val banner = edit.findViewById<RelativeLayout>(R.id.banner_container)
        // The banner container holds exactly one child, and that child is an AdView.
        assertEquals(1, banner.childCount)
        assertTrue(banner.getChildAt(0) is com.facebook.ads.AdView)
    }
}
