/*
 * Runs a real-time chat and raise-hand session on the Agora RTM SDK, held as one process-wide
 * instance reached through getManager. Setup goes through initClient and then loginClient, whose
 * success callback joins the channel, registers the client listener and installs the call
 * listener, in that order. Incoming channel messages pass through ChannelEventListener, which
 * separates plain-text markers from JSON ChatMessage payloads and updates the shared lists
 * chatMessages, chatUsers and raiseHandRequests before posting events on eventBus. Raise-hand
 * requests travel as RTM call invitations from student to tutor, and their endings come back as
 * JSON channel messages. Most methods only start SDK work and report later through eventBus,
 * toasts and Firebase Analytics events.
 */
package app.rtm.chat

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import app.rtm.chat.client.RtmClientWrapper
import app.rtm.chat.events.ChatMessageEvent
import app.rtm.chat.events.ChatSessionEndedEvent
import app.rtm.chat.events.ChatUsersEvent
import app.rtm.chat.events.ConnectionStateEvent
import app.rtm.chat.events.EventBus
import app.rtm.chat.events.InvitationAcceptedEvent
import app.rtm.chat.events.InvitationRefusedEvent
import app.rtm.chat.events.MemberCountEvent
import app.rtm.chat.events.RaiseHandAcceptedEvent
import app.rtm.chat.events.RaiseHandEndedByTutorEvent
import app.rtm.chat.events.RaiseHandRejectedEvent
import app.rtm.chat.events.RemoteInvitationEvent
import app.rtm.chat.events.RtmErrorEvent
import app.rtm.chat.handler.PeerMessageHandler
import app.rtm.chat.model.ChatMessage
import app.rtm.chat.model.ChatUser
import app.rtm.chat.model.RaiseHandRequest
import app.rtm.util.CrashLogger

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.StudentBaseModel

import com.google.firebase.analytics.FirebaseAnalytics

import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmAttribute
import io.agora.rtm.RtmCallEventListener
import io.agora.rtm.RtmCallManager
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.UUID

/**
 * Holds the whole session's state in mutable fields and lists that the SDK callbacks and the
 * listener classes read and change directly, so any method here may see values written by a
 * callback that ran earlier.
 */
class ChatSingleton {
    /**
     * Null until joinChannel creates a channel and again after leaveChannel, so every use goes
     * through a safe call and does nothing while no channel exists.
     */
    var channel: RtmChannel? = null
    var wrapper: RtmClientWrapper? = null
    /**
     * Assigned at the end of joinChannel, so sendRaiseHandInvitation, acceptInvitation,
     * refuseInvitation and setupCallListener do nothing until a channel has been joined.
     */
    var callManager: RtmCallManager? = null

    /**
     * Decides which side of the raise-hand flow this instance plays: the tutor tracks students and
     * accepts invitations, and the student sends invitations and learns the tutor's id.
     */
    var tutor = false
    var userName: String? = null
    var imageUrl: String? = null
    var localInvitation: LocalInvitation? = null
    /**
     * Replaced by the channel's member list size each time fetchMembers succeeds, for example 5
     * after a call that returns five members.
     */
    var memberCount = 1
    /**
     * -1 means no user id has been set yet; initClient stores the real id on the manager instance.
     */
    var userId = -1
    /**
     * Stays -1 until a "%USER_ID%|<id>" channel message is received; sendRaiseHandInvitation
     * refuses to send while it is still -1.
     */
    var remoteTutorId = -1

    val eventBus = EventBus()

    val chatMessages = ArrayList<ChatMessage>()
    val chatUsers = ArrayList<ChatUser>()
    /**
     * Maps a member id to whether RTM user attributes were found for it; a missing key is treated
     * as false by getCachedFlag and checkUserAttribute.
     */
    val knownUsers = HashMap<String, Boolean>()
    val students = ArrayList<StudentBaseModel>()
    val memberIds = ArrayList<String>()

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this instance, and
     * showToast posts to it so toasts run on that thread even when called from SDK callbacks.
     */
    val handler = Handler()
    /**
     * Tutor-side list of students whose raise-hand invitation was accepted; its size caps
     * acceptance at four, and entries leave it when the member leaves or a
     * RAISE_HAND_CONNECTION_CLOSED message arrives.
     */
    val raiseHandRequests = ArrayList<RaiseHandRequest>()

    /**
     * Updated by ClientEventListener from the numeric state the SDK reports; an unlisted state
     * leaves the previous value in place.
     */
    var connectionState = "CONNECTED"

    /**
     * One listener object kept for the instance's lifetime so that removeClientListener removes
     * the same object addClientListener registered.
     */
    val clientListener = ClientEventListener()

    companion object {
        private var instance: ChatSingleton? = null

        // Public setter lets reset drop the instance so that the next getManager call builds a
        // fresh one with empty lists and default fields.
        var current: ChatSingleton?
            get() = instance
            set(value) {
                instance = value
            }

        // Creates the instance lazily on first use and returns the same one until reset sets
        // current to null.
        fun getManager(): ChatSingleton {
            if (current == null) {
                synchronized(ChatSingleton::class) {
                    current = ChatSingleton()
                }
            }

            return current!!
        }
    }

