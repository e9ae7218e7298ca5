package com.selteto.pojo

data class CommentsModel(
        val Avatar: String,
        val DOB: String,
        val Data: List<CommentsData>,
        val Gender: String,
        val Message: String,
        val Status: String
)
