/*
 * Base file info holding an id that is fixed at construction; AmityFile, AmityImage and AmityClip
 * all build on it.
 */
package com.elvivik.socialcloud.sdk.model.core.file;

public class AmityFileInfo {
    private final String fileId;

    public AmityFileInfo(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }
}
