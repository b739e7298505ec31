/*
 * Student homework presenter that only passes its injected DataManager, scheduler provider and
 * disposable container to BasePresenter, with no behaviour of its own.
 */
package app.batch.studenthw;

import co.classplus.app.ui.base.BasePresenter;

import app.data.DataManager;
import app.utils.rx.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public class StudentHwPresenterImpl<V extends StudentHwView> extends BasePresenter<V> implements StudentHwPresenter<V> {
    @Inject
    public StudentHwPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }
}
