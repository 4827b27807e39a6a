/*
 * Tests check that an image fetched by URL from a local FileServer is shown as a square, that
 * BGBitmapGrabber still gives a card bitmap from its drawable resource when its disk cache cannot
 * open, and that a failed copy to disk does not stop a later store under the same key. The tests
 * run under Robolectric, so results posted back from other threads only arrive when Wait.until
 * runs the main looper.
 */
package com.selnozo.shutterbug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.dalbetra.isay.R;
import com.dalbetra.isay.testing.FileServer;
import com.dalbetra.isay.testing.Wait;
import com.selnozo.shutterbug.utils.BGBitmapGrabber;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchableImageViewTest {

	@Test
	public void anImageFetchedByUrlIsShownCutToASquare() throws Exception {
		// The served PNG is 40 by 20, and try-with-resources closes the server even when an
		// assertion fails.
		try (FileServer server = new FileServer(Map.of("/avatar.png", FileServer.png(40, 20)))) {
			FetchableImageView view = new FetchableImageView(RuntimeEnvironment.getApplication(), null);
			view.setImageFitSquare(server.url("/avatar.png"));
			// The fetch completes off the main thread, so this keeps idling the main looper until
			// a drawable is set, failing after ten seconds.
			Wait.until(() -> view.getDrawable() != null);

			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// The square takes the shorter side: 40 by 20 gives 20 by 20.
			assertEquals(20, shown.getWidth());
			assertEquals(20, shown.getHeight());
		}
	}

	/** The folder the card cache opens, as BGBitmapGrabber picks it. */
	private static File cardCacheDir(Context context) {
		// This must pick the same folder as BGBitmapGrabber does, or the blocking folder made
		// below lands elsewhere and the fallback is not exercised.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? new File(Environment.getExternalStorageDirectory(), "Selnozo Image Cache") : context.getCacheDir();
	}

	@Test
	public void aCardComesFromItsResourceWhenTheDiskCacheCannotOpen() {
		Context context = RuntimeEnvironment.getApplication();
		// A folder where the cache writes its journal keeps the cache from opening.
		new File(cardCacheDir(context), "journal.tmp").mkdirs();
		assertNotNull(new BGBitmapGrabber(context).queryCacheOnLocalResource(context, R.drawable.card_000));
	}

	@Test
	public void aCopyToDiskThatFailsLeavesTheCardFreeToStoreAgain() {
		Context context = RuntimeEnvironment.getApplication();
		BGBitmapGrabber grabber = new BGBitmapGrabber(context);
		InputStream failing = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("read failed");
			}
		};
		// The result is ignored, but the call must return rather than throw, or the test fails
		// here.
		grabber.storeToDisk(failing, "_iSay_Card_1");
		// The same key is reused, so a non-null result shows the failed store left it usable.
		assertNotNull(grabber.storeToDisk(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "_iSay_Card_1"));
	}
}
