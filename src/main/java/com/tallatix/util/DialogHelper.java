/*
 * Shows and hides a blocking progress dialog. The caller keeps the dialog that showProgressDialog
 * returns and later passes it to dismissProgressDialog.
 */
package com.tallatix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.text.TextUtils;

import diy.photo.editor.frame.live.wallpaper.R;

public class DialogHelper {
    public ProgressDialog showProgressDialog(final Activity activity, String message) {
        ProgressDialog progressDialog = null;
        // Uses the Material dialog theme on API 21 and up, and the default theme below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(activity, android.R.style.Theme_Material_Dialog);
        } else
            progressDialog = new ProgressDialog(activity);
        if (progressDialog == null) {
            return null;
        }
        // A null or empty message falls back to the R.string.loading text.
        if (TextUtils.isEmpty(message)) {
            progressDialog.setMessage(activity.getResources().getString(R.string.loading));
        } else {
            progressDialog.setMessage(message);
        }
        // With both set to false, neither an outside touch nor the back key closes the dialog;
        // only a dismiss call does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
    
    public void dismissProgressDialog(ProgressDialog progressDialog) {
        // A null or already hidden dialog is ignored, so a second call does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
