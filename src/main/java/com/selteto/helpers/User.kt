/*
 * Process-wide chat state: the current room, starting as Lobby, and the login cookie credentials.
 */
package com.selteto.helpers

import com.github.signalr4j.client.http.CookieCredentials

class User {
    companion object {
        var CurrentRoom = "Lobby"
        var loginCredentials: CookieCredentials? = null
    }
}
