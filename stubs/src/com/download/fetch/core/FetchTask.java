// Stand-in for the com.download.fetch downloader's FetchTask: which URL to fetch into dir/fileName.
package com.download.fetch.core;

public class FetchTask {
    final String url;
    final String dir;
    final String fileName;

    // One connection is used whatever the thread count.
    public FetchTask(String url, String dir, String fileName, int threads) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }
}
