package com.brareno.core.internal.request.dto;

import java.io.File;

/**
 * A downloaded file: the temp file holding it and the name it is cached under.
 */
public class UrlFile {
    private final File tempFile;
    private final String fileName;

    public UrlFile(File tempFile, String cacheFileName) {
        this.tempFile = tempFile;
        this.fileName = cacheFileName;
    }

    public File getTempFile() {
        return tempFile;
    }

    public String getFileName() {
        return fileName;
    }
}
