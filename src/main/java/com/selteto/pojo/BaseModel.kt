package com.selteto.pojo

data class BaseModel(
        val Message: String,
        val Status: String
)
