/*
 * Builds one progress dialog per helper on the first show and reuses it on later calls; dismiss
 * does nothing unless it is showing.
 */
package com.ixrodor.ramzan.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A plain "Loading" progress dialog over the given activity.
 */
public class ProgressDialogHelper {

    private Activity mActivity;
    private ProgressDialog mDialog;

    public ProgressDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage("Loading");
            // Back presses and outside taps can't close it; only dismiss does.
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
