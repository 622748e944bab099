/*
 * Kinds of object a reaction can refer to, with their API keys.
 */
package com.elvivik.socialcloud.sdk.model.core.reaction

enum class AmityReactionReferenceType(val apiKey: String) {
    POST("post")
}
