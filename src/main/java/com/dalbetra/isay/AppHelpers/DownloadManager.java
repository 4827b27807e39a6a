package com.dalbetra.isay.AppHelpers;

import android.content.Context;

import com.selnozo.shutterbug.utils.DownloadRequest;

import java.util.List;

/**
 * Starts one download per file name and reports once every started download has ended: success
 * when all arrived, failure when any did not.
 */
public class DownloadManager
{
	public interface DownloadManagerCompleteHandler
	{
	  public void onAllDownloadSuccess();
	  public void onAnyDownloadFailure();
	}
	
	private int _totalFilesCompleted;
	private int _totalFilesToDownload;
	private boolean _anyDownloadFailed;
	private List<String> _toDownloadFiles;
	private DownloadManagerCompleteHandler _handler;
	private final String downloadPath= "http://www.downloads.example/content/emoticons/showfiles";
	private Context _context;
	
	public DownloadManager(Context context, List<String> filesToDownload, DownloadManagerCompleteHandler handler)
	{
		_totalFilesCompleted = 0;
		// The total is read once here; names added to the list before start() are downloaded but
		// not counted.
		_totalFilesToDownload = filesToDownload.size();
		_toDownloadFiles = filesToDownload;
		_handler = handler;
		_context = context;
	}
	
	public void start()
	{			
		for (String fileNameToDL: _toDownloadFiles)
		{						
			// Each name is appended after a slash, e.g. "a.png" becomes downloadPath + "/a.png".
			String fullPath = downloadPath + "/" + fileNameToDL;

			FileDownload.FileDownloadListener listeners = new FileDownload.FileDownloadListener() 
			{					
				@Override
				public void onImageDownloadSuccess(FileDownload fd, DownloadRequest dr) 
				{
					_totalFilesCompleted++;
					CheckAllDownloadsCompleted();
				}
				
				@Override
				public void onImageDownloadFailure(FileDownload fd, DownloadRequest dr) 
				{
					// Failures count toward completion too, so the check fires once all files have
					// ended, and then reports the failure.
					_anyDownloadFailed = true;
					_totalFilesCompleted++;
					CheckAllDownloadsCompleted();
				}
			};
			
			FileDownload fd = new FileDownload(_context, fullPath, fileNameToDL, listeners, null);
			fd.start();		
		}
	}
	
	private void CheckAllDownloadsCompleted()
	{
		// An empty list starts nothing, so the handler is not called at all.
		if (_totalFilesToDownload <= _totalFilesCompleted)
		{
			if (_anyDownloadFailed)
				_handler.onAnyDownloadFailure();
			else
				_handler.onAllDownloadSuccess();
		}
	}
}
