/*
 * Review states of a post, each with its API key string.
 */
package com.elvivik.socialcloud.sdk.api.social.post.review

enum class AmityReviewStatus(val apiKey: String) {
    PUBLISHED("published"),
    REVIEWING("reviewing"),
    DECLINED("declined")
}
