/*
 * Shared constants for the app: the integer codes passed to BaseActivity.showValidationMessage,
 * the names and keys of the two preference files, the keys of intent extras, and three backend
 * URLs built from ApiEndPoint.ENDPOINT_SERVER_BASE. Two mutable, process-wide holders sit at the
 * end. FormPostTask reads INTERNET_FAILURE to report a request that failed or returned unparsable
 * JSON.
 */
package com.selteto.util

import android.app.Activity
import com.selteto.util.network.ApiEndPoint

object AppConstant {

    // Validation codes for BaseActivity.showValidationMessage
    const val INTERNET_FAILURE = 1
    const val EMPTY_USER_NAME_ERROR = 2
    const val EMPTY_EMAIL_ERROR_MESSAGE = 3
    const val INVALID_EMAIL_ERROR = 4
    const val EMPTY_MOBILE_ERROR = 5
    const val INVALID_MOBILE_ERROR_MESSAGE = 6
    const val EMPTY_PASS_MESSAGE = 7
    const val CONF_PASSWORD_SHOULD_BE_SAME = 8
    const val DISPLAY_NAME_CAN_NOT_BE_BLANK = 9
    const val COMMENTS_BLANK = 10
    const val FILL_COMMENT_FIELD = 11

    // Preferences: the login (cleared on log out) and the launch flags (kept)
    const val PREF_NAME = "selteto_prefs"
    const val TOKEN_PREF = "selteto_token_prefs"
    const val COOKIE = "cookie"
    const val USER_NAME = "user_name"
    const val TOKEN_ID = "token_id"
    const val IS_FIRST_TIME_LAUNCH = "is_first_time_launch"
    const val DEFAULT_VALUE = ""

    // Intent extras
    const val PROFILE_NAME = "profile_name"
    const val DISPLAY_NAME = "display_name"
    const val DISNAME = "dis_name"
    const val PRIVATE_ROOM_ID = "private_room_id"

    /**
     * These three URLs are concatenated once, when AppConstant is first accessed, so any later
     * change to ENDPOINT_SERVER_BASE does not reach them.
     */
    val loginUrl = ApiEndPoint.ENDPOINT_SERVER_BASE + "Login"
    val registerUrl = ApiEndPoint.ENDPOINT_SERVER_BASE + "Register"
    val forgotPasswordUrl = ApiEndPoint.ENDPOINT_SERVER_BASE + "ForgotPassword"

    /**
     * Unlike the constants above, this is a mutable var shared across the whole process, so every
     * reader sees the last value assigned.
     */
    var CHATID = ""

    /**
     * This is a process-wide list of activity references, and its elements may be null.
     */
    val ACTIVITIES = ArrayList<Activity?>()
}
