/*
 * A second RTM client that acts as the other side of a chat. It is its own client, channel and
 * call listener and its own result callback, and it turns each message, join, leave, invitation,
 * invitation answer and failure into a line in received. The constructor logs in, sets the call
 * listener, then creates and joins the channel, so a Peer is a channel member once constructed.
 * Tests read results right after each call, so they depend on callbacks arriving before the call
 * returns.
 */
package app.rtm.chat;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * The other side of a chat: a client made directly on the messaging stand-in, recording what
 * reaches it.
 */
class Peer implements RtmClientListener, RtmChannelListener, RtmCallEventListener, ResultCallback<Void> {
    /**
     * Line formats: "id: text" for channel messages, "peer id: text" for direct messages, "joined
     * id", "left id", "accepted", "refused", "invited by caller: content" and "failure
     * description".
     */
    final List<String> received = new ArrayList<>();
    final RtmClient client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", this);
    RtmChannel channel;
    /**
     * The last invitation received, kept so that a test can accept it through this peer's call
     * manager.
     */
    RemoteInvitation remoteInvitation;
    List<RtmAttribute> attributes;

    Peer(String userId, String channelName) {
        // Login comes first because the channel calls below go through this logged-in client.
        client.login("token", userId, this);
        client.getRtmCallManager().setEventListener(this);
        channel = client.createChannel(channelName, this);
        channel.join(this);
    }

    void send(String text) {
        RtmMessage message = client.createMessage();
        message.setText(text);
        channel.sendMessage(message, this);
    }

    void raiseHand(String tutorId) {
        // Sends the invitation to tutorId. The answer comes back through onLocalInvitationAccepted
        // or onLocalInvitationRefused.
        client.getRtmCallManager().sendLocalInvitation(client.getRtmCallManager().createLocalInvitation(tutorId), this);
    }

    List<RtmAttribute> attributesOf(String userId) {
        client.getUserAttributes(userId, new ResultCallback<List<RtmAttribute>>() {
            @Override
            public void onSuccess(List<RtmAttribute> list) {
                attributes = list;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });
        // Returns whatever the callback stored. This is null if onSuccess has not run by now, and
        // the previous result if the call failed, since onFailure stores nothing.
        return attributes;
    }

    @Override
    public void onSuccess(Void unused) {
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        // Records the failure of any call that used this peer as its callback. Successes leave no
        // trace.
        received.add("failure " + errorInfo.getErrorDescription());
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        received.add("peer " + peerId + ": " + message.getText());
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        received.add(fromMember.getUserId() + ": " + message.getText());
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
        received.add("joined " + member.getUserId());
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        received.add("left " + member.getUserId());
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        received.add("accepted");
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        received.add("refused");
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        remoteInvitation = invitation;
        received.add("invited by " + invitation.getCallerId() + ": " + invitation.getContent());
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation invitation) {
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation invitation) {
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode) {
    }
}
