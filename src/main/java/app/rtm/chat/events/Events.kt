package app.rtm.chat.events

import app.rtm.chat.model.ChatMessage
import app.rtm.chat.model.ChatUser

import io.agora.rtm.RemoteInvitation

class ChatMessageEvent(val message: ChatMessage)

class ChatSessionEndedEvent

class ChatUsersEvent(val users: List<ChatUser>)

/** state: CONNECTED, CONNECTING, RECONNECTING, DISCONNECTED or ABORTED. */
class ConnectionStateEvent(val state: String)

class InvitationAcceptedEvent(val userId: String)

class InvitationRefusedEvent(val userId: String)

class MemberCountEvent(val count: Int)

class RaiseHandAcceptedEvent

class RaiseHandEndedByTutorEvent(val memberId: String?)

class RaiseHandRejectedEvent(val memberId: String?)

/** invitation is null when the invitation failed. */
class RemoteInvitationEvent(val invitation: RemoteInvitation?)

class RtmErrorEvent(val message: String)
