/*
 * Wraps a friends response: a Data list of FriendsDetail plus Message and Status strings.
 */
package com.selteto.pojo

data class FriendsModel(
        val Data: List<FriendsDetail>,
        val Message: String,
        val Status: String
)
