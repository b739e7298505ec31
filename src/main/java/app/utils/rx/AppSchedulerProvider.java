package app.utils.rx;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Work runs on RxJava's io threads, results on the main Looper.
 */
public class AppSchedulerProvider implements SchedulerProvider {
    private final Scheduler ui = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return ui;
    }
}
