/*
 * Callbacks the overview presenter uses to update its screen. They show batch details from the
 * tutor or student fetch, open a fetched live session, and signal study material changes.
 * getBaseActivity gives access to the activity for string resources.
 */
package app.batch.overview;

import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.data.model.liveClasses.LiveSession;
import co.classplus.app.ui.base.BaseActivity;

import app.base.MvpView;

public interface OverviewView extends MvpView {
    BaseActivity getBaseActivity();

    void onStudyMaterialChanged();

    void showBatchDetails(BatchDetailsModel.BatchDetails batchDetails);

    void showLiveSession(LiveSession liveSession, Boolean isSCD);

    void showStudentBatchDetails(BatchDetailsModel.BatchDetails batchDetails);
}
