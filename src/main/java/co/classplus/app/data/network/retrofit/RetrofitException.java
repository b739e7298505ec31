package co.classplus.app.data.network.retrofit;

import co.classplus.app.data.model.base.BaseResponse;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Every failure that DataManager's requests emit: no connection, an HTTP error with the server's
 * message, or an unexpected error.
 */
public class RetrofitException extends RuntimeException {
    public RetrofitException(String message, Throwable cause) {
        super(message, cause);
    }

    public static RetrofitException from(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            String message = httpException.message();
            try {
                BaseResponse body = new Gson().fromJson(httpException.response().errorBody().string(), BaseResponse.class);
                if (body != null && body.getMessage() != null) {
                    message = body.getMessage();
                }
            } catch (IOException | RuntimeException e) {
                // keeps the status text when the body is no JSON message
            }
            return new RetrofitException(message, throwable);
        }
        if (throwable instanceof IOException) {
            return new RetrofitException("No internet connection", throwable);
        }
        return new RetrofitException("Something went wrong", throwable);
    }
}
