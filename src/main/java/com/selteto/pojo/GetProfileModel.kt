package com.selteto.pojo

data class GetProfileModel(
    val Avatar: String,
    val Comments: String,
    val DOB: String,
    val Description: String,
    val DisplayName: String,
    val Gender: String,
    val IsPrivateChats: String,
    val Message: String,
    val ReceiveAlert: String,
    val Status: String
)
