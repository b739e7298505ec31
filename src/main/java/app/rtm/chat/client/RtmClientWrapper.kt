package app.rtm.chat.client

import android.content.Context

import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage

/**
 * Owns the messaging client; its one listener hands every callback on to each listener added.
 */
class RtmClientWrapper(private val context: Context) {
    private var rtmClient: RtmClient? = null
    private val listeners = ArrayList<RtmClientListener>()

    fun setAppId(appId: String) {
        rtmClient = RtmClient.createInstance(context, appId, object : RtmClientListener {
            override fun onConnectionStateChanged(state: Int, reason: Int) {
                listeners.toList().forEach { it.onConnectionStateChanged(state, reason) }
            }

            override fun onMessageReceived(rtmMessage: RtmMessage, peerId: String) {
                listeners.toList().forEach { it.onMessageReceived(rtmMessage, peerId) }
            }

            override fun onTokenExpired() {
                listeners.toList().forEach { it.onTokenExpired() }
            }

            override fun onPeersOnlineStatusChanged(map: Map<String, Int>) {
                listeners.toList().forEach { it.onPeersOnlineStatusChanged(map) }
            }
        })
    }

    fun client(): RtmClient? = rtmClient

    fun addListener(listener: RtmClientListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: RtmClientListener) {
        listeners.remove(listener)
    }
}
