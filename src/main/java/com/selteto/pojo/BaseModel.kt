/*
 * Holds a response's Message and Status text, read by Gson from those capitalized JSON keys.
 */
package com.selteto.pojo

import com.google.gson.annotations.SerializedName

data class BaseModel(
        @SerializedName("Message")
        val message: String,
        @SerializedName("Status")
        val status: String
)