    /**
     * Logs the RTM client out and clears PeerMessageHandler's state, but leaves the channel, the
     * listeners and the singleton in place; reset covers those.
     */
    fun logoutAndCleanup() {
        val rtmClient = wrapper?.client()
        rtmClient?.logout(null)
        PeerMessageHandler.clear()
    }

    /**
     * The client listener is removed before the channel is left, and current is cleared last, so
     * later getManager calls no longer reach this instance or its lists.
     */
    fun reset() {
        localInvitation = null
        removeClientListener()
        leaveChannel()

        current = null
    }

    fun addClientListener() {
        wrapper?.addListener(clientListener)
    }

    fun removeClientListener() {
        wrapper?.removeListener(clientListener)
    }

    /**
     * Student side: sends an RTM call invitation to the tutor whose id arrived earlier through a
     * "%USER_ID%" channel message.
     */
    fun sendRaiseHandInvitation() {
        // Without a tutor id there is no peer to invite, so the attempt is logged as a failure
        // with error code 0, the user sees a toast, and nothing is sent.
        if (remoteTutorId == -1) {
            logAnalyticsFailure(
                channel.toString(),
                userId.toString(),
                "local_invitation",
                remoteTutorId.toString(),
                0,
                "invalid_remote_tutor_id"
            )
            logDebug("Failed to raise hand. INVALID_TUTOR_ID")
            showToast("Unable to send raise hand request!")
            return
        }

        // The invitation is kept in localInvitation so the refused and failure callbacks in
        // setupCallListener can check that they refer to this request; the peer id is the tutor's
        // id as a string, for example "42".
        localInvitation = callManager?.createLocalInvitation(remoteTutorId.toString())
        localInvitation?.setContent("New raise hand request from $userName")

        // Success here only means the SDK sent the invitation; whether the tutor received,
        // accepted or refused it comes later through the RtmCallEventListener callbacks.
        callManager?.sendLocalInvitation(localInvitation, object : ResultCallback<Void?> {
            override fun onSuccess(unused: Void?) {
                logAnalyticsSuccess(
                    channel.toString(),
                    userId.toString(),
                    "local_invitation",
                    localInvitation.toString()
                )
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                logAnalyticsFailure(
                    channel.toString(),
                    userId.toString(),
                    "local_invitation",
                    localInvitation.toString(),
                    errorInfo.errorCode,
                    errorInfo.errorDescription
                )
            }
        })
    }

    /**
     * Registers one call event listener on callManager, so it must run after joinChannel has
     * assigned callManager; loginClient keeps that order.
     */
    fun setupCallListener() {
        callManager?.setEventListener(object : RtmCallEventListener {
            override fun onLocalInvitationReceivedByPeer(localInvitation: LocalInvitation) {
                logAnalyticsSuccess(
                    channel.toString(),
                    userId.toString(),
                    "local_invitation_received",
                    localInvitation.toString()
                )
                // Reached when the tutor's client has received the invitation, which is later than
                // the onSuccess of sendLocalInvitation.
                showToast("Raise Hand request sent successfully to tutor!")
            }

            override fun onLocalInvitationAccepted(
                localInvitation: LocalInvitation,
                response: String
            ) {
                logAnalyticsSuccess(
                    channel.toString(),
                    userId.toString(),
                    "local_invitation_accepted",
                    localInvitation.toString()
                )
                showToast("Raise Hand request accepted by tutor!")
                // Subscribers use RaiseHandAcceptedEvent to start the student's part of the
                // accepted raise hand.
                eventBus.post(RaiseHandAcceptedEvent())
            }

            override fun onLocalInvitationRefused(
                localInvitation: LocalInvitation,
                response: String
            ) {
                // Ignores refusals of any invitation other than the one currently stored,
                // including when localInvitation has been cleared to null by reset.
                if (ChatSingleton.getManager().localInvitation != localInvitation) return
                logAnalyticsSuccess(
                    channel.toString(),
                    userId.toString(),
                    "local_invitation_refused",
                    localInvitation.toString()
                )
                showToast("Raise Hand request rejected by tutor!")
            }

            override fun onLocalInvitationCanceled(localInvitation: LocalInvitation) {
                logAnalyticsSuccess(
                    channel.toString(),
                    userId.toString(),
                    "local_invitation_cancelled",
                    localInvitation.toString()
                )
            }

            override fun onLocalInvitationFailure(
                localInvitation: LocalInvitation,
                errorCode: Int
            ) {
                // Same guard as for refusals: failures of an old or cleared invitation produce no
                // log and no toast.
                if (ChatSingleton.getManager().localInvitation != localInvitation) return
                logAnalyticsFailure(
                    channel.toString(),
                    userId.toString(),
                    "local_invitation_failure",
                    localInvitation.toString(),
                    errorCode,
                    "errorCode reported"
                )
                showToast("Unable to send raise hand request!")
            }

            // Tutor side: the invitation is attached to the matching entry in chatUsers so the UI
            // can accept or refuse it later, and RemoteInvitationEvent tells subscribers a new
            // request is pending.
            override fun onRemoteInvitationReceived(remoteInvitation: RemoteInvitation) {
                logAnalyticsSuccess(
                    channel.toString(), userId.toString(), "remote_invitation_received",
                    remoteInvitation.toString()
                )
                updateStudentInvitation(remoteInvitation.callerId, remoteInvitation)
                eventBus.post(RemoteInvitationEvent(remoteInvitation))
            }

            override fun onRemoteInvitationAccepted(remoteInvitation: RemoteInvitation) {
                logAnalyticsSuccess(
                    channel.toString(), userId.toString(), "remote_invitation_accepted",
                    remoteInvitation.toString()
                )
                showToast("Raise Hand request accepted!")
                // Only the tutor tracks accepted requests; each new entry starts with accepted
                // false, and sendEndRaiseHandMessage sets it to true once the tutor's end message
                // has been sent.
                if (tutor) {
                    raiseHandRequests
                        .add(RaiseHandRequest(remoteInvitation.callerId, false))
                }
            }

            override fun onRemoteInvitationRefused(remoteInvitation: RemoteInvitation) {
                showToast("Raise Hand request rejected!")
                logAnalyticsSuccess(
                    channel.toString(), userId.toString(), "remote_invitation_refused",
                    remoteInvitation.toString()
                )
            }

            override fun onRemoteInvitationCanceled(remoteInvitation: RemoteInvitation) {
                logAnalyticsSuccess(
                    channel.toString(), userId.toString(), "remote_invitation_cancelled",
                    remoteInvitation.toString()
                )
            }

            override fun onRemoteInvitationFailure(
                remoteInvitation: RemoteInvitation,
                errorCode: Int
            ) {
                logAnalyticsFailure(
                    channel.toString(), userId.toString(), "remote_invitation_failure",
                    remoteInvitation.toString(), errorCode, "errorCode reported"
                )
                // A failed invitation is detached from the student's chat user, and the event
                // carries null so subscribers can clear any pending request.
                updateStudentInvitation(remoteInvitation.callerId, null)
                eventBus.post(RemoteInvitationEvent(null))
            }
        })
    }

