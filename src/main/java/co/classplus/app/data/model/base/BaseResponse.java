package co.classplus.app.data.model.base;

/**
 * The server's answer to a change, and the body of its errors.
 */
public class BaseResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
