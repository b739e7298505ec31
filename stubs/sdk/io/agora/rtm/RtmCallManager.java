// Stand-in for the real-time messaging SDK (native only, not served): sends invitations between logged-in users of the
// in-process messaging service and tells both sides of each answer.
package io.agora.rtm;

public class RtmCallManager {
    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /**
     * A callee that is not logged in fails the invitation (error 1, peer offline).
     */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        callback.onSuccess(null);
        RtmClient callee = RtmClient.LOGGED_IN.get(invitation.getCalleeId());
        if (callee == null) {
            listener.onLocalInvitationFailure(invitation, 1);
            return;
        }
        callee.getRtmCallManager().listener.onRemoteInvitationReceived(new RemoteInvitation(this, client.userId, invitation));
        listener.onLocalInvitationReceivedByPeer(invitation);
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        listener.onRemoteInvitationAccepted(invitation);
        invitation.caller.listener.onLocalInvitationAccepted(invitation.localInvitation, "");
        callback.onSuccess(null);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        listener.onRemoteInvitationRefused(invitation);
        invitation.caller.listener.onLocalInvitationRefused(invitation.localInvitation, "");
        callback.onSuccess(null);
    }
}
