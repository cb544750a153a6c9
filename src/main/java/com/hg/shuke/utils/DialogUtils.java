package com.hg.shuke.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * Description: dialog工具类。
 */
public class DialogUtils {

    /**
     * Only one dialog is tracked; each show call replaces this reference, so dismissProgressDialog
     * acts only on the most recent dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * 显示一个加载框.
     *
     * @param context context
     * @param hint    加载框提示语
     * @param back    超时
     */
    public static void showProgressDialog(Context context, String hint, OutTimeCallBack back) {
        progressDialog = new ProgressDialog(context);
        //设置加载框
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(hint);
        // Not cancelable, so only dismissProgressDialog or the timeout closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        //20秒超时处理
        // The timeout closes only this dialog, not one shown after it.
        ProgressDialog shown = progressDialog;
        new Handler().postDelayed(() -> {
            if (shown == progressDialog && dismissProgressDialog()) {
                if (null != back) {
                    back.outTime();
                }
            }
        }, 20000);
    }

    /**
     * 隐藏加载框.
     *
     * @return 加载框正在显示并被隐藏时返回true
     */
    public static boolean dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 超时回调
     */
    public interface OutTimeCallBack {

        /**
         * 超时回调
         */
        void outTime();
    }
}
