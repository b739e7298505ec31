package app.rtm.chat.model

/**
 * A chat message as channel members send it in JSON.
 */
class ChatMessage {
    var id: String? = null
    var memberId: String? = null
    var type: String? = null
    var text: String? = null
    var timestamp: Long = 0
    var user: ChatUser? = null
}
