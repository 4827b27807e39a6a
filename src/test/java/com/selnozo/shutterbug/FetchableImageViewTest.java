package com.selnozo.shutterbug;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dalbetra.isay.testing.FileServer;
import com.dalbetra.isay.testing.Wait;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchableImageViewTest {

	@Test
	public void anImageFetchedByUrlIsShownCutToASquare() throws Exception {
		try (FileServer server = new FileServer(Map.of("/avatar.png", FileServer.png(40, 20)))) {
			FetchableImageView view = new FetchableImageView(RuntimeEnvironment.getApplication(), null);
			view.setImageFitSquare(server.url("/avatar.png"));
			Wait.until(() -> view.getDrawable() != null);

			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(20, shown.getWidth());
			assertEquals(20, shown.getHeight());
		}
	}
}
