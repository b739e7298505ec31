package app.data;

import co.classplus.app.data.model.base.BaseResponse;
import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.data.model.liveClasses.LiveSessionResponse;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * The app's server requests and the signed-in user's values. Every failure the requests emit is
 * a RetrofitException.
 */
public interface DataManager {
    int USER_TYPE_STUDENT = 1;
    int USER_TYPE_TUTOR = 3;

    String getAccessToken();

    int getUserId();

    /**
     * -1 when the signed-in user has no student id.
     */
    int getStudentId();

    int getLoggedInUserType();

    String getUserName();

    Observable<BatchDetailsModel> getBatchDetails(String token, String batchCode);

    /**
     * studentId null asks for the signed-in student's own view.
     */
    Observable<BatchDetailsModel> getStudentBatchDetails(String token, String batchCode, Integer studentId);

    Observable<BaseResponse> updateStudyMaterial(String token, String batchCode, JsonObject params);

    Observable<LiveSessionResponse> getTutorAgoraSession(String token, JsonObject params);

    Observable<LiveSessionResponse> getStudentAgoraSession(String token, JsonObject params);

    Observable<BaseResponse> deleteAgoraSession(String token, Integer sessionId);
}
