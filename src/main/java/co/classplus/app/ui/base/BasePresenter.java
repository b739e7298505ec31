package co.classplus.app.ui.base;

import android.os.Bundle;

import app.base.MvpPresenter;
import app.base.MvpView;
import app.data.DataManager;
import app.utils.rx.SchedulerProvider;

import co.classplus.app.data.network.retrofit.RetrofitException;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the attached view and what presenters share; detaching disposes the subscriptions.
 */
public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    private V mvpView;

    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void onDetach() {
        compositeDisposable.dispose();
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public V getView() {
        return mvpView;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public boolean isTutor() {
        return dataManager.getLoggedInUserType() == DataManager.USER_TYPE_TUTOR;
    }

    /**
     * Shows the failure's message with a Retry that repeats the call saved under tag.
     */
    public void handleError(RetrofitException error, Bundle bundle, String tag) {
        getView().showErrorWithRetry(error.getMessage(), () -> retryApiCall(bundle, tag));
    }

    /**
     * Nothing to repeat unless a presenter overrides it.
     */
    @Override
    public void retryApiCall(Bundle bundle, String tag) {
    }
}
