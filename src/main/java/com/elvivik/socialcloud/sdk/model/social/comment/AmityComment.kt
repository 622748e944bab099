/*
 * A comment's id, its author's id and optional JSON data.
 */
package com.elvivik.socialcloud.sdk.model.social.comment

import com.google.gson.JsonObject

class AmityComment(val commentId: String, val userId: String, val data: JsonObject?)
