package com.selnozo.shutterbug.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.selnozo.shutterbug.cache.DiskLruCache;
import com.selnozo.shutterbug.cache.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a two-level cache of bitmaps: a memory LRU is checked first, then a disk LRU, then the
 * raw resource itself.
 */
public class BGBitmapGrabber {
	
	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes on disk, with one value stored per key.
	 */
	private static final int DISK_CACHE_MAX_SIZE = 100 * 1024 * 1024;
	private static final int DISK_CACHE_VALUE_COUNT = 1;
	
	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskCache;
	
	private Context mContext;
	
	public BGBitmapGrabber(Context context){
		mContext = context;
		
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memClass / 8;

        // Capacity is in bytes, because sizeOf counts bytes. For example, a memory class of 64 MB
        // gives 1024 * 1024 * 64 / 8 = 8 MiB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // This is the pixel memory of the bitmap. For example, 100x100 ARGB_8888 gives 400
                // bytes per row * 100 = 40,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        openDiskCache();
	}
	
	/* Local Resources */
		
	//Get Resources
	//using resource id as hash key
	public Bitmap queryCacheOnLocalResource(Context context, int resourceID){
	
		// The same key is used for the memory entry and the disk entry of one resource.
		String cacheKey = "_iSay_Card_" + resourceID;
		Bitmap resBitmap = mMemoryCache.get(cacheKey);
		
		if(resBitmap == null){
			//query from disk
			if(mDiskCache != null){
				
				try{
				// When there is no disk entry, the snapshot is null. The resulting exception is
				// swallowed below, so the code falls through to the raw resource.
				DiskLruCache.Snapshot diskResult = mDiskCache.get(cacheKey);
				
				resBitmap = BitmapFactory.decodeStream(diskResult.getInputStream(0));
				diskResult.close();
				
				//store to memory for later use
				storeToMemory(resBitmap, cacheKey);
				
				return resBitmap;
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}catch(Exception e) {
				}
			}			
			//query local resources
			InputStream inputstream = mContext.getResources().openRawResource(resourceID);
			//store to disk for later use; the snapshot it returns is not read here
			DiskLruCache.Snapshot stored = storeToDisk(inputstream,cacheKey);
			if (stored != null) stored.close();
			try {
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//the copy to disk has consumed the stream, so open it again
			inputstream = mContext.getResources().openRawResource(resourceID);
			//decode local resources
			resBitmap = BitmapFactory.decodeStream(inputstream);
			try {
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
				
		return resBitmap;
	}
	
	//store only to the disk; without a disk cache nothing is stored
	public DiskLruCache.Snapshot storeToDisk(InputStream inputStream, String cacheKey){
		if (mDiskCache == null) return null;
		
		try {
			DiskLruCache.Editor editor = mDiskCache.edit(cacheKey);
			OutputStream outputStream = editor.newOutputStream(0);
			try{					
				byte[] buffer = new byte[1024];
				int bufferRead;
				while ((bufferRead = inputStream.read(buffer, 0, buffer.length)) != -1){
					outputStream.write(buffer, 0, bufferRead);
				}
				outputStream.close();
				// The entry is committed only after the whole stream is copied and closed. The new
				// snapshot is returned, or null if anything failed.
				editor.commit();
				return mDiskCache.get(cacheKey);
			}catch(Exception e){
				e.printStackTrace();
				// A failed copy releases the entry, so a later edit of the key can store it.
				outputStream.close();
				editor.abort();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	//store only to the memory
	public void storeToMemory(Bitmap bitmap, String cacheKey){
		mMemoryCache.put(cacheKey, bitmap);
	}
	
	private void openDiskCache(){
		File cacheDir = null;
		// Files go to external storage when it is mounted, otherwise to the app's internal cache
		// directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Selnozo Image Cache");
		}else{
			cacheDir = mContext.getCacheDir();
		}
		
		int version;
		try {
			// The versionCode is the cache version, so a new app version discards old entries. The
			// version is 0 if the package can't be found.
			version = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			version = 0;
			e.printStackTrace();
		}
		
		try {
			// If open fails, mDiskCache stays null. Reads then skip the disk and go straight to
			// the resource.
			mDiskCache = DiskLruCache.open(cacheDir, version,DISK_CACHE_VALUE_COUNT, DISK_CACHE_MAX_SIZE);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

}
