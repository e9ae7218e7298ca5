/*
 * Shows an edit screen for the signed-in user's profile, filling it from a profile request and
 * sending the edited values back in an edit request. onCreate wires the views, starts the load,
 * fills the four option spinners and builds the EasyImage picker. When the load returns, its
 * fields are written into the views and setPriorities moves each spinner to the server's value.
 * Tapping the avatar picks an image after camera and storage permissions are granted. Picked files
 * go into photos, which decides whether updateProfile sends the shown avatar as Base64 PNG. photos
 * survives recreation through the saved instance state.
 */
package com.selteto.activity

import android.Manifest
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.selteto.R
import com.selteto.pojo.GetProfileModel
import com.selteto.util.AppConstant
import com.selteto.util.ConnectionDetector
import com.selteto.util.network.ApiEndPoint
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_edit_profile.*

import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

/**
 * Listens for its own clicks and spinner selections, and routes them by view identity and spinner
 * id.
 */
class EditProfileAct : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    val DATEPICKER_TAG = "datepicker"
    /**
     * Assigned nowhere in this class; the chosen date is kept only as the text of tv_date.
     */
    var date = ""
    lateinit var image_picker_dialog : Dialog

    private var datePickerDialog: DatePickerDialog? = null

    /**
     * Set from the avatar view's drawing cache each time updateProfile runs, and read only there.
     */
    lateinit var bitmap: Bitmap

    private var genderList = ArrayList<String>()
    private var commentsList = ArrayList<String>()
    private var privateChatList = ArrayList<String>()
    private var receiveAlertsList = ArrayList<String>()

    /**
     * These four hold the current spinner choices; onItemSelected sets them and updateProfile
     * overwrites them from the spinners before sending.
     */
    private var gender = ""
    private var comments = ""
    private var privateChat = ""
    private var receiveAlerts = ""

    /**
     * Holds the Base64 avatar sent as Avatar; it stays empty until a picked image has been
     * encoded.
     */
    var str_image = ""
    var f: File? = null
    private val CHOOSER_PERMISSIONS_REQUEST_CODE = 7459
    private var easyImage: EasyImage? = null
    private var mCurrentPhotoPath: String? = null

    /**
     * Every file picked in this screen's lifetime, kept across recreation under PHOTOS_KEY; being
     * non-empty is what triggers avatar encoding.
     */
    private var photos = ArrayList<MediaFile>()
    private var READ_EXTERNAL_STORAGE = 101
    var permissionsToRequest = ArrayList<String>()
    var permissionsRejected = ArrayList<String>()
    private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 456
    private val CAMERA_DIR = "/dcim/"
    private val SELECT_PHOTO = 457
    private val RECORD_REQUEST_CODE = 101
    private val CAMERA_REQUEST_CODE = 7500
    private val GALLERY_REQUEST_CODE = 7502
    private val PHOTOS_KEY = "easy_image_photos_list"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        if (savedInstanceState != null) {
            // The non-null assertion holds after a restore, because onSaveInstanceState always
            // writes this key.
            photos = savedInstanceState.getParcelableArrayList(PHOTOS_KEY)!!
        }
        initialize()
        listeners()
        setProfile()
        // setProfile's callback comes later on the main thread, so these lists are already filled
        // when setPriorities searches them.
        setGenderData()
        setComments()
        setPrivateChat()
        setReceiveAlerts()
        setGoogleAds()
        setFbAds()
        initializeEasyImage()
        checkGalleryAppAvailability()
    }

    private fun initializeEasyImage() {

        // The chooser offers camera and gallery and allows several files, which is why the result
        // handler loops over an array.
        easyImage = EasyImage.Builder(this)
            .setChooserTitle("Pick media")
            .setCopyImagesToPublicGalleryFolder(false)
            .setChooserType(ChooserType.CAMERA_AND_GALLERY)
            .setFolderName("EasyImage sample")
            .allowMultiple(true)
            .build()
    }

    private fun setProfile() {

        // Sends the stored user name as UserName, or no key if there is none; offline, only a
        // message appears and nothing is requested.
        val isInternetPresent = ConnectionDetector.isConnected(this)
        val parms = HashMap<String, String>()

        // user name stored in shared preferences
        val userName = getFromPrefs(applicationContext, AppConstant.USER_NAME)

        if (userName != null) {  parms["UserName"] = userName }

        if (!isInternetPresent) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            disposables.add(requestInterface.getProfile(
                parms
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({response -> hideProgress()
                    // Status "0" is success; otherwise the server's message is shown and the views
                    // keep their content. Each field is written only when non-null, so a missing
                    // field leaves the view as it was.
                    if (response.status.equals("0")) {
                        if(response.displayName!=null){ et_user_name.setText(response.displayName)}
                        if(response.description!=null){ et_description.setText(response.description)}
                        if(response.DOB!=null){tv_date.setText(response.DOB)}
                        // The avatar arrives as a path, so it is appended to SERVER_BASE before
                        // Glide loads it.
                        if(response.avatar!=null){Glide.with(applicationContext).load(ApiEndPoint.SERVER_BASE+response.avatar).into(iv_user)}
                        setPriorities(response)
                    } else {
                        showToast(response.message)
                    }
                }, { error ->
                    hideProgress()
                    // Any failed request, not just a lost connection, shows the internet-failure
                    // message.
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                    println(error)
                }))
        }
    }

    /**
     * Opens MainActivity rather than returning to an earlier screen, then finishes this one.
     */
    private fun goBack() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
        finish()
    }



    /**
     * Selects the first list item equal to the server's value. With no match, or a null value, the
     * spinner stays on its default item, position 0.
     */
    private fun setPriorities( response :GetProfileModel) {

        for (i in 0 until genderList.size) {
            // Kotlin's nullable equals returns false for a null field instead of throwing.
            if (response.gender.equals(genderList[i])) {
                spinner_gender.setSelection(i)
                break
            }
        }

        for (i in 0 until commentsList.size) {
            if (response.comments.equals(commentsList[i])) {
                spinner_comments.setSelection(i)
                break
            }
        }




        for (i in 0 until privateChatList.size) {
            // The server value must be one of these display strings, for example "Don't Allow",
            // because the match is by text.
            if (response.isPrivateChats.equals(privateChatList[i])) {
                spinner_private_chat.setSelection(i)
                break
            }
        }

        for (i in 0 until receiveAlertsList.size) {
            if (response.receiveAlert.equals(receiveAlertsList[i])) {
                spinner_receive_alerts.setSelection(i)
                break
            }
        }

    }

    /**
     * The strings added here are what the spinner shows and also what updateProfile sends, so
     * changing them changes the data sent.
     */
    private fun setReceiveAlerts() {
        receiveAlertsList.add("Icon And Sound")
        receiveAlertsList.add("Only Icon")
        receiveAlertsList.add("None")
        // A white filter tints the spinner's background.
        spinner_receive_alerts.background.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        val dataAdapterEditor = ArrayAdapter(
            applicationContext,
            R.layout.spinner_item,
            receiveAlertsList
        )
        dataAdapterEditor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_receive_alerts.adapter = dataAdapterEditor
    }

    private fun setPrivateChat() {
        // Index 0, "Allow Privates", is what shows when the server value matches nothing.
        privateChatList.add("Allow Privates")
        privateChatList.add("Don't Allow")
        spinner_private_chat.background.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        val dataAdapterEditor = ArrayAdapter(
            applicationContext,
            R.layout.spinner_item,
            privateChatList
        )
        dataAdapterEditor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_private_chat.adapter = dataAdapterEditor
    }

    private fun setComments() {
        commentsList.add("Allow Comments")
        commentsList.add("Don't Allow")
        spinner_comments.background.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        val dataAdapterEditor = ArrayAdapter(
            applicationContext,
            R.layout.spinner_item,
            commentsList
        )
        dataAdapterEditor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_comments.adapter = dataAdapterEditor
    }

    private fun setGenderData() {
        // Only two values exist, so any other gender from the server leaves "Male" shown.
        genderList.add("Male")
        genderList.add("Female")
        spinner_gender.background.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        val dataAdapterEditor = ArrayAdapter(
            applicationContext,
            R.layout.spinner_item,
            genderList
        )
        dataAdapterEditor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_gender.adapter = dataAdapterEditor
    }

    /**
     * Must run after setContentView, since the synthetic view properties look the views up in the
     * inflated layout.
     */
    private fun listeners() {
        tv_date.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        spinner_comments.onItemSelectedListener = this
        spinner_gender.onItemSelectedListener = this
        spinner_private_chat.onItemSelectedListener = this
        spinner_receive_alerts.onItemSelectedListener = this
        iv_user.setOnClickListener(this)
    }

    private fun initialize() {
        setupProgressBar(progressbar)
        // Get Current Date
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        // The picker opens on today's date, fixed when onCreate runs.
        datePickerDialog = DatePickerDialog.newInstance( DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val MonthInt = monthOfYear + 1
            var strMonth = MonthInt.toString()
            var strDay = dayOfMonth.toString()
            if (strMonth.length == 1) {
                strMonth = "0$strMonth"
            }
            if (strDay.length == 1) {
                strDay = "0$strDay"
            }
            val selectedDate = strDay + "/" + strMonth + "/" + year


            tv_date.setText(selectedDate)

        }, mYear, mMonth, mDay)
    }







    /**
     * Matches the clicked view against the synthetic properties; clicks from any other view do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            tv_date -> {
                datePickerDialog?.show(supportFragmentManager, DATEPICKER_TAG)
            }
            tv_save -> {
                updateProfile()
            }
            iv_user ->{
                pickImage()
            }
        }
    }

    /**
     * Reads every field from the views, not from the cached choices, so the spinners' current
     * state is what gets sent.
     */
    private fun updateProfile() {

        val isInternetPresent = ConnectionDetector.isConnected(this)
        val displayName = et_user_name.text.toString().trim()
        val description = et_description.text.toString().trim()
        val dob = tv_date.text.toString().trim()
        // selectedItem is read without a null check, which relies on each spinner adapter having
        // been filled in onCreate.
        gender = spinner_gender.selectedItem.toString().trim()
        comments = spinner_comments.selectedItem.toString().trim()
        privateChat = spinner_private_chat.selectedItem.toString().trim()
        receiveAlerts = spinner_receive_alerts.selectedItem.toString().trim()



        // The drawing cache captures whatever the avatar view shows, the server avatar or a picked
        // image loaded by Glide.
        iv_user!!.buildDrawingCache()

        bitmap = iv_user!!.getDrawingCache()

        // Convert the bitmap into a Base64 string, only for a picked avatar: without one the stored avatar stays
        if (photos.isNotEmpty()) getEncoded64ImageStringFromBitmap(bitmap)


        val parms = HashMap<String, String>()

        // user name stored in shared preferences
        val userName = getFromPrefs(applicationContext, AppConstant.USER_NAME)
        if (userName != null) {
            parms["UserName"] = userName
        }
        parms["DisplayName"] = displayName
        parms["Gender"] = gender
        // When the date text still reads "dd/mm/yy", no date was chosen, so DOB is sent empty.
        if(dob.equals("dd/mm/yy")){
            parms["DOB"] = ""
        }
        else{
            parms["DOB"] = dob


        }
        parms["Description"] = description
        parms["ReceiveAlert"] = receiveAlerts
        parms["IsPrivateChats"] = privateChat
        parms["Comments"] = comments

        // Avatar is always sent: empty when nothing was picked, otherwise the encoded image.
        parms["Avatar"] = str_image


        // Validation runs after the map is built; a blank display name stops the request before
        // the connection check.
        if (TextUtils.isEmpty(displayName)) {
            showValidationMessage(AppConstant.DISPLAY_NAME_CAN_NOT_BE_BLANK)
        }


        else if (!isInternetPresent) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            disposables.add(requestInterface.editProfile(
                parms
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({response -> hideProgress()
                    // On success the profile is requested again and the screen goes to
                    // MainActivity.
                    if (response.status.equals("0")) {
                        showToast(response.message)
                        setProfile()
                        goBack()
                    } else {
                        showToast(response.message)
                    }
                }, { error ->
                    hideProgress()
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                    println(error)
                }))
        }




    }

    /**
     * Writes the result into str_image instead of returning it. PNG is lossless, so the quality
     * value 100 has no effect on the bytes.
     */
    private fun getEncoded64ImageStringFromBitmap(bitmap: Bitmap) {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteFormat = stream.toByteArray()

        // java.util.Base64 exists only from API 26; below that, android.util.Base64 with NO_WRAP
        // gives the same single-line output without line breaks.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            str_image = Base64.getEncoder().encodeToString(byteFormat)
        } else {
            str_image = android.util.Base64.encodeToString(byteFormat, android.util.Base64.NO_WRAP)
        }

    }

    /**
     * Stores the picked files so onCreate can restore them and updateProfile still knows an avatar
     * was picked.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(PHOTOS_KEY, photos)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, then opens MainActivity and finishes.
        goBack()
    }


    /**
     * Also called when setPriorities selects an item. The first child is the shown item view,
     * whose text is turned white to match the tinted spinner.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val tv = parent!!.getChildAt(0) as TextView
        tv.setTextColor(Color.WHITE)
        when (parent.id) {
            // The position indexes the list that backs the adapter, so each list must stay in the
            // same order as its adapter.
            R.id.spinner_comments -> comments = commentsList[position]
            R.id.spinner_gender -> gender = genderList[position]
            R.id.spinner_private_chat -> privateChat = privateChatList[position]
            R.id.spinner_receive_alerts -> receiveAlerts = receiveAlertsList[position]
            else -> {
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }



    private fun pickImage() {



        // The chooser opens only when both permissions are already granted; otherwise it waits for
        // onRequestPermissionsResult.
        val perms = arrayOf<String>(Manifest.permission.CAMERA, WRITE_EXTERNAL_STORAGE)

        if (arePermissionsGranted(perms)) {
            easyImage!!.openChooser(this@EditProfileAct)
        } else {
            requestPermissionsCompat(perms, CHOOSER_PERMISSIONS_REQUEST_CODE)
        }

    }


    /**
     * Returns false at the first permission not granted; an empty array counts as granted.
     */
    private fun arePermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this@EditProfileAct,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }




    private fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this@EditProfileAct, permissions, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // EasyImage checks the request code itself, so results from other requests reach the
        // callback only if they belong to the picker.
        easyImage!!.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {

                onPhotosReturned(imageFiles)
                // Every file is loaded into the same view, and each new Glide load replaces the
                // one before, so the view ends up showing the last file.
                imageFiles.forEach { (_, file) ->

                    // use Glide or whatever you want to display the picture
                    Glide.with(applicationContext).load(file).into(iv_user)


                }
            }

            override fun onImagePickerError(error: Throwable, source: MediaSource) {
                //Some error handling
                error.printStackTrace()
            }

            // A cancelled pick changes nothing: photos and the shown avatar stay as they were.
            override fun onCanceled(source: MediaSource) {
            }
        })
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result, the one for the first requested permission, decides whether
        // the chooser opens; a denial does nothing.
        if (requestCode == CHOOSER_PERMISSIONS_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            easyImage!!.openChooser(this)
        } else if (requestCode == CAMERA_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            easyImage!!.openCameraForImage(this)
        } else if (requestCode == GALLERY_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            easyImage!!.openGallery(this)
        }
    }

    private fun checkGalleryAppAvailability() {
        // The Boolean result is ignored, so this call has no effect on the screen.
        easyImage!!.canDeviceHandleGallery()
    }

    private fun onPhotosReturned(returnedPhotos: Array<MediaFile>) {
        // Appends rather than replaces, so repeated picks build up and photos stays non-empty once
        // any image was picked.
        photos.addAll(returnedPhotos.asList())

    }

}
