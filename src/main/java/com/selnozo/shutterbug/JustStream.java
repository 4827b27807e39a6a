package com.selnozo.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;

import com.selnozo.shutterbug.utils.ShutterbugManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Use this class when you just want a InputStream object from a URL
 */
public class JustStream implements ShutterbugManager.ShutterbugManagerListener {

	private JustStreamListener mListener;
	private Context context;

	public JustStream(Context incontext) {
		this.context = incontext;
	}	

	public JustStreamListener getListener() {
		return mListener;
	}

	public void setListener(JustStreamListener listener) {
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
	 * Any earlier request for this object is cancelled first. A null url only cancels.
	 */
	public void setImage(String url, boolean squarefy) {
		ShutterbugManager manager = ShutterbugManager
				.getSharedImageManager(this.context);
		manager.cancel(this);
		
		if (url != null) {
			manager.download(url, this, squarefy);
		}
	}

	public void cancelCurrentImageLoad() {
		ShutterbugManager.getSharedImageManager(this.context).cancel(this);
	}


	/**
	 * The listener is used after the image has been downloaded.
	 */
	public interface JustStreamListener {
		void onImageLoaded(InputStream stream, String url);

		void onImageFailure(String url);
	}

	/* Implementation of the manager callback; the bitmap is handed on as a PNG stream. */

	@Override
	public void onImageSuccess(ShutterbugManager imageManager, Bitmap bitmap,
			String url) {
		// The bitmap is encoded only when someone will read the stream.
		if (mListener != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect. The encoded image is held
			// twice, because toByteArray returns a copy of the buffer.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);			
			InputStream is = new ByteArrayInputStream(stream.toByteArray());
			mListener.onImageLoaded(is, url);
		}
	}

	@Override
	public void onImageFailure(ShutterbugManager imageManager, String url) {
		// The failure is forwarded only when a listener is set.
		if (mListener != null) {
			mListener.onImageFailure(url);
		}
	}

}
