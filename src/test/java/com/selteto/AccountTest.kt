/*
 * Robolectric tests of registration, login, forgotten password, the home screen and logout, run
 * against the backend that Backend starts. Each test drives the real activities by setting text
 * and clicking views, then calls Backend.waitFor to run the main looper until asynchronous replies
 * arrive. It cross-checks the outcome with direct REST calls or with hub negotiation.
 * Backend.lastStarted drains the queue of started activities, so each check sees only the
 * activities started since the previous call.
 */
package com.selteto

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selteto.activity.AsyncLoginTask
import com.selteto.activity.BaseActivity
import com.selteto.activity.ChatActivity
import com.selteto.activity.EditProfileAct
import com.selteto.activity.LoginActivity
import com.selteto.activity.MainActivity
import com.selteto.activity.RegisterActivity
import com.selteto.util.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun setUp() {
        // This starts the backend process only on the first call in the JVM, because Backend.base
        // is lazy. It also resets Glide and sets ANDROID_ID on every call.
        Backend.start()
    }

    /**
     * The helper fills the three fields and taps submit without waiting. Local validation errors
     * therefore show at once, while callers must wait for any server reply themselves.
     */
    private fun register(name: String, password: String, confirmation: String): RegisterActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.et_user_name).setText(name)
        register.findViewById<EditText>(R.id.et_pass).setText(password)
        register.findViewById<EditText>(R.id.et_conf_pass).setText(confirmation)
        register.findViewById<View>(R.id.tv_submit).performClick()
        return register
    }

    @Test
    fun registerCreatesTheAccountThenGoesBackToLogin() {
        // The suffix is nanoTime mod 100000: a nanoTime ending in 1234567 gives "reg34567". This
        // keeps names apart on a backend that outlives a single test.
        val name = "reg${System.nanoTime() % 100000}"
        val register = register(name, "secret1", "secret1")
        Backend.waitFor { register.isFinishing }
        assertEquals(LoginActivity::class.java.name, Backend.lastStarted())
        // A direct REST login proves that the account exists with password "secret1". Status "0"
        // is the success value, as in FormPostTask.Reply.isSuccess.
        assertEquals("0", Backend.post("Login", "UserName" to name, "Password" to "secret1").first.getString("Status"))
        // the same name again is refused with the server's message
        val again = register(name, "secret1", "secret1")
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "User name $name is already taken" }
        // The lastStarted call above drained the queue, so null here means the refused
        // registration started no activity.
        assertNull(Backend.lastStarted())
    }

    @Test
    fun registerRefusesAConfirmationThatDiffers() {
        val name = "reg${System.nanoTime() % 100000}"
        val register = register(name, "secret1", "secret2")
        // No waitFor is needed here: the toast is already present after the click, so the mismatch
        // is caught before any request is sent.
        assertEquals(register.getString(R.string.conf_pass_should_be_same), ShadowToast.getTextOfLatestToast())
        // Status "1" from a direct login shows that no account was created for this name.
        assertEquals("1", Backend.post("Login", "UserName" to name, "Password" to "secret1").first.getString("Status"))
    }

    @Test
    fun loginSavesTheCookieAndUserNameThenOpensHome() {
        val name = Backend.newUser()
        val login = Backend.logIn(name)
        assertEquals(MainActivity::class.java.name, Backend.lastStarted())
        // This reads the preferences through the finished login activity's context, which is the
        // same store the app wrote to.
        assertEquals(name, BaseActivity.getFromPrefs(login, AppConstant.USER_NAME))
        val cookie = BaseActivity.getFromPrefs(login, AppConstant.COOKIE)
        // the saved cookie is one the hub accepts
        assertEquals(200, Backend.get("signalr/negotiate?clientProtocol=1.3", cookie).code())
    }

    @Test
    fun loginShowsTheServersMessageOrTheEmptyPasswordMessage() {
        val name = Backend.newUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_user_name).setText(name)
        login.findViewById<View>(R.id.tv_server_login).performClick()
        // The empty password is rejected synchronously; the server is only contacted by the second
        // click, whose reply is awaited.
        assertEquals(login.getString(R.string.empty_password_error_message), ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.et_password).setText("wrong")
        login.findViewById<View>(R.id.tv_server_login).performClick()
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid user name or password" }
        assertNull(Backend.lastStarted())
        // a reply that is not JSON, here the hub's empty refusal, shows the failure message
        AsyncLoginTask(login).execute(Backend.base + "signalr/negotiate", name, "secret1")
        // Posting the login form to the negotiate path yields a reply that cannot be parsed as
        // JSON. The test expects the internet_failure text for this, not a server message.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == login.getString(R.string.internet_failure) }
    }

    @Test
    fun forgotPasswordShowsTheServersAnswer() {
        val name = Backend.newUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_forgot_password).performClick()
        // The forgotten-password screen is a DialogFragment added asynchronously. The test waits
        // until the fragment manager holds it and then takes it as fragments[0].
        Backend.waitFor { login.supportFragmentManager.fragments.isNotEmpty() }
        val dialog = login.supportFragmentManager.fragments[0] as DialogFragment
        dialog.requireView().findViewById<EditText>(R.id.et_user_name).setText("nobody")
        dialog.requireView().findViewById<View>(R.id.tv_submit).performClick()
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "No user named nobody" }
        dialog.requireView().findViewById<EditText>(R.id.et_user_name).setText(name)
        dialog.requireView().findViewById<View>(R.id.tv_submit).performClick()
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "Password reset instructions sent for $name" }
    }

    @Test
    fun homeShowsTheAvatarAndOpensChatAndEditProfile() {
        val name = Backend.newUser()
        Backend.logIn(name)
        val created = Robolectric.buildActivity(MainActivity::class.java).create()
        // The avatar view and its first drawable are captured after create but before start. The
        // wait below can then tell the loaded image apart from the placeholder.
        val avatar = created.get().findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.iv_user)
        val placeholder = avatar.drawable
        val main = created.start().postCreate(null).resume().visible().get()
        Backend.waitFor { avatar.drawable != null && avatar.drawable !== placeholder }
        main.findViewById<View>(R.id.tv_chat).performClick()
        assertEquals(ChatActivity::class.java.name, Backend.lastStarted())
        main.findViewById<View>(R.id.tv_edit_profile).performClick()
        assertEquals(EditProfileAct::class.java.name, Backend.lastStarted())
    }

    @Test
    fun logoutDeletesTheTokenClearsPrefsAndGoesToLogin() {
        val name = Backend.newUser()
        val login = Backend.logIn(name)
        val cookie = BaseActivity.getFromPrefs(login, AppConstant.COOKIE)
        // MainActivity is built after the login, so its preferences already hold the cookie that
        // the logout must invalidate.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_logout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The latest dialog is the logout confirmation, and its positive button confirms the
        // logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.waitFor { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, Backend.lastStarted())
        assertNull(BaseActivity.loadAuthCookie(main))
        // The server may reject the old cookie only after main has finished, so the test polls
        // until negotiate answers 401 instead of asserting once.
        Backend.waitFor { Backend.get("signalr/negotiate?clientProtocol=1.3", cookie).code() == 401 }
    }
}
