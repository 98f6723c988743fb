/* Stand-in part of the Tuia ad SDK. */
package com.talrevex.tuia.sdk;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

/**
 * 落地页里的安装包下载: 系统下载管理器下载, 显示进度, 完成后打开安装
 */
public class DownLoadTask extends AsyncTask<String, Integer, Long> {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private DownloadManager mDownloadManager;

	public DownLoadTask(Context context, ProgressDialog progressDialog) {
		mContext = context;
		mProgressDialog = progressDialog;
		mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.setMax(100);
		mProgressDialog.show();
	}

	@Override
	protected Long doInBackground(String... params) {
		Uri uri = Uri.parse(params[0]);
		long id = mDownloadManager.enqueue(new DownloadManager.Request(uri).setDestinationInExternalFilesDir(
				mContext, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment()));
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		while (!isCancelled()) {
			Cursor cursor = mDownloadManager.query(query);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			cursor.close();
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				return id;
			} else if (status == DownloadManager.STATUS_FAILED) {
				return null;
			}
			if (total > 0) {
				publishProgress((int) (done * 100 / total));
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		mDownloadManager.remove(id);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Long id) {
		mProgressDialog.dismiss();
		if (id == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(mDownloadManager.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
