/*
 * Reads a file cached as a linked object of kind file, or null when it is absent.
 */
package com.elvivik.socialcloud.sdk.core.domain.file

import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class FileGetUseCase {

    fun execute(fileId: String): AmityFile? {
        return PostLocalDataStore().getLinked("file", fileId, AmityFile::class.java)
    }
}
