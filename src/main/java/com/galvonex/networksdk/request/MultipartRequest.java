/*
 * Base for file-upload requests. Subclasses map each form key to a list of file paths. The body is
 * typed application/octet-stream, and an optional progress listener can be attached.
 * OkHttpTransport sends every instance through its client with 90-second timeouts.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.ProgressRequestBody;

import java.util.List;
import java.util.Map;

public abstract class MultipartRequest<T> extends ApiRequest<T> {
	
	private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
	
	/**
	 * Null unless setProgressListener is called; it must be set before the request is sent.
	 */
	private ProgressRequestBody.ProgressListener mProgressListener;

	public MultipartRequest(int method, String url, NetworkResponse2.RequestCallback<T> listener) {
		super(method, url, listener);
	}
	
	public abstract Map<String, List<String>> getFilePaths();
	
	public String getMediaType() {
		return APPLICATION_OCTET_STREAM;
	}

	public ProgressRequestBody.ProgressListener getProgressListener() {
		return mProgressListener;
	}

	public void setProgressListener(ProgressRequestBody.ProgressListener mProgressListener) {
		this.mProgressListener = mProgressListener;
	}
}
