/*
 * A resumable download of one APK that runs on its own thread and writes to mFileName + ".tmp".
 * Only a finished download is renamed to mFileName, after which the system installer is opened.
 * ApkDownloadManager passes every PACKAGE_ADDED broadcast to onPackageAdded, which launches the
 * app when it matches the package waited for. pause only clears a flag; the thread sees it,
 * reports the pause and ends, keeping the .tmp file, and a later start sends a Range request for
 * the rest. Listener callbacks are posted to the main thread. setDownloadFileName must be called
 * before start, since start does nothing without a file name.
 */
package com.lf.controler.tools.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lf.controler.tools.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one APK to a file (resuming a partial download), launches the installer when done,
 * and opens the app once it is installed unless setAutoStartApk(false). Listener calls come on
 * the main thread. getDownloadState(): percent while running or paused, -10 nothing downloaded,
 * -13 complete and waiting to be installed, -14 failed.
 */
public class MultiFunDownload {

	/**
	 * A value from 0 to 100 is a progress percent, and these negative values are the other states.
	 */
	private static final int STATE_NONE = -10;
	private static final int STATE_COMPLETE = -13;
	private static final int STATE_FAIL = -14;

	/** Also told when the installer was opened and when the installed app was started. */
	public interface MultiDownloadListener extends DownloadListener {

		void onStartActivity(DownloadTask task);

		void onInstall(DownloadTask task);
	}

	private Context mContext;
	/**
	 * The task only carries the URL to listener callbacks and is never passed to DownloadCenter.
	 */
	private DownloadTask mTask = new DownloadTask();
	private String mPackageName;
	private String mFileName;
	private boolean mAutoStartApk = true;
	private MultiDownloadListener mListener;
	/**
	 * It is bound to the main looper, so every listener call arrives on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * pause writes this field from another thread while the download loop reads it, so it must be
	 * volatile.
	 */
	private volatile boolean mDownloading;
	private volatile int mState = STATE_NONE;
	/**
	 * Non-null while a download thread is alive. start uses it to tell resuming a live thread
	 * apart from starting a new one.
	 */
	private Thread mThread;
	/** Set when the installer was opened: the package we wait for. */
	private String mWaitPackage;

