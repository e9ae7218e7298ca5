/*
 * Wraps a comments response: profile Avatar, DOB and Gender, a Data list of CommentsData, and
 * Message and Status text.
 */
package com.selteto.pojo

import com.google.gson.annotations.SerializedName

data class CommentsModel(
        @SerializedName("Avatar")
        val avatar: String,
        val DOB: String,
        @SerializedName("Data")
        val data: List<CommentsData>,
        @SerializedName("Gender")
        val gender: String,
        @SerializedName("Message")
        val message: String,
        @SerializedName("Status")
        val status: String
)
