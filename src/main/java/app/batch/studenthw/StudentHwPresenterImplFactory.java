/*
 * Dagger factory for the student homework presenter. Each get call pulls a DataManager,
 * SchedulerProvider and CompositeDisposable from the three providers and passes them to
 * newInstance, which calls the presenter's injected constructor. create builds the factory from
 * those providers.
 */
package app.batch.studenthw;

import app.data.DataManager;
import app.utils.rx.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class StudentHwPresenterImplFactory<V extends StudentHwView> implements Factory<StudentHwPresenterImpl<V>> {
    public final Provider<CompositeDisposable> compositeDisposableProvider;
    public final Provider<DataManager> dataManagerProvider;
    public final Provider<SchedulerProvider> schedulerProvider;

    /**
     * Parameter order here and in create is data manager, schedulers, disposables, matching the
     * presenter constructor, although the fields are declared in another order.
     */
    public StudentHwPresenterImplFactory(Provider<DataManager> dataManagerProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposableProvider = compositeDisposableProvider;
    }

    @Override
    public StudentHwPresenterImpl<V> get() {
        // Each call constructs a new presenter from the values the providers return at that
        // moment.
        return newInstance(this.dataManagerProvider.get(), this.schedulerProvider.get(), this.compositeDisposableProvider.get());
    }

    public static <V extends StudentHwView> StudentHwPresenterImplFactory<V> create(Provider<DataManager> dataManagerProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        return new StudentHwPresenterImplFactory<>(dataManagerProvider, schedulerProvider, compositeDisposableProvider);
    }

    public static <V extends StudentHwView> StudentHwPresenterImpl<V> newInstance(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        return new StudentHwPresenterImpl<>(dataManager, schedulerProvider, compositeDisposable);
    }
}
