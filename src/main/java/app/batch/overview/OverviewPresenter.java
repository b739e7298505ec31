/*
 * Contract the batch overview screen calls for data and display text. It covers network actions on
 * live sessions, batch details and the study material link. It also has helpers that turn timings,
 * notices, attendance counts and student lists into strings or day lists. The current batch
 * details are held through setBatchDetails and read through getBatchDetails.
 */
package app.batch.overview;

import app.base.MvpPresenter;

import co.classplus.app.data.model.base.StudentBaseModel;
import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.data.model.batch.overview.Timing;
import co.classplus.app.data.model.days.Day;
import co.classplus.app.data.model.notices.history.NoticeHistory;

import java.util.ArrayList;

public interface OverviewPresenter<V extends OverviewView> extends MvpPresenter<V> {
    void deleteAgoraSession(Integer sessionId);

    void deleteStudyMaterial(String batchCode);

    /**
     * isSCD is not used to pick the request; it is handed back unchanged to the view with the
     * fetched session.
     */
    void fetchAgoraSession(int sessionId, Boolean isSCD);

    void fetchBatchDetails(String batchCode);

    void fetchStudentBatchDetails(String batchCode);

    String getAttendanceSummary(int present, int absent);

    BatchDetailsModel.BatchDetails getBatchDetails();

    ArrayList<Day> getDaysFromTimings(ArrayList<Timing> timingsList);

    String getNoticeSubtitle(NoticeHistory notice);

    /**
     * totalStudents, not the list size, picks the wording, so the list must hold at least the
     * first min(totalStudents, 3) students.
     */
    String getStudentNames(ArrayList<StudentBaseModel> studentInfo, int totalStudents);

    String getTimingsText(ArrayList<Timing> timings);

    boolean isCurrentUser(int userId);

    void setBatchDetails(BatchDetailsModel.BatchDetails batchDetails);

    void updateStudyMaterial(String batchCode, String learnMoreUrl);
}
