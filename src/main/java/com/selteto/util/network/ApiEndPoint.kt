package com.selteto.util.network

object ApiEndPoint {

    // The backend's base URL: JVM system property selteto.server
    val SERVER_BASE: String = System.getProperty("selteto.server", "https://api-host.example/")
    val ENDPOINT_SERVER_BASE = SERVER_BASE + "Account/"
}
