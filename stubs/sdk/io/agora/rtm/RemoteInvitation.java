// Stand-in for the real-time messaging SDK (native only, not served): an invitation as its callee sees it.
package io.agora.rtm;

public class RemoteInvitation {
    final RtmCallManager caller;
    final LocalInvitation localInvitation;
    private final String callerId;

    RemoteInvitation(RtmCallManager caller, String callerId, LocalInvitation localInvitation) {
        this.caller = caller;
        this.callerId = callerId;
        this.localInvitation = localInvitation;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return localInvitation.getContent();
    }
}
