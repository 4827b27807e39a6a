package com.dalbetra.isay.AppHelpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnozo.shutterbug.utils.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a private file of the app in the background. The file appears under its
 * name only when the whole body has arrived; the listener hears of the end on the main thread.
 */
public class FileDownload
{
	public interface FileDownloadListener
	{
		void onImageDownloadSuccess(FileDownload downloader, DownloadRequest downloadRequest);
		void onImageDownloadFailure(FileDownload downloader, DownloadRequest downloadRequest);
	}
	
	private Context context;
	private String url;
	private String localFileName;
	private FileDownloadListener listener;
	private DownloadRequest request;
	
	public FileDownload(Context context, String url, String localFileName, FileDownloadListener listener, DownloadRequest request)
	{
		this.context = context.getApplicationContext();
		this.url = url;
		this.localFileName = localFileName;
		this.listener = listener;
		this.request = request;
	}
	
	public void start()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean done = download();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (done)
							listener.onImageDownloadSuccess(FileDownload.this, request);
						else
							listener.onImageDownloadFailure(FileDownload.this, request);
					}
				});
			}
		}).start();
	}
	
	private boolean download()
	{
		File target = context.getFileStreamPath(localFileName);
		File partial = context.getFileStreamPath(localFileName + ".part");
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			if (status < 200 || status > 299)
				return false;
			long expected = connection.getContentLength();
			long received = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partial);
			try
			{
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, read);
					received += read;
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			return (expected < 0 || received == expected) && partial.renameTo(target);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			partial.delete();
			if (connection != null)
				connection.disconnect();
		}
	}
}