    /**
     * Sets the invitation on every chat user whose id equals memberId, so duplicate entries all
     * change; a null memberId or invitation clears matches the same way.
     */
    fun updateStudentInvitation(memberId: String?, remoteInvitation: RemoteInvitation?) {
        for (chatUser in chatUsers) {
            if (chatUser.id == memberId) {
                chatUser.remoteInvitation = remoteInvitation
            }
        }
    }

    /**
     * Allows at most four accepted students: with 3 entries in raiseHandRequests this returns
     * true, and with 4 it returns false.
     */
    fun canAcceptStudent(): Boolean {
        logDebug("studentCount: " + raiseHandRequests.size)
        return raiseHandRequests.size < 4
    }

    /**
     * The limit is checked before accepting, but the request itself is added to raiseHandRequests
     * only later, in onRemoteInvitationAccepted.
     */
    fun acceptInvitation(remoteInvitation: RemoteInvitation) {
        if (canAcceptStudent()) {
            callManager?.acceptRemoteInvitation(remoteInvitation, object : ResultCallback<Void?> {
                override fun onSuccess(unused: Void?) {
                    // The invitation stays attached to the chat user after acceptance, and
                    // InvitationAcceptedEvent carries the caller id so subscribers can find the
                    // student.
                    updateStudentInvitation(remoteInvitation.callerId, remoteInvitation)
                    eventBus.post(
                        InvitationAcceptedEvent(
                            remoteInvitation.callerId
                        )
                    )
                }

                // A failed accept is reported as RaiseHandRejectedEvent, the same event a refusal
                // failure or a closed connection produces.
                override fun onFailure(errorInfo: ErrorInfo) {
                    eventBus.post(RaiseHandRejectedEvent(remoteInvitation.callerId))
                }
            })
        } else {
            showToast("You can only accept request of maximum 4 students")
        }
    }

    /**
     * Refusing detaches the invitation from the caller's chat user only after the SDK confirms; a
     * failure still posts RaiseHandRejectedEvent for the caller.
     */
    fun refuseInvitation(remoteInvitation: RemoteInvitation) {
        callManager?.refuseRemoteInvitation(remoteInvitation, object : ResultCallback<Void?> {
            override fun onSuccess(unused: Void?) {
                updateStudentInvitation(remoteInvitation.callerId, null)
                eventBus.post(
                    InvitationRefusedEvent(
                        remoteInvitation.callerId
                    )
                )
            }

            override fun onFailure(failResponse: ErrorInfo) {
                eventBus.post(
                    RaiseHandRejectedEvent(
                        remoteInvitation.callerId
                    )
                )
            }
        })
    }

    /**
     * The tutor broadcasts "%USER_ID%|<id>" to the channel; students read the part after "|" into
     * remoteTutorId, so "%USER_ID%|42" gives 42.
     */
    fun sendUserId(userId: Int) {
        val rtmClient = wrapper?.client()
        val message = rtmClient?.createMessage()
        if (message != null) {
            message.text = "%USER_ID%|$userId"

            channel?.sendMessage(message, object : ResultCallback<Void?> {
                override fun onSuccess(aVoid: Void?) {
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                }
            })
        }
    }

