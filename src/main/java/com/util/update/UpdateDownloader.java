/*
 * Shows an in-app update prompt and downloads the new package through the system DownloadManager.
 * showUpdate picks forced handling for mode 2 or optional handling for mode 1 and opens a dialog;
 * its confirm action calls startDownload, which enqueues the request into apkFile and polls
 * progress once a second. A forced update shows a progress dialog that offers install at 100%,
 * while an optional one relies on the system notification; in both cases polling stops and the
 * installer opens when progress reaches 100. downloadId and cancelListener are shared between the
 * download and the progress dialog's callbacks, and polling ends when the activity is destroyed.
 */
package com.util.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.rxbus.RxBus;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ProgressView;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.util.StorageUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateDownloader {
    /**
     * Fixed at construction, so every download from this instance overwrites the same file.
     */
    private final File apkFile;
    /**
     * Id of the most recent enqueued download; the progress dialog's cancel action removes this
     * id.
     */
    private long downloadId;
    private SimpleDialog progressDialog;
    /**
     * Set only for forced updates and cleared after it runs or when the dialog is dismissed, so it
     * fires at most once.
     */
    private View.OnClickListener cancelListener;
    private RxAppCompatActivity activity;

    /**
     * Private; instances come from create.
     */
    private UpdateDownloader(RxAppCompatActivity activity, String apkPath) {
        // The folder comes from StorageUtil; the package file goes inside it.
        File target = new File(apkPath);
        this.apkFile = new File(StorageUtil.getStorageDir(activity, target.getParent()), target.getName());
        this.activity = activity;
    }

    /**
     * Builds and shows the dialog only on the first call and just updates the progress on later
     * calls, so title and context matter only the first time.
     */
    private SimpleDialog showProgressDialog(final Context context, String title, int percent) {
        if (progressDialog == null) {
            progressDialog = new SimpleDialog(context);
            progressDialog
                    .title(title)
                    .actionTextColor(0xFF000000)
                    .negativeAction("取消")
                    .negativeActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager manager = (DownloadManager) v.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            // The download is always removed, but the dialog is dismissed only
                            // when a cancel listener is present.
                            manager.remove(downloadId);
                            if (cancelListener != null) {
                                progressDialog.dismiss();
                                cancelListener.onClick(v);
                                cancelListener = null;
                            }
                        }
                    })
                    .layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .contentView(R.layout.dialog_progress)
                    .cancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelListener = null;
                        }
                    });
            progressDialog.show();
        }

        ((ProgressView) progressDialog.findViewById(R.id.dialog_progress)).setProgress(percent / 100f);
        ((TextView) progressDialog.findViewById(R.id.dialog_progress_count)).setText(percent + "%");
        // Reached once per download, because polling stops at the first 100.
        if (percent == 100) {
            progressDialog.positiveAction("去安装").positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installApk(context, Uri.fromFile(apkFile));
                }
            });
        }
        return progressDialog;
    }

    public static UpdateDownloader create(RxAppCompatActivity activity, String apkPath) {
        return new UpdateDownloader(activity, apkPath);
    }

    /**
     * A failure to start the installer is caught and printed, and nothing is shown to the user.
     */
    private void installApk(Context context, Uri file) {
        if (context != null && file != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(file, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startDownload(final RxAppCompatActivity activity, final boolean forced, String apkUrl) {
        if (activity == null || TextUtils.isEmpty(apkUrl)) {
            return;
        }

        // The old file is deleted first so DownloadManager writes the new package to the same
        // path.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // Optional updates post an UpdateInfo on RxBus and show a system notification; forced
        // updates hide the notification and use the progress dialog instead.
        if (!forced) {
            RxBus.getInstance().post(new UpdateInfo());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle("账单日");
            request.setDescription("正在下载最新版本");
            request.setMimeType("application/vnd.android.package-archive");
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        request.setDestinationUri(Uri.fromFile(apkFile));
        downloadId = downloadManager.enqueue(request);
        // Filtered by the id just enqueued, so each poll sees only this download.
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        // Ticks begin after one second, and each tick queries DownloadManager on an io thread.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        Cursor c = downloadManager.query(query);
                        try {
                            // A removed or failed download ends the polling as an error, without
                            // installing; the dialog's cancel is still there.
                            if (!c.moveToFirst() || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                throw new IllegalStateException("download " + downloadId + " failed or removed");
                            }
                            long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long current = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // The percentage is truncated toward zero; for example, 512 of 2048
                            // bytes gives 25.
                            return (int) (current * 1.0f / total * 100f);
                        } finally {
                            c.close();
                        }
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer progress) {
                        // takeUntil still passes the 100 downstream before completing, so the
                        // forced dialog shows 100% and gets its install action.
                        return progress == 100;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer progress) {
                        // Only forced updates show progress in a dialog; optional ones rely on the
                        // system notification.
                        if (forced) {
                            showProgressDialog(activity, "正在更新", progress);
                        }
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Runs only on normal completion at 100 and opens the installer
                        // automatically in both modes.
                        installApk(activity, Uri.fromFile(apkFile));
                    }
                })
                .onErrorReturn(new Func1<Throwable, Integer>() {
                    // Errors become a final 100 so nothing reaches subscribe() as an error; this
                    // step comes after doOnNext and doOnCompleted, so neither of them sees that
                    // value.
                    @Override
                    public Integer call(Throwable throwable) {
                        return 100;
                    }
                })
                .compose(activity.<Integer>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe();
    }

    /**
     * Forced updates get an empty label for the negative action; optional ones default the labels
     * and post an UpdateInfo when declined.
     */
    private void showUpdateDialog(final UpdateInfo updateInfo, final boolean forced) {
        final SimpleDialog dialog = new SimpleDialog(activity);
        dialog
                .message(updateInfo.message)
                .title(isEmptyText(updateInfo.title) ? "升级提示" : updateInfo.title)
                .positiveAction(isEmptyText(updateInfo.updateText) ? "去更新" : updateInfo.updateText)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The prompt is dismissed before the download starts with the URL from the
                        // update info.
                        startDownload(activity, forced, updateInfo.url);
                    }
                })
                .actionTextColor(0xFF000000)
                .layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .negativeAction(forced ? "" : isEmptyText(updateInfo.cancelText) ? "取消" : updateInfo.cancelText)
                .negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.getInstance().post(new UpdateInfo());
                        dialog.dismiss();
                    }
                })
                .cancelable(false);
        dialog.show();
    }

    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Null info or any mode other than 1 or 2 shows nothing; the cancel listener is stored only
     * for forced updates, where the progress dialog's cancel action runs it.
     */
    public void showUpdate(UpdateInfo updateInfo, View.OnClickListener cancelListener) {
        if (updateInfo != null) {
            if (updateInfo.mode == 2) {
                this.cancelListener = cancelListener;
                showUpdateDialog(updateInfo, true);
            } else if (updateInfo.mode == 1) {
                showUpdateDialog(updateInfo, false);
            }
        }
    }
}
