package com.selnozo.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnozo.shutterbug.utils.BGBitmapGrabber;
import com.selnozo.shutterbug.utils.ShutterbugManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows an image fetched by URL, or a local drawable read through the shared
 * BGBitmapGrabber off the UI thread.
 */
public class FetchableImageView extends ImageView implements ShutterbugManager.ShutterbugManagerListener {

	private static BGBitmapGrabber sGrabber;
	private static final ExecutorService sLocalLoader = Executors.newSingleThreadExecutor();
	private int mLocalLoad;

	public FetchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(String url) {
		setImage(url, false);
	}

	/**
	 * Fit to square and center
	 */
	public void setImageFitSquare(String url) {
		setImage(url, true);
	}

	private void setImage(String url, boolean squarefy) {
		ShutterbugManager manager = ShutterbugManager.getSharedImageManager(getContext());
		manager.cancel(this);
		mLocalLoad++;
		if (url != null) {
			manager.download(url, this, squarefy);
		}
	}

	/**
	 * Shows a local drawable decoded at 1/sampleSize of its size. 0 shows nothing.
	 */
	public void setImageLocal(int resID, final int sampleSize) {
		loadLocal(resID, 0, 0, sampleSize);
	}

	/**
	 * Shows a local drawable scaled to width x height pixels.
	 */
	public void setImageLocal(int resID, int width, int height) {
		loadLocal(resID, width, height, 1);
	}

	private void loadLocal(final int resID, final int width, final int height, final int sampleSize) {
		ShutterbugManager.getSharedImageManager(getContext()).cancel(this);
		final int load = ++mLocalLoad;
		if (resID == 0) {
			return;
		}
		final Context context = getContext().getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		sLocalLoader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = grabber(context).queryCacheOnLocalResource(context, resID);
				if (bitmap != null && width > 0 && height > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				} else if (bitmap != null && sampleSize > 1) {
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / sampleSize),
							Math.max(1, bitmap.getHeight() / sampleSize), true);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (load == mLocalLoad && result != null) {
							setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private static synchronized BGBitmapGrabber grabber(Context context) {
		if (sGrabber == null) {
			sGrabber = new BGBitmapGrabber(context);
		}
		return sGrabber;
	}

	@Override
	public void onImageSuccess(ShutterbugManager imageManager, Bitmap bitmap, String url) {
		setImageBitmap(bitmap);
	}

	@Override
	public void onImageFailure(ShutterbugManager imageManager, String url) {
	}
}
