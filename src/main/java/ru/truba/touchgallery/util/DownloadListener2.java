package ru.truba.touchgallery.util;

import okhttp3.HttpUrl;

/**
 * Reports download progress for a URL as the bytes downloaded so far and the total.
 */
public interface DownloadListener2 {

	public void onDownloadProgress(HttpUrl url, long downloaded, long total);

}
