package app.rtm.chat.handler

/**
 * Keeps the messages each peer sent, by peer id, in arrival order.
 */
object PeerMessageHandler {
    private val messages = HashMap<String, MutableList<String>>()

    fun handle(peerId: String, text: String) {
        messages.getOrPut(peerId) { ArrayList() }.add(text)
    }

    fun messagesFrom(peerId: String): List<String> = messages[peerId] ?: emptyList()

    fun clear() {
        messages.clear()
    }
}
