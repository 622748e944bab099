package com.elvivik.socialcloud.sdk.model.core.mention

/**
 * A mention sent with a post: the users of [userIds], with type "user".
 */
class AmityMentioneeTarget(val type: String, val userIds: List<String>)