    /**
     * Student side: tells the channel that this student's raise-hand connection closed, as a JSON
     * ChatMessage that ChannelEventListener parses on the tutor's side.
     */
    fun sendConnectionClosed(memberId: Int) {
        val chatMessage = ChatMessage()
        chatMessage.id = UUID.randomUUID().toString()
        chatMessage.memberId = memberId.toString()
        chatMessage.type = "RAISE_HAND_CONNECTION_CLOSED"
        chatMessage.timestamp = System.currentTimeMillis()
        val rtmClient = wrapper?.client()
        val message = rtmClient?.createMessage()
        if (message != null) {
            val gson = Gson()
            message.text = gson.toJson(chatMessage)
            ChatSingleton.getManager().channel?.sendMessage(
                message,
                object : ResultCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        logAnalyticsSuccess(
                            channel.toString(),
                            userId.toString(),
                            "message_end_raise_hand_student",
                            message.text
                        )
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        // Only error codes 1 and 2 produce a toast; every failure is still logged
                        // to analytics.
                        if (errorInfo.errorCode == 2 || errorInfo.errorCode == 1) {
                            showToast("Error occurred!")
                        }
                        logAnalyticsFailure(
                            channel.toString(),
                            userId.toString(),
                            "message_end_raise_hand_student",
                            message.text,
                            errorInfo.errorCode,
                            errorInfo.errorDescription.toString()
                        )
                    }
                })
        }
    }

    /**
     * Sends the plain "%LIVE_SESSION_ENDED%" marker, which receivers turn into
     * ChatSessionEndedEvent before any JSON parsing is tried.
     */
    fun sendSessionEndedMessage() {
        val rtmClient = wrapper?.client()
        val message = rtmClient?.createMessage()
        if (message != null) {
            message.text = "%LIVE_SESSION_ENDED%"
            channel?.sendMessage(
                message,
                object : ResultCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                    }
                })
        }
    }

    /**
     * Tutor side: ends one student's raise hand; only the receiver whose userId equals memberId
     * reacts, and the others discard the message.
     */
    fun sendEndRaiseHandMessage(memberId: String) {
        val chatMessage = ChatMessage()
        chatMessage.id = UUID.randomUUID().toString()
        chatMessage.memberId = memberId
        chatMessage.type = "END_RAISE_HAND_CONNECTION"
        chatMessage.timestamp = System.currentTimeMillis()
        val rtmClient = wrapper?.client()
        val message = rtmClient?.createMessage()
        if (message != null) {
            val gson = Gson()
            message.text = gson.toJson(chatMessage)

            ChatSingleton.getManager().channel?.sendMessage(
                message,
                object : ResultCallback<Void?> {
                    override fun onSuccess(aVoid: Void?) {
                        // Marks the first matching request as accepted so that a later
                        // RAISE_HAND_CONNECTION_CLOSED from that student shows "ended for" instead
                        // of "ended by".
                        for (request in raiseHandRequests) {
                            if (memberId == request.userId) {
                                request.accepted = true
                                break
                            }
                        }

                        logAnalyticsSuccess(
                            channel.toString(),
                            userId.toString(),
                            "message_end_raise_hand_tutor",
                            message.text
                        )
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        if (errorInfo.errorCode == 2 || errorInfo.errorCode == 1) {
                            showToast("Error Occurred!")
                        }
                        logAnalyticsFailure(
                            channel.toString(),
                            userId.toString(),
                            "message_end_raise_hand_tutor",
                            message.text,
                            errorInfo.errorCode,
                            errorInfo.errorDescription.toString()
                        )
                    }
                })
        }
    }

    /**
     * Plays the default notification sound once and vibrates for 500 ms; the completion listener
     * releases each player after it finishes playing.
     */
    fun playAlert() {
        val context: Context = ClassplusApplication.context
        val notification = Settings.System.DEFAULT_NOTIFICATION_URI
        val mediaPlayer =
            MediaPlayer.create(context, notification)
        val vibrator: Vibrator =
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        try {
            mediaPlayer.setOnCompletionListener { it.release() }
            // If the player is already playing, the vibration is cancelled and playback is
            // stopped, prepared again and restarted, so sound and vibration start together.
            if (mediaPlayer.isPlaying) {
                vibrator.cancel()
                mediaPlayer.stop()
                mediaPlayer.prepare()
                mediaPlayer.start()
                vibrate(vibrator)
            } else {
                mediaPlayer.start()
                vibrate(vibrator)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    fun vibrate(vibrator: Vibrator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    500,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            vibrator.vibrate(500)
        }
    }

    /**
     * Created fresh for each channel in joinChannel; its callbacks read and change this instance's
     * lists and fields directly.
     */
    inner class ChannelEventListener : RtmChannelListener {
        override fun onMemberJoined(member: RtmChannelMember) {
            // The member count is refreshed on every join; the tutor also rebroadcasts its own id
            // so the new student can learn remoteTutorId, and adds the member to chatUsers if they
            // appear in students.
            fetchMembers()
            if (tutor) {
                sendUserId(userId)
                Log.d("CHAT_SINGLETON", "onMember joined")
                addStudentChatUser(member.userId)
            }
        }

        override fun onMemberLeft(member: RtmChannelMember) {
            // On the tutor side, a leaving member is removed from chatUsers and all of their
            // raise-hand requests are dropped, which frees places under the four-student limit.
            fetchMembers()
            if (tutor) {
                removeChatUser(member.userId)
                raiseHandRequests.removeAll { member.userId == it.userId }
            }
        }

        override fun onMemberCountUpdated(count: Int) {}
        override fun onAttributesUpdated(list: List<RtmChannelAttribute?>) {}
        /**
         * Messages are checked in a fixed order: the session-ended marker, the "%USER_ID%" marker,
         * name-prefixed plain text, and finally JSON; each marker branch returns before JSON
         * parsing, which would reject those plain strings.
         */
        override fun onMessageReceived(rtmMessage: RtmMessage, rtmChannelMember: RtmChannelMember) {
            val account = rtmChannelMember.userId
            val messageText = rtmMessage.text
            logAnalyticsSuccess(
                channel.toString(),
                userId.toString(),
                "message_get",
                "from: $account, message: $messageText"
            )
            if (!TextUtils.isEmpty(messageText) && messageText == "%LIVE_SESSION_ENDED%") {
                eventBus.post(ChatSessionEndedEvent())
                return
            }
            if (!TextUtils.isEmpty(messageText) && messageText.contains("%USER_ID%")) {
                try {
                    // Only the first tutor id received is kept; later broadcasts are ignored while
                    // remoteTutorId is no longer -1.
                    if (remoteTutorId == -1) {
                        val parts = messageText.split("|")
                        // A message with no "|" makes parts[1] throw; the catch below logs it and
                        // the message is dropped.
                        remoteTutorId = parts[1].toInt()
                    }
                    return
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    return
                }
            }
            // Plain messages of the form "<name>%--%--%<text>" are shown only when the sender's
            // attributes are not known; when the flag is true they are dropped here.
            if (!TextUtils.isEmpty(messageText) && messageText.contains("%--%--%")) {
                Log.i("CHAT_SINGLETON", "onMessageReceived account = $account msg = $messageText")
                // The tutor uses only the cached flag, while a student may also start an attribute
                // fetch for an unknown sender; either way the value is the one cached when the
                // check runs.
                val isUserAttributesKnown =
                    if (tutor) getCachedFlag(account) else checkUserAttribute(account)

                if (!isUserAttributesKnown) {
                    val messageSplit = messageText.split("%--%--%")
                    // The name is the part before the first marker; for "Name%--%--%hi" it is
                    // "Name", and with no usable split the sender's account id is used instead.
                    val chatUserName = if (messageSplit.size > 1) messageSplit[0] else account
                    val actualMessageText: String? = try {
                        // The marker is 7 characters long, so the text starts 7 characters after
                        // it: "Name%--%--%hi" gives "hi".
                        messageText.substring(
                            messageText.indexOf("%--%--%") + 7, messageText.length
                        )
                    } catch (e: Exception) {
                        ""
                    }

                    // Builds a placeholder user from the message alone, with an empty image url
                    // and isTutor copied from this device's role rather than from the sender.
                    val chatUser = ChatUser()
                    chatUser.id = account
                    chatUser.name = chatUserName
                    chatUser.imageUrl = ""
                    chatUser.platform = "mobile"
                    chatUser.isTutor = tutor

                    val message = ChatMessage()
                    message.id = UUID.randomUUID().toString()
                    message.type = "MESSAGE"
                    message.text = actualMessageText
                    message.timestamp = System.currentTimeMillis()
                    message.user = chatUser
                    chatMessages.add(message)
                    eventBus.post(ChatMessageEvent(message))
                }
                return
            }
            // Computed before parsing because ordinary chat messages below are added only for
            // senders whose attributes are known; the two control types are handled regardless.
            val isUserAttributesKnown =
                if (tutor) getCachedFlag(account) else checkUserAttribute(account)

            try {
                val gson = GsonBuilder().create()
                val chatMessage = gson.fromJson(rtmMessage.text, ChatMessage::class.java)
                if (chatMessage != null && chatMessage.type != null) {
                    // Only the student named in memberId reacts; for everyone else the message is
                    // dropped without being added to the chat.
                    if (chatMessage.type.equals("END_RAISE_HAND_CONNECTION", ignoreCase = true)) {
                        if (chatMessage.memberId == userId.toString()) {
                            showToast("Raise hand request ended by tutor!")
                            eventBus.post(RaiseHandEndedByTutorEvent(chatMessage.memberId))
                        }
                        return
                    } else if (chatMessage.type.equals("RAISE_HAND_CONNECTION_CLOSED", true)) {
                        // On the tutor side, the toast text depends on the request's accepted
                        // flag: "ended for" when the tutor had already ended it, "ended by" when
                        // the student closed it first.
                        if (tutor) {
                            Log.d("CHAT_SINGLETON", "chat id : " + account)
                            // The sender's account is matched against the student list by
                            // comparing ids as strings; an unknown sender gets the generic toast.
                            val student = students
                                .firstOrNull { it.id.toString().contentEquals(account) }

                            if (student != null) {
                                val request = raiseHandRequests
                                    .find {
                                        account == it.userId
                                    }

                                if (request != null) {
                                    if (request.accepted) {
                                        showToast("Raise hand ended for ${student.name}")
                                    } else {
                                        showToast("Raise hand ended by ${student.name}")
                                    }
                                }
                            } else {
                                showToast("Raise hand ended by student")
                            }
                            // All requests from this sender are removed, so the four-student limit
                            // counts only requests that are still active.
                            raiseHandRequests.removeAll { account == it.userId }
                        }
                        // On both sides, any stored invitation for memberId is cleared and
                        // RaiseHandRejectedEvent tells subscribers the raise hand is over.
                        updateStudentInvitation(chatMessage.memberId, null)
                        eventBus.post(RaiseHandRejectedEvent(chatMessage.memberId))
                        return
                    }
                }
                // Any other JSON message, including one with a null type, is added to chatMessages
                // and posted only when the sender's attribute flag is true.
                if (!isUserAttributesKnown) return
                chatMessages.add(chatMessage)
                eventBus.post(ChatMessageEvent(chatMessage))
            } catch (e: java.lang.Exception) {
                // Parse errors and any other exception in the JSON path are sent to CrashLogger,
                // and the message is dropped.
                CrashLogger.log(e)
            }
        }
    }

    /**
     * Reads only the knownUsers cache and never starts a fetch; an absent member counts as false.
     */
    fun getCachedFlag(memberId: String): Boolean {
        return if (knownUsers.containsKey(memberId)) {
            Log.d("CHAT_SINGLETON", "yes found")
            knownUsers[memberId]!!
        } else
            false
    }

    inner class ClientEventListener : RtmClientListener {
        /**
         * Every state change is logged to analytics; states 1 to 5 are mapped to the names below
         * and stored in connectionState before the event is posted.
         */
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            logAnalyticsSuccess(
                channel.toString(),
                userId.toString(),
                "connection_changed",
                "state: $state and reason: $reason"
            )

            logDebug("state: $state")
            when (state) {
                1 -> {
                    connectionState = "DISCONNECTED"
                    eventBus.post(ConnectionStateEvent("DISCONNECTED"))
                }

                2 -> {
                    connectionState = "CONNECTING"
                    eventBus.post(ConnectionStateEvent("CONNECTING"))
                }

                3 -> {
                    connectionState = "CONNECTED"
                    eventBus.post(ConnectionStateEvent("CONNECTED"))
                }

                4 -> {
                    connectionState = "RECONNECTING"
                    eventBus.post(ConnectionStateEvent("RECONNECTING"))
                }
                5 -> {
                    connectionState = "ABORTED"
                    eventBus.post(ConnectionStateEvent("ABORTED"))
                }
            }

            // Reason 7 additionally posts an RtmErrorEvent whose text carries both numbers, for
            // example "RTM (1, 7)".
            if (reason == 7) {
                eventBus.post(RtmErrorEvent("RTM ($state, $reason)"))
            }
        }

        override fun onMessageReceived(rtmMessage: RtmMessage, peerId: String) {
            // Point-to-point messages bypass the channel logic and go to PeerMessageHandler with
            // the sender's id.
            PeerMessageHandler.handle(peerId, rtmMessage.text)
        }

        override fun onTokenExpired() {
            try {
                eventBus.post(RtmErrorEvent("RTM_TOKNEXP"))
            } catch (ex: java.lang.Exception) {
                CrashLogger.log(ex)
            }
        }

        override fun onPeersOnlineStatusChanged(map: Map<String, Int>) {}
    }

    // Uses the cached flag if present, otherwise requests the member's attributes
    fun checkUserAttribute(memberId: String): Boolean {
        if (knownUsers.containsKey(memberId)) {
            return knownUsers[memberId]!!
        }
        return fetchUserAttributes(memberId, object : BooleanResolver {
            override fun resolve(value: Boolean): Boolean {
                return value
            }
        })
    }


    /**
     * Leaves, then releases, then nulls the channel, so later sends and member fetches through
     * channel?. do nothing.
     */
    fun leaveChannel() {
        if (channel != null) {
            channel!!.leave(null)
            channel!!.release()
            channel = null
        }
    }

    /**
     * isSameTokenPresent true skips setting attributes, fetching members and the join analytics
     * event after a successful join; only the channel and callManager are set up.
     */
    fun joinChannel(channelName: String, isSameTokenPresent: Boolean) {
        // Each join creates a new ChannelEventListener bound to this instance; if the client is
        // missing or returns no channel, nothing else is done, including the callManager
        // assignment.
        channel = wrapper?.client()?.createChannel(channelName, ChannelEventListener())
        if (channel == null) {
            return
        }
        Log.e("Channel: ", channel.toString())
        channel!!.join(object : ResultCallback<Void?> {
            override fun onSuccess(unused: Void?) {
                Log.i("CHAT_SINGLETON", "Join channel success")
                if (!isSameTokenPresent) {
                    setLocalAttributes(
                        userName, imageUrl
                    )
                    // The tutor fetches members and records their ids in memberIds, then adds
                    // itself to chatUsers; a student only refreshes the member count.
                    if (tutor) {
                        fetchMembers(true)
                        addChatUser(
                            userName, imageUrl
                        )
                    } else fetchMembers()
                    logAnalyticsSuccess(
                        channel.toString(),
                        userId.toString(),
                        "channel_join",
                        "Join"
                    )
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                logAnalyticsFailure(
                    channel.toString(),
                    userId.toString(),
                    "channel_join",
                    "Join",
                    errorInfo.errorCode,
                    errorInfo.errorDescription
                )
                Log.e("CHAT_SINGLETON", "Join channel failed")
            }
        })
        // Runs right after join is requested, not in its callback, so callManager is ready when
        // loginClient calls setupCallListener in the same success handler.
        callManager = wrapper?.client()?.rtmCallManager
    }

    /**
     * Builds the client wrapper with the app id and stores it, along with the user id, on the
     * manager instance; both are needed before loginClient, which reads wrapper.
     */
    fun initClient(appId: String, userId: Int, context: Context) {
        wrapper = RtmClientWrapper(context)
        wrapper!!.setAppId(appId)
        if (wrapper != null) {
            ChatSingleton.getManager().wrapper = wrapper
            ChatSingleton.getManager().userId = userId
        }
    }

    fun loginClient(
        rtmToken: String, userId: Int, channelName: String, isSameTokenPresent: Boolean
    ) {
        val rtmClient = wrapper?.client()

        // The RTM account id is the numeric user id as a string, for example 42 logs in as "42".
        rtmClient?.login(rtmToken, userId.toString(), object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                Log.i("AGORA_BASE_ACTIVITY", "login success")

                val manager = ChatSingleton.getManager()
                // Order matters: joinChannel assigns callManager, which setupCallListener needs,
                // and the client listener is added before connection state changes are reported.
                manager.joinChannel(channelName, isSameTokenPresent)
                manager.addClientListener()
                manager.setupCallListener()

                manager.logAnalyticsSuccess(
                    channelName,
                    userId.toString(),
                    "channel_login",
                    "login token: ***"
                )
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.i("AGORA_BASE_ACTIVITY", "login failed: " + errorInfo.errorCode)
                ChatSingleton.getManager().logAnalyticsFailure(
                    channelName,
                    userId.toString(),
                    "channel_login",
                    "login token: ***",
                    errorInfo.errorCode,
                    errorInfo.errorDescription
                )

                println(errorInfo)
            }
        })
    }

    /**
     * Callback that fetchUserAttributes calls with true or false once attributes arrive; its
     * return value is not used by the caller.
     */
    interface BooleanResolver {

        fun resolve(value: Boolean): Boolean
    }

    /**
     * With addMemberIds true, each member id is appended to memberIds as returned; the list is not
     * cleared first, so every such call adds the ids again.
     */
    fun fetchMembers(addMemberIds: Boolean = false) {
        ChatSingleton.getManager().channel?.getMembers(object :
            ResultCallback<MutableList<RtmChannelMember>> {
            override fun onSuccess(responseInfo: MutableList<RtmChannelMember>) {
                if (addMemberIds) {
                    for (member in responseInfo) {
                        Log.d("CHAT_SINGLETON", "puid found : ${member.userId}")
                        memberIds.add(member.userId)
                    }
                }
                // The count and MemberCountEvent are updated on every successful fetch, whether or
                // not ids were recorded.
                memberCount = responseInfo.size
                eventBus.post(MemberCountEvent(memberCount))
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e(
                    "CHAT_SINGLETON",
                    "failed to get channel members, err: " + errorInfo.errorCode
                )
            }
        })
    }

    /**
     * Starts an asynchronous attribute request and immediately returns the cached flag for
     * memberId, or false if none; the callback fills knownUsers for later checks.
     */
    fun fetchUserAttributes(memberId: String, resolver: BooleanResolver?): Boolean {
        wrapper?.client()
            ?.getUserAttributes(memberId, object : ResultCallback<MutableList<RtmAttribute>> {
                override fun onSuccess(rtmAttributes: MutableList<RtmAttribute>) {
                    Log.d("CHAT_SINGLETON", "attributes : $rtmAttributes")
                    logAnalyticsSuccess(
                        channel.toString(),
                        userId.toString(),
                        "attributes_get",
                        "id: $memberId, attributes: $rtmAttributes"
                    )
                    // Defaults used when an attribute is missing: the name falls back to the
                    // member id and the image to "NOT_AVAILABLE".
                    val chatUser = ChatUser()
                    chatUser.id = memberId
                    chatUser.name = memberId
                    chatUser.imageUrl = "NOT_AVAILABLE"
                    chatUser.platform = "mobile"
                    chatUser.isTutor = false
                    if (!rtmAttributes.isEmpty()) {
                        for (attr in rtmAttributes) {
                            val key = attr.key
                            if (key == "id") {
                                chatUser.id = attr.value
                            } else if (key == "name") {
                                chatUser.name = attr.value
                            } else if (key == "imageUrl") {
                                chatUser.imageUrl = attr.value
                            } else if (key == "platform") {
                                chatUser.platform = attr.value
                            } else if (key == "isTutor") {
                                chatUser.isTutor = attr.value == "true"
                            }
                            // The flag is set inside the loop under chatUser.id, which after an
                            // "id" attribute is that attribute's value, so the key can differ from
                            // memberId; the resolver is called once per attribute.
                            knownUsers[chatUser.id] = true
                            resolver?.resolve(true)
                        }
                    } else {
                        // An empty attribute list marks the member as known-absent with false, so
                        // later checks return false without another fetch.
                        knownUsers[chatUser.id] = false
                        resolver?.resolve(false)
                    }
                }

                // On failure knownUsers is not changed, so the next checkUserAttribute for this
                // member fetches again.
                override fun onFailure(errorInfo: ErrorInfo) {
                    logAnalyticsFailure(
                        channel.toString(), userId.toString(),
                        "attributes_get", "id: $memberId, attributes: empty", errorInfo.errorCode,
                        errorInfo.errorDescription
                    )
                }
            })
        return knownUsers[memberId] ?: false
    }

    /**
     * Publishes this user's id, name, image, platform and role as RTM attributes, which other
     * clients read through fetchUserAttributes to build a ChatUser.
     */
    fun setLocalAttributes(userName: String?, imageUrl: String?) {
        val attributes = ArrayList<RtmAttribute>()
        // Check if image url parameter is null or its an empty value then its get a default image
        val image = if (imageUrl == null) {
            "NOT_AVAILABLE"
        } else {
            if (imageUrl == "") "NOT_AVAILABLE" else imageUrl
        }
        // The normalised image replaces the field, so imageUrl never stays null or empty after
        // this runs.
        this.imageUrl = image

        // An empty or null name falls back to the numeric id, for example userId 42 publishes name
        // "42".
        val defaultName = userId.toString()
        val finalName = if (userName == null) defaultName else {
            if (userName == "") defaultName else userName
        }
        attributes.add(RtmAttribute("id", userId.toString()))
        attributes.add(RtmAttribute("name", finalName))
        attributes.add(RtmAttribute("imageUrl", image))
        attributes.add(RtmAttribute("platform", "mobile"))
        // Stored as the string "true" or "false", which fetchUserAttributes compares against
        // "true".
        attributes.add(RtmAttribute("isTutor", tutor.toString()))
        Log.d("CHAT_SINGLETON", "rtmAttributes set : $attributes")
        wrapper?.client()?.setLocalUserAttributes(attributes, object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                logAnalyticsSuccess(channel.toString(), userId.toString(), "attributes_set",
                    attributes.toString())
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                logAnalyticsFailure(
                    channel.toString(), userId.toString(),
                    "attributes_set", attributes.toString(), errorInfo.errorCode,
                    errorInfo.errorDescription
                )
            }
        })
    }

    /**
     * Adds this user to chatUsers without checking for an existing entry and without posting
     * ChatUsersEvent.
     */
    fun addChatUser(userName: String?, imageUrl: String?) {
        val chatUser = ChatUser()
        chatUser.id = userId.toString()
        chatUser.name = userName
        chatUser.imageUrl = imageUrl
        chatUser.platform = "mobile"
        chatUser.isTutor = tutor
        chatUsers.add(chatUser)
    }

    /**
     * Removes at most the first chat user whose id matches, and the break right after the removal
     * avoids iterating a list changed during the loop.
     */
    fun removeChatUser(memberId: String) {
        for (chatUser in chatUsers) {
            if (chatUser.id.contentEquals(memberId)) {
                val chatMessage = ChatMessage()
                chatMessage.type = "USER_LEFT"
                chatMessage.user = chatUser
                chatUsers.remove(chatUser)
                break
            }
        }
        // ChatUsersEvent is posted even when no user matched, carrying the shared list itself
        // rather than a copy.
        eventBus.post(ChatUsersEvent(chatUsers))
    }

    /**
     * Only members present in students are added, with their name and image, or "NOT_AVAILABLE"
     * for a null image; the loop stops at the first match.
     */
    fun addStudentChatUser(memberId: String) {
        for (student in students) {
            val studentId = student.id.toString()
            if (studentId.contentEquals(memberId)) {
                val chatUser = ChatUser()
                chatUser.id = memberId
                chatUser.name = student.name
                chatUser.imageUrl = student.imageUrl ?: "NOT_AVAILABLE"
                chatUser.platform = "mobile"
                chatUser.isTutor = false
                if (tutor) {
                    chatUsers.add(chatUser)
                    val chatMessage = ChatMessage()
                    chatMessage.type = "USER_JOINED"
                    chatMessage.user = chatUser
                    eventBus.post(ChatUsersEvent(chatUsers))
                }
                break
            }
        }
    }

    fun logDebug(message: String) {
        Log.d("CHAT_SINGLETON", message)
    }

    fun logStatus(message: String) {

    }

    /**
     * Safe to call from any SDK callback thread, because the toast is created on the handler's
     * thread using the application context.
     */
    fun showToast(message: String) {
        handler.post(object : Runnable {
            override fun run() {
                Toast.makeText(
                    ClassplusApplication.context,
                    message, Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }

    /**
     * Logs a Firebase Analytics event named "rtm_" plus type, for example "rtm_channel_join", with
     * the content, channel name and user id as string parameters and status "Success".
     */
    fun logAnalyticsSuccess(
        channelName: String, userId: String,
        type: String, content: String
    ) {
        val firebaseAnalytics: FirebaseAnalytics =
            FirebaseAnalytics.getInstance(ClassplusApplication.context)

        val bundle: Bundle = Bundle()
        bundle.putString("content", content)
        bundle.putString("status", "Success")
        bundle.putString("channel_name", channelName)
        bundle.putString("user_id", userId)

        firebaseAnalytics.logEvent("rtm_$type", bundle)
    }

    /**
     * Same event naming as logAnalyticsSuccess with status "Failure", plus error_code as an int
     * and error_desc as a string parameter.
     */
    fun logAnalyticsFailure(
        channelName: String, userId: String, type: String, content: String,
        errorCode: Int, errorDesc: String
    ) {
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(
            ClassplusApplication.context
        )

        val bundle: Bundle = Bundle()
        bundle.putString("content", content)
        bundle.putString("status", "Failure")
        bundle.putInt("error_code", errorCode)
        bundle.putString("error_desc", errorDesc)
        bundle.putString("channel_name", channelName)
        bundle.putString("user_id", userId)

        firebaseAnalytics.logEvent("rtm_$type", bundle)
    }


}
