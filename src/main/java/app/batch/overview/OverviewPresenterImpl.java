/*
 * Drives the batch overview screen. Each network method shows loading, runs a DataManager call on
 * the io scheduler and handles the result on the ui scheduler. It touches the view only if the
 * view is still attached, and every subscription joins the shared CompositeDisposable. On failure
 * the call's arguments go into a Bundle under a tag and are passed to handleError, and
 * retryApiCall maps that tag back to the same method. The batch details held here are set by the
 * caller and updated in place when the study material link changes.
 */
package app.batch.overview;

import android.os.Bundle;
import android.text.TextUtils;

import co.april2019.clps.R;
import co.classplus.app.data.model.base.StudentBaseModel;
import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.data.model.batch.overview.Timing;
import co.classplus.app.data.model.days.Day;
import co.classplus.app.data.model.notices.history.NoticeHistory;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;

import app.data.DataManager;
import app.utils.DateFormatter;
import app.utils.enums.WeekDay;
import app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import javax.inject.Inject;

public class OverviewPresenterImpl<V extends OverviewView> extends BasePresenter<V> implements OverviewPresenter<V> {
    /**
     * Null until setBatchDetails is called. The success handlers of updateStudyMaterial and
     * deleteStudyMaterial dereference it, so it must be set before either succeeds.
     */
    public BatchDetailsModel.BatchDetails batchDetails;

    @Inject
    public OverviewPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public ArrayList<Day> getDaysFromTimings(ArrayList<Timing> timingsList) {
        // Starts from the list Day.getDaysList(false) returns and marks each day whose number
        // equals a timing's day, copying that timing's start and end. If two timings share a day,
        // the later one's times win; days with no timing stay as returned.
        ArrayList<Day> days = Day.getDaysList(false);
        for (Timing timing : timingsList) {
            for (Day day : days) {
                if (timing.getDay() == day.getDayNumber()) {
                    day.setDayStartTime(timing.getStart());
                    day.setDayEndTime(timing.getEnd());
                    day.setSelected(true);
                }
            }
        }
        return days;
    }

    /**
     * Builds the body {"liveSessionId": sessionId}, shared by the tutor and student session
     * requests.
     */
    public final JsonObject createLiveSessionRequest(int sessionId) {
        JsonObject params = new JsonObject();
        params.addProperty("liveSessionId", sessionId);
        return params;
    }

