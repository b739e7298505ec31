package co.classplus.app.data.model.liveClasses;

/**
 * What joining the session's live chat needs.
 */
public class LiveSession {
    private String appId;
    private String rtmToken;
    private String channelName;

    public String getAppId() {
        return appId;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public String getChannelName() {
        return channelName;
    }
}
