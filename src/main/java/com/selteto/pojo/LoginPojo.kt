/*
 * Holds a login response as Gson reads it, mapping snake_case keys onto nullable properties that
 * default to null, some under other names, such as user_id to USERID and account_balance to
 * WBalance.
 */
package com.selteto.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * status and message override BasePojoInterface and have no defaults, so construction in Kotlin
 * must pass them. They lack Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation
 * would skip them.
 */
data class LoginPojo(
    @SerializedName("user_api_ip")
    @Expose
    var user_api_ip: String? = null,
    @SerializedName("user_pin")
    @Expose
    var user_pin: String? = null,
    @SerializedName("advancekey")
    @Expose
    var advancekey: String? = null,
    @SerializedName("user_uid")
    @Expose
    var user_uid: String? = null,
    @SerializedName("user_id")
    @Expose
    var USERID: String? = null,
    @SerializedName("mobile")
    @Expose
    var MOBILENUMBER: String? = null,
    @SerializedName("agent_name")
    @Expose
    var USERNAME: String? = null,
    @SerializedName("agency_name")
    @Expose
    var agency_name: String? = null,
    @SerializedName("email")
    @Expose
    var EMAIL: String? = null,
    @SerializedName("user_type")
    @Expose
    var USERTYPE: String? = null,
    @SerializedName("account_balance")
    @Expose
    var WBalance: String? = null,
    @SerializedName("due_balance")
    @Expose
    var due_balance: String? = null,
    override var status: Int,
    override var message: String
): BasePojoInterface
