/*
 * Base for the app's screens: each subclass names a view to anchor snackbars on, gets its own
 * QBResRequestExecutor for QuickBlox user requests, and shares one progress dialog that
 * showProgressDialog builds on first use and hideProgressDialog closes.
 */
package com.hello.hellochat.activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.hello.hellochat.utils.QBResRequestExecutor;

public abstract class BaseActivity extends AppCompatActivity {
    protected QBResRequestExecutor requestExecutor = new QBResRequestExecutor();
    private ProgressDialog progressDialog;

    protected abstract View getSnackbarAnchorView();

    /**
     * The dialog is built once per activity, indeterminate and not cancelable, so only
     * hideProgressDialog closes it; later calls just replace the message.
     */
    protected void showProgressDialog(int messageId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.show();
    }

    /**
     * Calling this before any show, or twice in a row, does nothing because of the null and
     * isShowing checks.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
