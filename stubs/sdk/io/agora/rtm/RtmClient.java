// Stand-in for the real-time messaging SDK (native only, not served): a client of an in-process messaging service
// shared by every client in this JVM. Callbacks run at once on the calling thread.
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    static final Map<String, RtmClient> LOGGED_IN = new HashMap<>();
    private static final Map<String, List<RtmAttribute>> USER_ATTRIBUTES = new HashMap<>();

    final RtmClientListener listener;
    final List<RtmChannel> joinedChannels = new ArrayList<>();
    private final RtmCallManager callManager = new RtmCallManager(this);
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        // Context and appId are ignored here, unlike the SDK, where the app id picks the project
        // that the client logs in to.
        return new RtmClient(listener);
    }

    /**
     * An empty token fails. A user id logged in elsewhere is logged out there (aborted).
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        // Any non-empty token passes here, unlike the SDK, where the server checks the token
        // against the app id.
        if (token == null || token.isEmpty()) {
            callback.onFailure(new ErrorInfo(5, "invalid token"));
            return;
        }
        listener.onConnectionStateChanged(2, 1);
        this.userId = userId;
        RtmClient previous = LOGGED_IN.put(userId, this);
        if (previous != null && previous != this) {
            previous.disconnect(5, 8);
        }
        listener.onConnectionStateChanged(3, 2);
        callback.onSuccess(null);
    }

    public void logout(ResultCallback<Void> callback) {
        LOGGED_IN.remove(userId, this);
        disconnect(1, 6);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    private void disconnect(int state, int reason) {
        for (RtmChannel channel : new ArrayList<>(joinedChannels)) {
            channel.leave(null);
        }
        listener.onConnectionStateChanged(state, reason);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        return new RtmChannel(this, channelId, channelListener);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public void setLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        USER_ATTRIBUTES.put(userId, new ArrayList<>(attributes));
        callback.onSuccess(null);
    }

    public void getUserAttributes(String userId, ResultCallback<List<RtmAttribute>> callback) {
        callback.onSuccess(new ArrayList<>(USER_ATTRIBUTES.getOrDefault(userId, new ArrayList<>())));
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        RtmClient peer = LOGGED_IN.get(peerId);
        if (peer == null) {
            callback.onFailure(new ErrorInfo(3, "peer unreachable"));
            return;
        }
        peer.listener.onMessageReceived(message, userId);
        callback.onSuccess(null);
    }
}
