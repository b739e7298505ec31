/*
 * Dagger factory for the overview presenter. Each get call pulls a DataManager, SchedulerProvider
 * and CompositeDisposable from the three providers and passes them to newInstance, which calls the
 * presenter's injected constructor. create is the static way to build the factory from those
 * providers.
 */
package app.batch.overview;

import app.data.DataManager;
import app.utils.rx.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class OverviewPresenterImplFactory<V extends OverviewView> implements Factory<OverviewPresenterImpl<V>> {
    public final Provider<CompositeDisposable> compositeDisposableProvider;
    public final Provider<DataManager> dataManagerProvider;
    public final Provider<SchedulerProvider> schedulerProvider;

    /**
     * Parameter order here and in create is data manager, schedulers, disposables, matching the
     * presenter constructor, even though the fields are declared in another order.
     */
    public OverviewPresenterImplFactory(Provider<DataManager> dataManagerProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposableProvider = compositeDisposableProvider;
    }

    @Override
    public OverviewPresenterImpl<V> get() {
        // Each call constructs a new presenter from the values the providers return at that
        // moment.
        return newInstance(this.dataManagerProvider.get(), this.schedulerProvider.get(), this.compositeDisposableProvider.get());
    }

    public static <V extends OverviewView> OverviewPresenterImplFactory<V> create(Provider<DataManager> dataManagerProvider, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposableProvider) {
        return new OverviewPresenterImplFactory<>(dataManagerProvider, schedulerProvider, compositeDisposableProvider);
    }

    public static <V extends OverviewView> OverviewPresenterImpl<V> newInstance(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        return new OverviewPresenterImpl<>(dataManager, schedulerProvider, compositeDisposable);
    }
}
