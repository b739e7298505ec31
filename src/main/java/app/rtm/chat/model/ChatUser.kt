package app.rtm.chat.model

import io.agora.rtm.RemoteInvitation

class ChatUser {
    var id: String = ""
    var name: String? = null
    var imageUrl: String? = null
    var platform: String? = null
    var isTutor: Boolean = false

    /** The user's pending raise hand invitation; not sent. */
    @Transient
    var remoteInvitation: RemoteInvitation? = null
}
