/*
 * Clears the image disk cache and the page cache off the UI thread while a progress dialog is
 * shown. onPreExecute creates the dialog on the UI thread and stores it in the activity's
 * mPendingProgressDlg, doInBackground does the clearing, and onPostExecute dismisses the dialog,
 * sets the field back to null and shows a toast. Because the dialog lives in an activity field, a
 * second task started while one runs reuses the dialog already showing, and the first task to
 * finish dismisses it.
 */
package com.garreno.ntc.kok;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 清除缓存的异步任务
 */
class GetSingerTask extends AsyncTask<String, Integer, String> {

    final SettingActivity activity;

    GetSingerTask(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 后台清除图片缓存和页面缓存
     */
    @Override
    protected String doInBackground(String... params) {
        KOKApplication.imageStorage.clearDisk();
        KOKApplication.pageStorage.clearAll();

        // The result is unused; onPostExecute does not read it.
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        /** 清除结束,关闭进度条 **/
        if (activity.mPendingProgressDlg != null) {
            activity.mPendingProgressDlg.dismiss();
            // Resetting to null lets the next run's onPreExecute create a fresh dialog instead of
            // skipping the creation step.
            activity.mPendingProgressDlg = null;
        }
        /** "缓存已清除"提示 **/
        Toast.makeText(activity, "缓存已清除", 0).show();

        super.onPostExecute(result);
    }

    /** 显示"请等待""正在清理缓存..."进度条 **/
    @Override
    protected void onPreExecute() {
        // The null check keeps a second dialog from being stacked when a clear is already in
        // progress.
        if (activity.mPendingProgressDlg == null) {
            activity.mPendingProgressDlg = new ProgressDialog(activity);
            // The user can close the dialog with the back key, but the field stays non-null until
            // onPostExecute runs, so a new task started meanwhile shows no dialog.
            activity.mPendingProgressDlg.setCancelable(true);
            activity.mPendingProgressDlg.setTitle("请等待");
            activity.mPendingProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
            activity.mPendingProgressDlg.setMessage("正在清理缓存...");
            activity.mPendingProgressDlg.show();
        }
        super.onPreExecute();
    }
}
