/* Stand-in for the YouMi (三有) offer wall SDK. */
package aga.fdf.grd.os.df;

/**
 * 广告应用下载和安装的通知
 */
public interface DiyAppNotify {

	void onDownloadStart(int id);

	void onDownloadProgressUpdate(int id, long currentFileSize, long totalFileSize, int progress, long speed);

	void onDownloadSuccess(int id);

	void onDownloadFailed(int id);

	void onInstallSuccess(int id);
}
