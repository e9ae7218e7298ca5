/*
 * Carries a numeric Status and a Message, and implements BasePojoInterface so callers can read
 * both through it.
 */
package com.selteto.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BasePojo(
        @Expose
        @SerializedName("Status")
        override var status: Int,
        @Expose
        @SerializedName("Message")
        override var message: String
) : BasePojoInterface
