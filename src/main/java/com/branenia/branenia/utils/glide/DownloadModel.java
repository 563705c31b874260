/*
 * Pairs an S3 object key, with the prefix removed, with the local file the download is written to.
 * Equality and hash use only the key, so models that differ only in filePath are equal.
 */
package com.branenia.branenia.utils.glide;

import com.branenia.branenia.utils.S3UploadManager;

public class DownloadModel {
    String key;
    String filePath;

    public DownloadModel(String key, String filePath) {
        // A null key leaves the field null, and equals or hashCode on that model then throws
        // NullPointerException.
        if (key != null) {
            // Strip the prefix so only the object key remains
            this.key = key.replace(S3UploadManager.getInstance().getS3Prefix(), "");
        }
        this.filePath = filePath;

    }

    @Override
    public boolean equals( Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadModel model = (DownloadModel) o;

        return key.equals(model.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }
}
