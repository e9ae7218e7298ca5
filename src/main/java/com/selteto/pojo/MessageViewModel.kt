/*
 * One chat message, as HubService receives it from the hub and MessageAdapter shows it.
 */
package com.selteto.pojo

data class MessageViewModel(
        val From: String,
        val SenderUserName: String,
        val Content: String
)
