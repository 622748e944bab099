/*
 * File info for an image, holding only its id.
 */
package com.elvivik.socialcloud.sdk.model.core.file

class AmityImage(fileId: String) : AmityFileInfo(fileId)