	MultiFunDownload(Context context, String url) {
		mContext = context;
		mTask.mUrl = url;
		mTask.mTag = url;
		mTask.mId = url;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public void setDownloadFileName(String fileName) {
		mFileName = fileName;
	}

	/** Nothing is drawn in the status bar; every caller turns it off. */
	public void setShowNotification(boolean show) {
	}

	public void setAutoStartApk(boolean autoStart) {
		mAutoStartApk = autoStart;
	}

	public void setDownloadListener(MultiDownloadListener listener) {
		mListener = listener;
	}

	public boolean isDownloading() {
		return mDownloading;
	}

	public int getDownloadState() {
		// A complete state whose file is gone, or with no file name set, reports nothing
		// downloaded.
		if (mState == STATE_COMPLETE && (mFileName == null || !new File(mFileName).exists())) {
			return STATE_NONE;
		}
		return mState;
	}

	/** Starts or resumes the download; a file already complete goes to the installer. */
	public void start() {
		synchronized (this) {
			// A second start while running, or any start before a file name is set, does nothing.
			if (mDownloading || mFileName == null) {
				return;
			}
			// Only when no thread is alive, an existing valid APK skips the network and goes
			// straight to the installer.
			if (mThread == null && ApkUtil.isComplete(mContext, mFileName)) {
				mState = STATE_COMPLETE;
				install();
				return;
			}
			mDownloading = true;
			// If the thread is still alive after a pause that it has not yet noticed, setting
			// mDownloading is enough, because its loop keeps reading.
			if (mThread == null) {
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						download();
					}
				}, "MultiFunDownload");
				mThread.start();
			}
		}
		// onDownloadStart is also posted on a resume that reuses the live thread.
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloadStart(mTask);
				}
			}
		});
	}

	public void pause() {
		mDownloading = false;
	}

	private void download() {
		File file = new File(mFileName);
		// Data goes to the .tmp file and is renamed only at the end, so mFileName never holds a
		// partial download.
		File part = new File(mFileName + ".tmp");
		try {
			file.getParentFile().mkdirs();
			long have = part.exists() ? part.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(DownloadCenter.escape(mTask.mUrl)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) {
				// For example, 400000 bytes already in .tmp send "bytes=400000-".
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code == 200) {
				// A 200 answer means the server ignored the Range header. The count restarts at 0
				// and the .tmp file is overwritten, because append is have > 0.
				have = 0;
			} else if (code != 206) {
				throw new IOException("HTTP " + code);
			}
			long length = conn.getContentLength();
			// The total is the bytes already held plus the remaining Content-Length, for example
			// 400000 + 600000 = 1000000. An unknown length gives -1, and progress then stays at 0.
			long total = length < 0 ? -1 : have + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part, have > 0);
			byte[] b = new byte[8192];
			int percent = -1;
			try {
				while (true) {
					// The flag is checked under the lock, so clearing mThread cannot interleave
					// with start's check of mThread.
					synchronized (this) {
						// pause(): the thread ends here, start() begins a new one
						if (!mDownloading) {
							mThread = null;
							break;
						}
					}
					int n = in.read(b);
					if (n <= 0) {
						break;
					}
					out.write(b, 0, n);
					have += n;
					// have is a long, so have * 100 does not overflow on large files. For example,
					// 500000 * 100 / 1000000 gives 50.
					int now = total > 0 ? (int) (have * 100 / total) : 0;
					// A refresh is posted only when the percent changes, so at most about 101
					// posts are made per run.
					if (now != percent) {
						percent = now;
						mState = now;
						refresh(now);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			synchronized (this) {
				// mThread is null here only when the loop stopped for a pause. The .tmp file and
				// the last percent in mState are kept for the next start.
				if (mThread == null) {
					post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onDownloadPause(mTask);
							}
						}
					});
					return;
				}
			}
			// A stream that ends early against a known total counts as a failure.
			if (total > 0 && have < total) {
				throw new IOException("incomplete " + have + "/" + total);
			}
		} catch (IOException e) {
			Log.w("MultiFunDownload", mTask.mUrl + ": " + e);
			synchronized (this) {
				mThread = null;
				mDownloading = false;
				mState = STATE_FAIL;
			}
			over(-1);
			return;
		}
		// The old file is deleted first so that the rename is not blocked by an existing target.
		file.delete();
		part.renameTo(file);
		synchronized (this) {
			mThread = null;
			mDownloading = false;
			mState = STATE_COMPLETE;
		}
		over(-3);
		// The installer opens after onDownloadOver(-3) has been posted.
		install();
	}

	/** Opens the platform installer and waits for the package to be added. */
	private void install() {
		String pkg = mPackageName;
		if (pkg == null) {
			// Without a set package name, the name is read from the downloaded archive itself.
			PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(mFileName, 0);
			pkg = info == null ? null : info.packageName;
		}
		// This is set before the installer opens, so the PACKAGE_ADDED broadcast can be matched
		// against it.
		mWaitPackage = pkg;
		ApkUtil.install(mContext, mFileName);
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onInstall(mTask);
				}
			}
		});
	}

	void onPackageAdded(String pkg) {
		// Every download sees every added package; only the one waiting for this name reacts.
		if (pkg == null || !pkg.equals(mWaitPackage)) {
			return;
		}
		// Cleared so that a later reinstall of the same package does not launch the app again.
		mWaitPackage = null;
		if (!mAutoStartApk) {
			return;
		}
		Intent intent = ApkUtil.getLaunchIntent(mContext, pkg);
		if (intent != null) {
			// NEW_TASK is needed because mContext is the application context given by
			// ApkDownloadManager.
			mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onStartActivity(mTask);
					}
				}
			});
		}
	}

	private void refresh(final int percent) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloadRefresh(mTask, percent);
				}
			}
		});
	}

	private void over(final int flag) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloadOver(flag, mTask, null);
				}
			}
		});
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}
}
