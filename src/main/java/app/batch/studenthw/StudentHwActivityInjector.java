package app.batch.studenthw;

import co.classplus.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;

import dagger.MembersInjector;

/**
 * Sets the presenter field directly, so StudentHwActivity.presenter must stay public, as this
 * class lives in another package.
 */
public final class StudentHwActivityInjector implements MembersInjector<StudentHwActivity> {
    public static void injectPresenter(StudentHwActivity instance, StudentHwPresenter<StudentHwView> presenter) {
        instance.presenter = presenter;
    }
}
