/*
 * Holds one friend's profile fields, each named to match its JSON key directly.
 */
package com.selteto.pojo

data class FriendsDetail(
        val Avatar: String,
        val DOB: String,
        val DisplayName: String,
        val Gender: String,
        val UserName: String
)
