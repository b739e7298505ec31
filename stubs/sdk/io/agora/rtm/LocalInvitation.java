// Stand-in for the real-time messaging SDK (native only, not served): an invitation as its caller sees it.
package io.agora.rtm;

public class LocalInvitation {
    private final String calleeId;
    private String content;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
