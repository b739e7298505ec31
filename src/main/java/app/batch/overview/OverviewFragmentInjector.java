package app.batch.overview;

import co.classplus.app.ui.tutor.batchdetails.overview.OverviewFragment;

import dagger.MembersInjector;

/**
 * Writes OverviewFragment.presenter directly, so that field must stay public.
 */
public final class OverviewFragmentInjector implements MembersInjector<OverviewFragment> {
    public static void injectPresenter(OverviewFragment instance, OverviewPresenter<OverviewView> presenter) {
        instance.presenter = presenter;
    }
}
