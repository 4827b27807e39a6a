package com.selnozo.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;

import com.selnozo.shutterbug.utils.ShutterbugManager;

/**
 * Use this class when you just want a Bitmap object from a URL
 */
public class JustBitmap implements ShutterbugManager.ShutterbugManagerListener {

	private JustBitmapListener mListener;
	private Context context;

	public JustBitmap(Context incontext) {
		this.context = incontext;
	}	

	public JustBitmapListener getListener() {
		return mListener;
	}

	public void setListener(JustBitmapListener listener) {
		mListener = listener;
	}
	
	/**
	 * Fit to square and center
	 * @param url
	 */
	public void setImageFitSquare(String url) {
		setImage(url, true);
	}

	public void setImage(String url) {
		setImage(url, false);
	}
	
	/**
	 * Any request already running for this object is cancelled first. A null url therefore only
	 * cancels and starts nothing.
	 */
	public void setImage(String url, boolean squarefy) {
		ShutterbugManager manager = ShutterbugManager
				.getSharedImageManager(this.context);
		manager.cancel(this);
		
		if (url != null) {
			manager.download(url, this, squarefy);
		}
	}

	/**
	 * This cancels the same way setImage does before it starts a new download.
	 */
	public void cancelCurrentImageLoad() {
		ShutterbugManager.getSharedImageManager(this.context).cancel(this);
	}


	/**
	 * The listener is used after the image has been downloaded.
	 */
	public interface JustBitmapListener {
		void onImageLoaded(Bitmap bitmap, String url);

		void onImageFailure(String url);
	}

	/* Implementation of the manager callback, forwarded to the listener. */

	@Override
	public void onImageSuccess(ShutterbugManager imageManager, Bitmap bitmap,
			String url) {
		// With no listener set, the result is dropped.
		if (mListener != null) {
			mListener.onImageLoaded(bitmap, url);
		}
	}

	@Override
	public void onImageFailure(ShutterbugManager imageManager, String url) {
		// The failure is also dropped when no listener is set.
		if (mListener != null) {
			mListener.onImageFailure(url);
		}
	}

}
