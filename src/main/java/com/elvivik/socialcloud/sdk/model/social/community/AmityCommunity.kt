/*
 * A community's id and optional display name.
 */
package com.elvivik.socialcloud.sdk.model.social.community

class AmityCommunity(val communityId: String, val displayName: String?)
