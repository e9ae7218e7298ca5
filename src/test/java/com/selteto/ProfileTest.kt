/*
 * Robolectric tests of a user's profile page (CommentsActivity) and of profile editing
 * (EditProfileAct). State is set up and verified through Backend REST calls: Edit, GetComments and
 * GetProfile. The avatar is fetched from the path that GetProfile returns. Each test logs in
 * through the app first, so the activities act as that user.
 */
package com.selteto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selteto.activity.CommentsActivity
import com.selteto.activity.EditProfileAct
import com.selteto.activity.MainActivity
import com.selteto.services.PrivateChatService
import com.selteto.util.AppConstant
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() {
        Backend.start()
    }

    /**
     * The helper opens the profile page of user with the given display name. setup() runs the
     * activity through resume, so any loading has already been requested.
     */
    private fun profile(user: String, displayName: String): CommentsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CommentsActivity::class.java)
            .putExtra(AppConstant.PROFILE_NAME, user).putExtra(AppConstant.DISPLAY_NAME, displayName)
        return Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
    }

    @Test
    fun profileShowsDetailsAndCommentsThatCanBeAddedAndDeleted() {
        val owner = Backend.newUser("Erin")
        // The owner's gender and date of birth are set directly through the Edit action before the
        // page is opened.
        Backend.post("Edit", "UserName" to owner, "Gender" to "Female", "DOB" to "01/02/1990")
        val me = Backend.newUser("Frank")
        Backend.logIn(me)
        Backend.serve(PrivateChatService::class.java)
        val page = profile(owner, "Erin")
        val gender = page.findViewById<TextView>(R.id.tv_gender)
        // The gender field becomes visible once the profile reply has arrived, so this wait guards
        // the assertions that follow.
        Backend.waitFor { gender.visibility == View.VISIBLE }
        assertEquals("Female", gender.text.toString())
        assertEquals("01/02/1990", page.findViewById<TextView>(R.id.tv_dob).text.toString())
        assertEquals("Erin", page.findViewById<TextView>(R.id.tv_profileName).text.toString())
        // The chat button shows on another user's profile. The last assertion checks that it is
        // hidden on the user's own profile.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_chat).visibility)

        page.findViewById<View>(R.id.iv_send).performClick()
        // An empty comment is refused synchronously with the fill_comment_field toast.
        assertEquals(page.getString(R.string.fill_comment_field), ShadowToast.getTextOfLatestToast())
        page.findViewById<EditText>(R.id.et_comment).setText("nice profile")
        page.findViewById<View>(R.id.iv_send).performClick()
        val list = page.findViewById<RecyclerView>(R.id.rv_comments)
        val adapter = list.adapter!!
        Backend.waitFor { adapter.itemCount == 1 }
        // Row 0 is created and bound by hand, so its text can be read without relying on the
        // RecyclerView's layout pass.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals("nice profile", holder.itemView.findViewById<TextView>(R.id.tv_comment).text.toString())

        // Tapping R.id.ed removes the comment. The GetComments call afterwards confirms that the
        // server's Data array is empty too.
        holder.itemView.findViewById<View>(R.id.ed).performClick()
        Backend.waitFor { adapter.itemCount == 0 }
        val stored = Backend.post("GetComments", "UserName" to me, "OnProfileUser" to owner).first
        assertEquals(0, stored.getJSONArray("Data").length())

        assertEquals(View.GONE, profile(me, "Frank").findViewById<View>(R.id.tv_chat).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editProfileLoadsSavesAndTakesAPickedAvatar() {
        val me = Backend.newUser("Gina")
        Backend.logIn(me)
        // These permissions are granted up front, so tapping the avatar goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a save with no avatar picked keeps the stored one
        val unpicked = Robolectric.buildActivity(EditProfileAct::class.java).setup().get()
        Backend.waitFor { unpicked.findViewById<EditText>(R.id.et_user_name).text.toString() == "Gina" }
        unpicked.findViewById<View>(R.id.tv_save).performClick()
        Backend.waitFor { unpicked.isFinishing }
        // GetProfile's Avatar value is a path fetched with Backend.get. Bytes equal to RED_PNG
        // show that saving without a pick kept the registered avatar.
        val stored = Backend.get(Backend.post("GetProfile", "UserName" to me).first.getString("Avatar")).body()!!.bytes()
        assertArrayEquals(Base64.decode(Backend.RED_PNG, Base64.DEFAULT), stored)

        val edit = Robolectric.buildActivity(EditProfileAct::class.java).setup().get()
        val name = edit.findViewById<EditText>(R.id.et_user_name)
        Backend.waitFor { name.text.toString() == "Gina" }

        // A single space counts as a blank display name, and the display_name_blank toast appears
        // without any request.
        name.setText(" ")
        edit.findViewById<View>(R.id.tv_save).performClick()
        assertEquals(edit.getString(R.string.display_name_blank), ShadowToast.getTextOfLatestToast())

        name.setText("Gina G")
        edit.findViewById<View>(R.id.tv_date).performClick()
        Backend.waitFor { edit.supportFragmentManager.findFragmentByTag("datepicker") != null }
        val picker = edit.supportFragmentManager.findFragmentByTag("datepicker") as DatePickerDialog
        // The month argument is zero-based, so 4 means May, which gives "17/05/1990" in the
        // assertion below.
        picker.onDayOfMonthSelected(1990, 4, 17)
        // This pushes the selected day to the activity's date listener, as confirming the dialog
        // would.
        picker.notifyOnDateListener()
        assertEquals("17/05/1990", edit.findViewById<TextView>(R.id.tv_date).text.toString())
        // Index 1 of the gender spinner is the entry saved as "Female", as the profile check
        // further down expects.
        edit.findViewById<Spinner>(R.id.spinner_gender).setSelection(1)

        val picked = File.createTempFile("picked", ".png")
        picked.writeBytes(Base64.decode(Backend.RED_PNG, Base64.DEFAULT))
        val avatar = edit.findViewById<ImageView>(R.id.iv_user)
        val placeholder = avatar.drawable
        avatar.performClick()
        val chooser = shadowOf(edit).nextStartedActivityForResult
        // The picker started for result is answered with RESULT_OK and the temporary file's Uri,
        // as a chooser would answer.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        Backend.waitFor { avatar.drawable !== placeholder }

        edit.findViewById<View>(R.id.tv_save).performClick()
        Backend.waitFor { edit.isFinishing }
        // A successful save finishes the editor and opens MainActivity.
        assertEquals(MainActivity::class.java.name, Backend.lastStarted())
        val saved = Backend.post("GetProfile", "UserName" to me).first
        assertEquals("Gina G", saved.getString("DisplayName"))
        assertEquals("17/05/1990", saved.getString("DOB"))
        assertEquals("Female", saved.getString("Gender"))
        val image = Backend.get(saved.getString("Avatar")).body()!!.bytes()
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
        // The check compares the centre pixel of the stored image with red instead of comparing
        // bytes to RED_PNG.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
    }
}
