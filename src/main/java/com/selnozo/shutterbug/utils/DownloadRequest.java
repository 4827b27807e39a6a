package com.selnozo.shutterbug.utils;

/**
 * One wanted image: its URL, whether it is to be cut to a square, and who waits for it.
 */
public class DownloadRequest {
	private String mUrl;
	private ShutterbugManager.ShutterbugManagerListener mListener;
	private boolean mSquarefy;

	public DownloadRequest(String url, ShutterbugManager.ShutterbugManagerListener listener, boolean squarefy) {
		mUrl = url;
		mListener = listener;
		mSquarefy = squarefy;
	}

	public String getUrl() {
		return mUrl;
	}

	public ShutterbugManager.ShutterbugManagerListener getListener() {
		return mListener;
	}

	public boolean isSquarefy() {
		return mSquarefy;
	}
}
