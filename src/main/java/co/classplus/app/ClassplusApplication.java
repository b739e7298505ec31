package co.classplus.app;

import android.app.Application;
import android.content.Context;

import app.batch.overview.OverviewFragmentInjector;
import app.batch.overview.OverviewPresenterImplFactory;
import app.batch.overview.OverviewView;
import app.batch.studenthw.StudentHwActivityInjector;
import app.batch.studenthw.StudentHwPresenterImplFactory;
import app.batch.studenthw.StudentHwView;
import app.data.AppDataManager;
import app.data.DataManager;
import app.utils.rx.AppSchedulerProvider;
import app.utils.rx.SchedulerProvider;

import co.classplus.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;
import co.classplus.app.ui.tutor.batchdetails.overview.OverviewFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the app's one DataManager and SchedulerProvider and injects the screens' presenters
 * through the generated factories and injectors.
 */
public class ClassplusApplication extends Application {
    public static Context context;

    private DataManager dataManager;
    private SchedulerProvider schedulerProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        dataManager = new AppDataManager(this);
        schedulerProvider = new AppSchedulerProvider();
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public void inject(OverviewFragment fragment) {
        OverviewPresenterImplFactory<OverviewView> factory = OverviewPresenterImplFactory.create(() -> dataManager, () -> schedulerProvider, CompositeDisposable::new);
        new OverviewFragmentInjector(factory::get).injectMembers(fragment);
    }

    public void inject(StudentHwActivity activity) {
        StudentHwPresenterImplFactory<StudentHwView> factory = StudentHwPresenterImplFactory.create(() -> dataManager, () -> schedulerProvider, CompositeDisposable::new);
        new StudentHwActivityInjector(factory::get).injectMembers(activity);
    }
}
