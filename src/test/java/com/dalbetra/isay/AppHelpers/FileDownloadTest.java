package com.dalbetra.isay.AppHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalbetra.isay.testing.FileServer;
import com.dalbetra.isay.testing.Wait;
import com.selnozo.shutterbug.utils.DownloadRequest;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final StringBuilder outcome = new StringBuilder();
	private final FileDownload.FileDownloadListener listener = new FileDownload.FileDownloadListener() {
		@Override
		public void onImageDownloadSuccess(FileDownload downloader, DownloadRequest downloadRequest) {
			outcome.append("success");
		}

		@Override
		public void onImageDownloadFailure(FileDownload downloader, DownloadRequest downloadRequest) {
			outcome.append("failure");
		}
	};

	@Test
	public void aFileIsSavedUnderItsNameOnlyWhenItArrives() throws Exception {
		byte[] emote = FileServer.png(8, 8);
		try (FileServer server = new FileServer(Map.of("/showfiles/0101.png", emote))) {
			new FileDownload(context, server.url("/showfiles/0101.png"), "0101.png", listener, null).start();
			Wait.until(() -> outcome.length() > 0);
			assertEquals("success", outcome.toString());
			assertArrayEquals(emote, Files.readAllBytes(context.getFileStreamPath("0101.png").toPath()));

			outcome.setLength(0);
			new FileDownload(context, server.url("/showfiles/0102.png"), "0102.png", listener, null).start();
			Wait.until(() -> outcome.length() > 0);
			assertEquals("failure", outcome.toString());
			assertFalse(context.getFileStreamPath("0102.png").exists());
		}
	}

	/** The chat's missing emote frames: one that can't be had makes the whole set a failure. */
	@Test
	public void aSetOfDownloadsWithOneMissingEndsAsAFailure() throws Exception {
		try (FileServer server = new FileServer(Map.of("/content/emoticons/showfiles/0201-01.png", FileServer.png(8, 8)))) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", server.url("").replaceAll(".*:", ""));
			new DownloadManager(context, Arrays.asList("0201-01.png", "0201-02.png"), new DownloadManager.DownloadManagerCompleteHandler() {
				@Override
				public void onAllDownloadSuccess() {
					outcome.append("success");
				}

				@Override
				public void onAnyDownloadFailure() {
					outcome.append("failure");
				}
			}).start();
			Wait.until(() -> outcome.length() > 0);
			assertEquals("failure", outcome.toString());
			assertTrue(context.getFileStreamPath("0201-01.png").exists());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