    @Override
    public void fetchAgoraSession(final int sessionId, final Boolean isSCD) {
        // Tutors and students use different DataManager endpoints with the same body and identical
        // handlers. The return keeps the student request from also running.
        if (isTutor()) {
            getView().showLoading();
            getCompositeDisposable().add(getDataManager().getTutorAgoraSession(getDataManager().getAccessToken(), createLiveSessionRequest(sessionId)).subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(response -> {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showLiveSession(response.getData(), isSCD);
                }
            }, throwable -> {
                if (isViewAttached()) {
                    getView().hideLoading();
                    // Saves both arguments under the keys retryApiCall reads for
                    // GET_AGORA_SESSION, so a retry repeats the same request.
                    Bundle bundle = new Bundle();
                    bundle.putInt("PARAM_SESSION_ID", sessionId);
                    bundle.putBoolean("PARAM_SESSION_SCD", isSCD);
                    handleError((RetrofitException) throwable, bundle, "GET_AGORA_SESSION");
                }
            }));
            return;
        }
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getStudentAgoraSession(getDataManager().getAccessToken(), createLiveSessionRequest(sessionId)).subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(response -> {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showLiveSession(response.getData(), isSCD);
            }
        }, throwable -> {
            if (isViewAttached()) {
                getView().hideLoading();
                Bundle bundle = new Bundle();
                bundle.putInt("PARAM_SESSION_ID", sessionId);
                bundle.putBoolean("PARAM_SESSION_SCD", isSCD);
                handleError((RetrofitException) throwable, bundle, "GET_AGORA_SESSION");
            }
        }));
    }

    @Override
    public void deleteAgoraSession(final Integer sessionId) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().deleteAgoraSession(getDataManager().getAccessToken(), sessionId).subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(response -> {
            if (isViewAttached()) {
                getView().hideLoading();
                // The only view callback on a successful delete is onStudyMaterialChanged, the
                // same one used after study material edits.
                getView().onStudyMaterialChanged();
            }
        }, throwable -> {
            if (isViewAttached()) {
                getView().hideLoading();
                Bundle bundle = new Bundle();
                // Only the id is saved; retryApiCall reads it back with getInt and it is boxed
                // into the Integer parameter.
                bundle.putInt("PARAM_SESSION_ID", sessionId);
                handleError((RetrofitException) throwable, bundle, "DELETE_AGORA_SESSION");
            }
        }));
    }

    // Repeats the failed request named by the tag, with the arguments saved in the bundle
    @Override
    public void retryApiCall(Bundle bundle, String tag) {
        // Any tag not listed falls to default and is ignored. Each key must match the one written
        // by the failure handler: the two batch detail fetches use the tag itself as the key,
        // while both study material calls use param_batch_code.
        switch (tag) {
            case "GET_AGORA_SESSION":
                // A missing key reads as the Bundle defaults, 0 or false.
                fetchAgoraSession(bundle.getInt("PARAM_SESSION_ID"), bundle.getBoolean("PARAM_SESSION_SCD"));
                return;
            case "DELETE_AGORA_SESSION":
                deleteAgoraSession(bundle.getInt("PARAM_SESSION_ID"));
                return;
            case "Get_Batch_Details_API":
                fetchBatchDetails(bundle.getString("Get_Batch_Details_API"));
                return;
            case "Get_Student_Batch_Details_API":
                fetchStudentBatchDetails(bundle.getString("Get_Student_Batch_Details_API"));
                return;
            case "Post_Study_Material_API":
                updateStudyMaterial(bundle.getString("param_batch_code"), bundle.getString("PARAM_STUDY_MATERIAL_URL"));
                return;
            case "DELETE_STUDY_MATERIAL_API":
                deleteStudyMaterial(bundle.getString("param_batch_code"));
                return;
            default:
                return;
        }
    }

    @Override
    public String getStudentNames(ArrayList<StudentBaseModel> studentInfo, int totalStudents) {
        // With one student, the full name is returned without trimming.
        if (totalStudents == 1) {
            return studentInfo.get(0).getName();
        }
        if (totalStudents == 2) {
            // From two students up, only the first space-separated word of each trimmed name is
            // used. For example, "Alpha One" and "Beta Two" give "Alpha and Beta".
            return studentInfo.get(0).getName().trim().split(" ")[0] + " and " + studentInfo.get(1).getName().trim().split(" ")[0];
        } else if (totalStudents == 3) {
            return studentInfo.get(0).getName().trim().split(" ")[0] + ", " + studentInfo.get(1).getName().trim().split(" ")[0] + " and " + studentInfo.get(2).getName().trim().split(" ")[0];
        } else {
            // Every value other than 1, 2 or 3 takes this branch and reads three entries. The
            // count is totalStudents minus the three named, so 10 students give "Alpha, Beta,
            // Gamma and 7 others".
            return studentInfo.get(0).getName().trim().split(" ")[0] + ", " + studentInfo.get(1).getName().trim().split(" ")[0] + ", " + studentInfo.get(2).getName().trim().split(" ")[0] + " and " + (totalStudents - 3) + " others";
        }
    }

    @Override
    public String getAttendanceSummary(int present, int absent) {
        // For example, (12, 3) gives "12 Present, 3 Absent".
        return present + " Present, " + absent + " Absent";
    }

    @Override
    public BatchDetailsModel.BatchDetails getBatchDetails() {
        return this.batchDetails;
    }

    @Override
    public String getTimingsText(ArrayList<Timing> timings) {
        // Builds one line per timing as the first three letters of the day string, a comma, then
        // start " - " end. Lines are joined with newlines, and an empty list returns "".
        String fullTimingsText = "";
        for (int i = 0; i < timings.size(); i++) {
            Timing timing = timings.get(i);
            // The day number is used directly as an index into WeekDay.values(), so it must lie
            // within that array and follow its declaration order.
            String dayString = WeekDay.values()[timing.getDay()].getDayString();
            // Both format strings come from the view's activity resources, so the view must be
            // attached when this runs.
            String fromFormat = getView().getBaseActivity().getString(R.string.time_format_date_chat);
            String toFormat = getView().getBaseActivity().getString(R.string.chat_date_format);
            // Only the last entry skips the trailing newline; with two timings the result is line1
            // + "\n" + line2.
            if (i == timings.size() - 1) {
                fullTimingsText = fullTimingsText + dayString.substring(0, 3) + ", " + DateFormatter.formatDate(timing.getStart(), fromFormat, toFormat) + " - " + DateFormatter.formatDate(timing.getEnd(), fromFormat, toFormat);
            } else {
                fullTimingsText = fullTimingsText + dayString.substring(0, 3) + ", " + DateFormatter.formatDate(timing.getStart(), fromFormat, toFormat) + " - " + DateFormatter.formatDate(timing.getEnd(), fromFormat, toFormat) + "\n";
            }
        }
        return fullTimingsText;
    }

    @Override
    public String getNoticeSubtitle(NoticeHistory notice) {
        // Yields "by <tutor name> on <date>". The notice time is converted between two resource
        // format strings, which also needs an attached view.
        String subtitle = "by " + notice.getTutorName();
        subtitle = subtitle + " on ";
        String fromFormat = getView().getBaseActivity().getString(R.string.date_format_Z_gmt);
        String toFormat = getView().getBaseActivity().getString(R.string.date_format_month_full);
        return subtitle + DateFormatter.formatDate(notice.getTime(), fromFormat, toFormat);
    }

    @Override
    public void fetchBatchDetails(final String batchCode) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getBatchDetails(getDataManager().getAccessToken(), batchCode).subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(response -> {
            if (isViewAttached()) {
                getView().hideLoading();
                // The fetched details are shown but not stored here; setBatchDetails must be
                // called separately before the study material methods succeed.
                getView().showBatchDetails(response.getBatchDetails());
            }
        }, throwable -> {
            if (isViewAttached()) {
                Bundle bundle = new Bundle();
                // The batch code is stored under the tag name itself, the key retryApiCall reads
                // back for this tag.
                bundle.putString("Get_Batch_Details_API", batchCode);
                handleError((RetrofitException) throwable, bundle, "Get_Batch_Details_API");
                getView().hideLoading();
            }
        }));
    }

    @Override
    public void fetchStudentBatchDetails(final String batchCode) {
        getView().showLoading();
        // A stored student id of -1 is passed to the request as null instead of the number.
        getCompositeDisposable().add(getDataManager().getStudentBatchDetails(getDataManager().getAccessToken(), batchCode, getDataManager().getStudentId() == -1 ? null : getDataManager().getStudentId()).subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(response -> {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showStudentBatchDetails(response.getBatchDetails());
            }
        }, throwable -> {
            if (isViewAttached()) {
                Bundle bundle = new Bundle();
                bundle.putString("Get_Student_Batch_Details_API", batchCode);
                handleError((RetrofitException) throwable, bundle, "Get_Student_Batch_Details_API");
                getView().hideLoading();
            }
        }));
    }

    @Override
    public boolean isCurrentUser(int userId) {
        // Compares against the user id held by the DataManager.
        return userId == getDataManager().getUserId();
    }

    public final JsonObject createUpdateStudyMaterialRequest(String url) {
        JsonObject params = new JsonObject();
        // TextUtils.isEmpty treats null and "" alike, so both send an empty string, the same body
        // createDeleteStudyMaterialRequest builds.
        params.addProperty("batchStudyMaterialUrl", TextUtils.isEmpty(url) ? "" : url);
        return params;
    }

    /**
     * Deleting is an update with an empty URL; both paths go through
     * DataManager.updateStudyMaterial.
     */
    public final JsonObject createDeleteStudyMaterialRequest() {
        JsonObject params = new JsonObject();
        params.addProperty("batchStudyMaterialUrl", "");
        return params;
    }

    @Override
    public void updateStudyMaterial(final String batchCode, final String learnMoreUrl) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateStudyMaterial(getDataManager().getAccessToken(), batchCode, createUpdateStudyMaterialRequest(learnMoreUrl)).subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(response -> {
            if (isViewAttached()) {
                getView().hideLoading();
                // The held details change only after the server accepts the update. The view then
                // gets onStudyMaterialChanged followed by onUpdateSuccess.
                this.batchDetails.setBatchStudyMaterialUrl(learnMoreUrl);
                getView().onStudyMaterialChanged();
                getView().onUpdateSuccess();
            }
        }, throwable -> {
            if (isViewAttached()) {
                Bundle bundle = new Bundle();
                bundle.putString("param_batch_code", batchCode);
                // Both arguments are saved, so a retry re-sends the same batch code and URL.
                bundle.putString("PARAM_STUDY_MATERIAL_URL", learnMoreUrl);
                handleError((RetrofitException) throwable, bundle, "Post_Study_Material_API");
                getView().hideLoading();
            }
        }));
    }

    @Override
    public void deleteStudyMaterial(final String batchCode) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateStudyMaterial(getDataManager().getAccessToken(), batchCode, createDeleteStudyMaterialRequest()).subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(response -> {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToast("Delete Success");
                // Clears the held link to match the empty URL just sent to the server.
                this.batchDetails.setBatchStudyMaterialUrl("");
                getView().onStudyMaterialChanged();
            }
        }, throwable -> {
            if (isViewAttached()) {
                getView().hideLoading();
                Bundle bundle = new Bundle();
                bundle.putString("param_batch_code", batchCode);
                handleError((RetrofitException) throwable, bundle, "DELETE_STUDY_MATERIAL_API");
            }
        }));
    }

    @Override
    public void setBatchDetails(BatchDetailsModel.BatchDetails batchDetails) {
        // Stores the reference, so later study material changes write into the caller's object.
        this.batchDetails = batchDetails;
    }
}
