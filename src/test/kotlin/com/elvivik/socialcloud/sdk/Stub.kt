/*
 * Holds the one server all tests share, plus helpers to post on the server directly and to
 * simulate a server that cannot be reached.
 */
package com.elvivik.socialcloud.sdk

import com.google.gson.JsonParser
import java.net.ServerSocket
import stubs.StubServer

/**
 * One stub server for all tests, with the library pointed at it as the user alice.
 */
object Stub {
    /**
     * StubServer defaults to port 0, so the system picks a free port.
     */
    val server = StubServer("stubs/seed.json").also {
        System.setProperty("socialcloud.server", "http://localhost:${it.port}/")
        System.setProperty("socialcloud.userId", "alice")
    }

    /**
     * A post made on the server alone, so the library has not cached it.
     */
    fun postOnServer(communityId: String, text: String): String {
        // text is put into the JSON unescaped, so it must contain no quotes or backslashes.
        val body = JsonParser.parseString("""{"targetType": "community", "targetId": "$communityId", "data": {"text": "$text"}}""")
        return server.create(body.asJsonObject, "bob")["posts"].asJsonArray[0].asJsonObject["postId"].asString
    }

    /**
     * Runs [block] with the library pointed at a port where nothing listens.
     */
    fun whileServerDown(block: () -> Unit) {
        val address = System.getProperty("socialcloud.server")
        // Binding port 0 yields a free port, and closing the socket at once leaves nothing
        // listening there.
        System.setProperty("socialcloud.server", "http://localhost:${ServerSocket(0).use { it.localPort }}/")
        try {
            block()
        } finally {
            // Restored in finally so that a failing block does not leave later tests pointed at
            // the closed port.
            System.setProperty("socialcloud.server", address)
        }
    }
}
