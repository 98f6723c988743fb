/*
 * Callbacks for a DownloadTask. DownloadCenter calls only onDownloadStart and onDownloadOver, on
 * its worker thread. MultiFunDownload calls all four on the main thread and always passes a null
 * stream.
 */
package com.lf.controler.tools.download;

import java.io.InputStream;

/**
 * Progress of a DownloadTask. onDownloadOver's flag is -3 when the task finished, anything else
 * when it failed; for a simple task the stream is the response body (null on failure).
 */
public interface DownloadListener {

	void onDownloadStart(DownloadTask task);

	/** progress in percent */
	void onDownloadRefresh(DownloadTask task, int progress);

	void onDownloadPause(DownloadTask task);

	void onDownloadOver(int flag, DownloadTask task, InputStream is);
}
