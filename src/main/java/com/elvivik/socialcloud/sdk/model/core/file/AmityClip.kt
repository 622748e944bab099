/*
 * File info for a clip, plus the display modes and their API strings.
 */
package com.elvivik.socialcloud.sdk.model.core.file

class AmityClip(fileId: String) : AmityFileInfo(fileId) {
    enum class DisplayMode(val apiString: String) {
        FILL("fill"),
        FIT("fit")
    }
}
