/*
 * File info for a generic file, holding only its id.
 */
package com.elvivik.socialcloud.sdk.model.core.file

class AmityFile(fileId: String) : AmityFileInfo(fileId)
