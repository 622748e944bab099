/*
 * A mentioned user, known by id, whose AmityUser starts as null and may be set later.
 */
package com.elvivik.socialcloud.sdk.helper.core.mention

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser

sealed class AmityMentionee {
    class USER(val userId: String) : AmityMentionee() {
        var user: AmityUser? = null
    }
}
