// Part of the PRDownloader replacement (PRDownloader.kt).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
