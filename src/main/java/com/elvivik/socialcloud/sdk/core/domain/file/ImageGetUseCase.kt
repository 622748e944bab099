/*
 * Reads the cached file record with the given id, decoded as an AmityImage, or null when it is
 * absent.
 */
package com.elvivik.socialcloud.sdk.core.domain.file

import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class ImageGetUseCase {

    fun execute(fileId: String): AmityImage? {
        return PostLocalDataStore().getLinked("file", fileId, AmityImage::class.java)
    }
}
