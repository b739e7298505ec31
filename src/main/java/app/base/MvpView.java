package app.base;

/**
 * What every screen offers its presenter.
 */
public interface MvpView {
    void showLoading();

    void hideLoading();

    void showToast(String message);

    void onUpdateSuccess();

    /**
     * Shows the error's message with a Retry action that runs retry.
     */
    void showErrorWithRetry(String message, Runnable retry);
}
