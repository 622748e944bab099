/*
 * Request body that holds only the reason text given when flagging content.
 */
package com.syvavia.ekosdk.internal.api.socket.request

class FlagContentRequest(val reason: String)
