/* Stand-in for the DuoMeng (多盟) offer wall SDK. */
package cn.dow.android.listener;

/**
 * 广告应用下载的回调
 */
public interface DownloadListener {

	void onDownloadStart(int id);

	void onProgressChange(int id, long fileSize, long downloadedSize);

	void onDownloadSuccess(int id);

	void onDownloadFailed(int id, String reason);

	void onInstallSuccess(int id);
}
