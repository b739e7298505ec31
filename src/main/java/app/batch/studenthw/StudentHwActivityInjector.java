/*
 * Dagger members injector that sets the homework activity's presenter field. injectMembers takes
 * whatever the provider returns and hands it to injectPresenter.
 */
package app.batch.studenthw;

import co.classplus.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StudentHwActivityInjector implements MembersInjector<StudentHwActivity> {
    private final Provider<StudentHwPresenter<StudentHwView>> presenterProvider;

    public StudentHwActivityInjector(Provider<StudentHwPresenter<StudentHwView>> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(StudentHwActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Static, so it can be called without an injector instance; it replaces any presenter already
     * assigned.
     */
    public static void injectPresenter(StudentHwActivity instance, StudentHwPresenter<StudentHwView> presenter) {
        instance.presenter = presenter;
    }
}
