package com.selteto.util.network

object ApiEndPoint {

    val ENDPOINT_SERVER_BASE = "https://api-host.example/Account/"
}
