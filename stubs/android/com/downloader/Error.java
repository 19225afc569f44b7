// Stand-in for PRDownloader (com.downloader is not served): why a download failed.
package com.downloader;

public class Error {
    final String message;

    public Error(String message) {
        this.message = message;
    }
}
