/*
 * Contract for naming a query stream and for limiting which stored posts belong to it.
 */
package com.syvavia.ekosdk.internal.keycreator

/**
 * Identifies a query stream by [toMap]; the stream's posts are its stored ids that pass
 * [optionalFilterQuery].
 */
interface QueryStreamKeyCreator {
    fun toMap(): Map<String, Any>

    fun optionalFilterQuery(): String
}
