package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import co.april2019.clps.R;
import co.classplus.app.data.model.base.BaseResponse;
import co.classplus.app.data.model.batch.overview.BatchDetailsModel;
import co.classplus.app.data.model.liveClasses.LiveSessionResponse;
import co.classplus.app.data.network.retrofit.RetrofitException;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Requests go to the server at the api_base_url setting; the user's values are read from the
 * preferences where sign-in stores them.
 */
public class AppDataManager implements DataManager {
    public static final String PREFS_NAME = "user_prefs";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_STUDENT_ID = "student_id";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_USER_NAME = "user_name";

    interface ApiService {
        @GET("batches/{batchCode}")
        Observable<BatchDetailsModel> getBatchDetails(@Header("x-access-token") String token, @Path("batchCode") String batchCode);

        @GET("batches/{batchCode}/student")
        Observable<BatchDetailsModel> getStudentBatchDetails(@Header("x-access-token") String token, @Path("batchCode") String batchCode, @Query("studentId") Integer studentId);

        @PUT("batches/{batchCode}/studyMaterial")
        Observable<BaseResponse> updateStudyMaterial(@Header("x-access-token") String token, @Path("batchCode") String batchCode, @Body JsonObject params);

        @POST("liveSessions/tutor")
        Observable<LiveSessionResponse> getTutorAgoraSession(@Header("x-access-token") String token, @Body JsonObject params);

        @POST("liveSessions/student")
        Observable<LiveSessionResponse> getStudentAgoraSession(@Header("x-access-token") String token, @Body JsonObject params);

        @DELETE("liveSessions/{sessionId}")
        Observable<BaseResponse> deleteAgoraSession(@Header("x-access-token") String token, @Path("sessionId") Integer sessionId);
    }

    private final SharedPreferences prefs;
    private final ApiService api;

    public AppDataManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    private static <T> Observable<T> wrapErrors(Observable<T> request) {
        return request.onErrorResumeNext((Throwable throwable) -> Observable.error(RetrofitException.from(throwable)));
    }

    @Override
    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    @Override
    public int getUserId() {
        return prefs.getInt(KEY_USER_ID, -1);
    }

    @Override
    public int getStudentId() {
        return prefs.getInt(KEY_STUDENT_ID, -1);
    }

    @Override
    public int getLoggedInUserType() {
        return prefs.getInt(KEY_USER_TYPE, -1);
    }

    @Override
    public String getUserName() {
        return prefs.getString(KEY_USER_NAME, null);
    }

    @Override
    public Observable<BatchDetailsModel> getBatchDetails(String token, String batchCode) {
        return wrapErrors(api.getBatchDetails(token, batchCode));
    }

    @Override
    public Observable<BatchDetailsModel> getStudentBatchDetails(String token, String batchCode, Integer studentId) {
        return wrapErrors(api.getStudentBatchDetails(token, batchCode, studentId));
    }

    @Override
    public Observable<BaseResponse> updateStudyMaterial(String token, String batchCode, JsonObject params) {
        return wrapErrors(api.updateStudyMaterial(token, batchCode, params));
    }

    @Override
    public Observable<LiveSessionResponse> getTutorAgoraSession(String token, JsonObject params) {
        return wrapErrors(api.getTutorAgoraSession(token, params));
    }

    @Override
    public Observable<LiveSessionResponse> getStudentAgoraSession(String token, JsonObject params) {
        return wrapErrors(api.getStudentAgoraSession(token, params));
    }

    @Override
    public Observable<BaseResponse> deleteAgoraSession(String token, Integer sessionId) {
        return wrapErrors(api.deleteAgoraSession(token, sessionId));
    }
}
