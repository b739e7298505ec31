// Stand-in for the real-time messaging SDK (native only, not served): a client's events.
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
    /**
     * state: 1 disconnected, 2 connecting, 3 connected, 4 reconnecting, 5 aborted; reason: 1 login,
     * 2 login success, 6 logout, 7 banned by server, 8 logged in elsewhere.
     */
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
