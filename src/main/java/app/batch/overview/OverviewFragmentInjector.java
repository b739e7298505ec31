/*
 * Dagger members injector that sets the fragment's presenter field. injectMembers takes whatever
 * the provider returns and passes it to injectPresenter, which assigns it directly.
 */
package app.batch.overview;

import co.classplus.app.ui.tutor.batchdetails.overview.OverviewFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverviewFragmentInjector implements MembersInjector<OverviewFragment> {
    private final Provider<OverviewPresenter<OverviewView>> presenterProvider;

    public OverviewFragmentInjector(Provider<OverviewPresenter<OverviewView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(OverviewFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Being static, it can be called without an injector instance, and it replaces any presenter
     * already assigned.
     */
    public static void injectPresenter(OverviewFragment instance, OverviewPresenter<OverviewView> presenter) {
        instance.presenter = presenter;
    }
}
