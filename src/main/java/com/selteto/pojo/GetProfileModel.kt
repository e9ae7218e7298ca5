/*
 * Holds a profile response as Gson reads it, with every value a non-null String, including flags
 * such as IsPrivateChats and ReceiveAlert.
 */
package com.selteto.pojo

import com.google.gson.annotations.SerializedName

/**
 * DOB has no SerializedName, so under Gson's default naming it is read from the key spelled
 * exactly DOB.
 */
data class GetProfileModel(
    @SerializedName("Avatar")
    val avatar: String,
    @SerializedName("Comments")
    val comments: String,
    val DOB: String,
    @SerializedName("Description")
    val description: String,
    @SerializedName("DisplayName")
    val displayName: String,
    @SerializedName("Gender")
    val gender: String,
    @SerializedName("IsPrivateChats")
    val isPrivateChats: String,
    @SerializedName("Message")
    val message: String,
    @SerializedName("ReceiveAlert")
    val receiveAlert: String,
    @SerializedName("Status")
    val status: String
)
