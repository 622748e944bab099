/*
 * Feed states of a post; enumOf maps an API key to its constant, and a null or unknown key gives
 * NONE.
 */
package com.elvivik.socialcloud.sdk.model.social.feed

enum class AmityFeedType(val apiKey: String) {
    PUBLISHED("published"),
    REVIEWING("reviewing"),
    DECLINED("declined"),
    NONE("none");

    companion object {
        fun enumOf(key: String?): AmityFeedType {
            return values().find { it.apiKey == key } ?: NONE
        }
    }
}
