/*
 * A member's community id, user id and optional role names.
 */
package com.elvivik.socialcloud.sdk.model.social.member

class AmityCommunityMember(val communityId: String, val userId: String, val roles: List<String>?)
