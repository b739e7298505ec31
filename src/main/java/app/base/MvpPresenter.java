package app.base;

import android.os.Bundle;

public interface MvpPresenter<V extends MvpView> {
    void onAttach(V mvpView);

    void onDetach();

    boolean isTutor();

    /**
     * Repeats the failed request named by the tag with the arguments saved in the bundle.
     */
    void retryApiCall(Bundle bundle, String tag);
}
