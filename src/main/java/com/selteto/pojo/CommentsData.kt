/*
 * Holds one comment entry whose property names match the JSON keys exactly, with no renaming
 * annotations.
 */
package com.selteto.pojo

data class CommentsData(
        val ChatData: String,
        val CommentDateTime: String,
        val Id: Int,
        val OnProfileUser: String,
        val UserName: String
)
