package co.classplus.app.data.model.liveClasses;

import co.classplus.app.data.model.base.BaseResponse;

public class LiveSessionResponse extends BaseResponse {
    private LiveSession data;

    public LiveSession getData() {
        return data;
    }
}
