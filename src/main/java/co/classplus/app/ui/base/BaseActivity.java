package co.classplus.app.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.base.MvpView;

public class BaseActivity extends Activity implements MvpView {
    private ProgressDialog progressDialog;

    @Override
    public void showLoading() {
        hideLoading();
        progressDialog = ProgressDialog.show(this, null, "Loading…");
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateSuccess() {
        showToast("Updated successfully");
    }

    @Override
    public void showErrorWithRetry(String message, Runnable retry) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Retry", (dialog, which) -> retry.run())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
