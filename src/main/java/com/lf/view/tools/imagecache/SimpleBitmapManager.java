/*
 * Serves bitmaps by address, from an LruCache first. On a miss, a pool of three threads decodes
 * the address by its kind, caches any result and posts the answer to the main thread. An empty
 * address or a failed decode is answered with null. Failures are not cached, so the next load
 * tries again.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps off the main thread and keeps recent ones in memory. An address may be
 * "assets/<file>" (read from the app's assets), http(s) (downloaded once into the cache folder,
 * see HttpImagePath) or a local file path.
 */
public class SimpleBitmapManager {

	/** Answer of a load on the main thread; the bitmap is null when it could not be had. */
	interface LoadResult {
		void onBitmap(Bitmap bitmap);
	}

	private static SimpleBitmapManager mInstance;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Limited to 8 MiB of bitmap bytes: a 500 x 500 ARGB_8888 bitmap counts 1000000, so about
	 * eight such fit before the least recently used is dropped.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static SimpleBitmapManager getInstance() {
		if (mInstance == null) {
			mInstance = new SimpleBitmapManager();
		}
		return mInstance;
	}

	/**
	 * Calls back only when the bitmap could be had.
	 */
	public void getBitmap(Context context, final String url, final BitmapLoadedCallBack callBack) {
		// The null folder selects the default cache folder inside load.
		load(context, url, null, new LoadResult() {

			@Override
			public void onBitmap(Bitmap bitmap) {
				if (bitmap != null) {
					callBack.loadOver(bitmap, url);
				}
			}
		});
	}

	/**
	 * A bitmap held in memory is answered at once, any other later on the main thread.
	 */
	void load(Context context, final String url, String folder, final LoadResult result) {
		if (url == null || url.isEmpty()) {
			result.onBitmap(null);
			return;
		}
		// The cache is keyed by address alone, so the same address asked with another folder gets
		// the bitmap already held.
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			result.onBitmap(bitmap);
			return;
		}
		// The application context is kept for the worker, so no activity is held while loading.
		final Context appContext = context.getApplicationContext();
		final String cacheFolder = folder != null ? folder : HttpImagePath.getDefaultFolder(appContext);
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = decode(appContext, url, cacheFolder);
				if (bitmap != null) {
					mCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						result.onBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap decode(Context context, String url, String folder) {
		try {
			if (url.startsWith("assets/")) {
				// assets/icons/a.png opens icons/a.png in the app's assets.
				InputStream is = context.getAssets().open(url.substring("assets/".length()));
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
			if (url.startsWith("http://") || url.startsWith("https://")) {
				File file = new File(HttpImagePath.getPathOnSD(url, null, folder));
				// A file already present is decoded without a new download.
				if (!file.exists()) {
					download(url, file);
				}
				// If the download produced no file, decodeFile returns null.
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
			// Any other address is taken as a local file path.
			return BitmapFactory.decodeFile(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes to a temporary file first, so a broken download never stands as the cache file. */
	private void download(String url, File file) throws Exception {
		// Creates the cache folder on first use.
		file.getParentFile().mkdirs();
		File temp = new File(file.getAbsolutePath() + ".tmp");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A 15 s limit applies to connecting and to every read.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			// A response other than 200 writes nothing, leaving no cache file.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream is = connection.getInputStream();
			OutputStream os = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
			temp.renameTo(file);
		} finally {
			// The connection is released on every path, including the early return.
			connection.disconnect();
		}
	}
}
