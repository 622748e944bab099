/*
 * A user's id and optional display name.
 */
package com.elvivik.socialcloud.sdk.model.core.user

class AmityUser(val userId: String, val displayName: String?)
