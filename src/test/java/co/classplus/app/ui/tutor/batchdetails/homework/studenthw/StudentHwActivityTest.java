/*
 * Checks that the set-up activity holds a StudentHwPresenterImpl wired to the application's data
 * manager and to the activity as its view. It also checks that destroying the activity detaches
 * the view and disposes the presenter's disposables.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.studenthw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.batch.studenthw.StudentHwPresenterImpl;

import co.classplus.app.ClassplusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StudentHwActivityTest {
    @Test
    public void opensWithInjectedPresenterAndDetachesWhenClosed() {
        ActivityController<StudentHwActivity> controller = Robolectric.buildActivity(StudentHwActivity.class).setup();
        StudentHwActivity activity = controller.get();
        // The cast fails with ClassCastException if a different presenter implementation is
        // injected.
        StudentHwPresenterImpl<?> presenter = (StudentHwPresenterImpl<?>) activity.presenter;
        assertSame(((ClassplusApplication) RuntimeEnvironment.getApplication()).getDataManager(), presenter.getDataManager());
        assertSame(activity, presenter.getView());

        // destroy() runs the remaining lifecycle steps through onDestroy, where the detach is
        // expected.
        controller.destroy();
        assertFalse(presenter.isViewAttached());
        assertTrue(presenter.getCompositeDisposable().isDisposed());
    }
}
