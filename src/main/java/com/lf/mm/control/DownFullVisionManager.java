/*
 * Offers and downloads the full version of the app as an APK. downFullVersion posts a message to
 * updateHandler, which shows a DownFullVersionDialog. That dialog's positionEvent callback calls
 * downloadApk with the URL read from resources. Download callbacks are forwarded as messages to
 * updateHandler, so every dialog update and the failure toast run on the handler's thread. If a
 * complete APK is already in the public Downloads folder, it is installed at once and the listener
 * is told the download ended with -3, with no new transfer.
 */
package com.lf.mm.control;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.download.ApkDownloadManager;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.MultiFunDownload;
import com.lf.mm.control.update.UpdateManager;
import com.lf.mm.view.tools.DownFullVersionDialog;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.imagecache.FileNameGenerator;
import com.mobi.tool.R;

import java.io.File;
import java.io.InputStream;

public class DownFullVisionManager {

    private boolean mIsChecking = false;
    private final String DOWN_URL;
    private Context mContext;
    private DownFullVersionDialog mUpdateDialog;
    private CustomToastShow mToast;

    /*需要更新*/
    private final int HAND_UPDATE_NEED = 1;
    /*不需要更新*/
    private final int HAND_UPDATE_UNNEED = 2;
    /*更新失败*/
    private final int HAND_UPDATE_FAIL = 3;
    /*下载进度*/
    private final int HAND_DOWNLOAD_PROCESS = 4;
    /*下载完毕*/
    private final int HAND_DOWNLOAD_OVER = 5;
    /**
     * 现版本
     */
    private String mCurrentVersion;
    /**
     * 使 检查更新失败的失败原因显示出来
     */
    private boolean mShowFailResult;

    public DownFullVisionManager(Context mContext) {
        this.mContext = mContext;
        // The URL is fixed at construction, so every dialog created later downloads from the same
        // source.
        DOWN_URL = mContext.getResources().getString(R.string(mContext, "upadta_to_full_vision"));
        mToast = new CustomToastShow();
    }


    private void loadUpdateVersion(Context context, String downUrl) {
        downloadApk(context, downUrl, new MultiFunDownload.MultiDownloadListener() {

            @Override
            public void onStartActivity(DownloadTask task) {

            }

            @Override
            public void onInstall(DownloadTask task) {

            }

            @Override
            public void onDownloadStart(DownloadTask task) {

            }

            @Override
            public void onDownloadRefresh(DownloadTask task, int readLen) {
                // Progress is sent as a message instead of being applied here, so the dialog is
                // only touched on the handler's thread; readLen travels in arg1.
                Message msg_process = updateHandler.obtainMessage();
                msg_process.what = HAND_DOWNLOAD_PROCESS;
                msg_process.arg1 = readLen;
                updateHandler.sendMessage(msg_process);

            }

            @Override
            public void onDownloadPause(DownloadTask task) {

            }

            @Override
            public void onDownloadOver(int result, DownloadTask task, InputStream is) {
                Message msg_finish = updateHandler.obtainMessage();
                msg_finish.what = HAND_DOWNLOAD_OVER;
                // -3 表示安装包已完整可用
                if (result == -3) {
                    msg_finish.arg1 = 100;
                } else {
                    // Any result other than -3 counts as failure, and -1 in arg1 goes to
                    // updateProcess before the dialog closes. The toast is posted before
                    // msg_finish is sent, so it runs first on the same queue.
                    msg_finish.arg1 = -1;
                    updateHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            CustomToastShow.showToast(mContext, "下载失败", Toast.LENGTH_LONG);
                        }
                    });
                }
                updateHandler.sendMessage(msg_finish);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * the manager must be built on a thread with a looper.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            /**
             * 显示下载对话框
             */
                case HAND_UPDATE_NEED:
                    // 通知用户更新
                    mUpdateDialog = new DownFullVersionDialog(mContext) {

                        @Override
                        public void positionEvent() {
                            loadUpdateVersion(mContext, DOWN_URL);
                        }
                    };
                    mUpdateDialog.show();
                    break;
                /**
                 * 更新下载进度
                 */
                case HAND_DOWNLOAD_PROCESS:
                    // The null check drops progress messages that arrive after onRelease, or
                    // before any dialog was shown.
                    if (mUpdateDialog != null) {
                        mUpdateDialog.updateProcess(msg.arg1);
                    }
                    break;
                /**
                 * 下载完成后
                 */
                case HAND_DOWNLOAD_OVER:
                    if (mUpdateDialog != null) {
                        mUpdateDialog.updateProcess(msg.arg1);
                        // Success and failure both close the dialog here, after the last progress
                        // value is shown.
                        mUpdateDialog.dississ();
                    }
                    break;
                default:

                    break;
            }
        }
    };

    public void downFullVersion() {
        Message msg = updateHandler.obtainMessage();
        msg.what = HAND_UPDATE_NEED;
        updateHandler.sendMessage(msg);
    }

    /**
     * When src ends with ".apk", the file name is its last path segment, so a source ending in
     * /files/app.apk is saved as app.apk. Any other source gets a generated name with ".apk"
     * appended.
     */
    public void downloadApk(Context context, String src, MultiFunDownload.MultiDownloadListener listener) {
        String filename;
        if (src.endsWith(".apk"))
            filename = src.substring(src.lastIndexOf("/") + 1, src.length());
        else
            filename = FileNameGenerator.generator(src) + ".apk";
        File file = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + File.separator + filename);

        // An already-complete file skips the network entirely. The listener then receives null for
        // both task and stream, so a listener must not dereference them when the result is -3.
        if (ApkUtil.isComplete(context, file.getAbsolutePath())) {
            ApkUtil.install(context, file.getAbsolutePath());
            if (listener != null) {
                listener.onDownloadOver(-3, null, null);
            }
        } else {
            ApkDownloadManager manager = ApkDownloadManager.getInstance(context);
            MultiFunDownload info = manager.create(src);
            info.setDownloadFileName(file.getAbsolutePath());
            // Notification and automatic launch are off, so progress and completion reach the user
            // only through the listener and the dialog.
            info.setShowNotification(false);
            info.setAutoStartApk(false);
            info.setDownloadListener(listener);
            info.start();
        }
    }


    /**
     * Releases the shared UpdateManager instance and drops the toast and dialog references.
     * Handler messages still queued afterwards find mUpdateDialog null and are ignored.
     */
    public void onRelease() {
        UpdateManager.getInstance(mContext).release();
        mToast = null;
        mUpdateDialog = null;
    }
}
