// Stand-in for the real-time messaging SDK (native only, not served): a channel of the in-process messaging service;
// its members are the clients that joined it, and what one sends reaches the others.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmChannel {
    private static final Map<String, List<RtmChannel>> MEMBERS = new HashMap<>();

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    private List<RtmChannel> members() {
        return MEMBERS.computeIfAbsent(channelId, id -> new ArrayList<>());
    }

    private List<RtmChannel> others() {
        List<RtmChannel> others = new ArrayList<>(members());
        others.remove(this);
        return others;
    }

    public void join(ResultCallback<Void> callback) {
        // onMemberCountUpdated is never called here, unlike the SDK, which reports the member
        // count as members join and leave.
        members().add(this);
        client.joinedChannels.add(this);
        callback.onSuccess(null);
        for (RtmChannel other : others()) {
            other.listener.onMemberJoined(new RtmChannelMember(client.userId));
        }
    }

    public void leave(ResultCallback<Void> callback) {
        client.joinedChannels.remove(this);
        if (members().remove(this)) {
            for (RtmChannel other : others()) {
                other.listener.onMemberLeft(new RtmChannelMember(client.userId));
            }
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Frees nothing here: a released channel is one that has been left.
     */
    public void release() {
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        if (!members().contains(this)) {
            callback.onFailure(new ErrorInfo(5, "not in channel"));
            return;
        }
        for (RtmChannel other : others()) {
            other.listener.onMessageReceived(message, new RtmChannelMember(client.userId));
        }
        callback.onSuccess(null);
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        if (!members().contains(this)) {
            callback.onFailure(new ErrorInfo(5, "not in channel"));
            return;
        }
        List<RtmChannelMember> list = new ArrayList<>();
        for (RtmChannel member : members()) {
            list.add(new RtmChannelMember(member.client.userId));
        }
        callback.onSuccess(list);
    }
}
