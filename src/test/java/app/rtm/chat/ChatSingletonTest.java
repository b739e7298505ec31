/*
 * Tests the chat singleton against Peer clients created directly on the RTM client. Each test
 * clears the singleton, records every event posted on its bus, and joins a channel as tutor or
 * student. It then drives the channel from peers and checks the chat's state, the posted events,
 * the toasts and what the peers received. Each test uses its own channel name, and logout runs
 * after every test.
 */
package app.rtm.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import app.rtm.chat.events.ChatMessageEvent;
import app.rtm.chat.events.ChatSessionEndedEvent;
import app.rtm.chat.events.ChatUsersEvent;
import app.rtm.chat.events.ConnectionStateEvent;
import app.rtm.chat.events.InvitationAcceptedEvent;
import app.rtm.chat.events.InvitationRefusedEvent;
import app.rtm.chat.events.MemberCountEvent;
import app.rtm.chat.events.RaiseHandAcceptedEvent;
import app.rtm.chat.events.RaiseHandEndedByTutorEvent;
import app.rtm.chat.events.RaiseHandRejectedEvent;
import app.rtm.chat.events.RemoteInvitationEvent;
import app.rtm.chat.events.RtmErrorEvent;
import app.rtm.chat.handler.PeerMessageHandler;
import app.rtm.chat.model.ChatMessage;
import app.rtm.chat.model.ChatUser;

import co.classplus.app.data.model.base.StudentBaseModel;

import com.google.gson.Gson;

import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatSingletonTest {
    /**
     * Every object posted on the chat's event bus, in posting order. posted() filters this list by
     * type.
     */
    private final List<Object> events = new ArrayList<>();
    private ChatSingleton chat;

    @Before
    public void newManager() {
        // Clearing the current instance makes getManager() build a fresh manager rather than
        // return one left by an earlier test.
        ChatSingleton.Companion.setCurrent(null);
        chat = ChatSingleton.Companion.getManager();
        // The subscription is made before join, so events posted during login, such as the first
        // member count, are captured.
        chat.getEventBus().events().subscribe(events::add);
    }

    @After
    public void logOut() {
        chat.logoutAndCleanup();
    }

    /**
     * Joins the channel as the overview screen does, with the batch's students 11 to 15.
     */
    private void join(boolean tutor, int userId, String channelName) {
        chat.setTutor(tutor);
        chat.setUserName(tutor ? "Priya Rao" : "Asha Verma");
        for (int id = 11; id <= 15; id++) {
            chat.getStudents().add(new StudentBaseModel(id, id == 11 ? "Asha Verma" : "Student " + id, null));
        }
        chat.initClient("app", userId, RuntimeEnvironment.getApplication());
        chat.loginClient("token", userId, channelName, false);
    }

    private <T> List<T> posted(Class<T> type) {
        // Filtering keeps posting order, so get(0) is the first event of that type.
        return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private String latestToast() {
        // Idles the main looper first, so that toasts posted to it are shown before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private ChatUser chatUser(String id) {
        // Returns null when no chat user has the id, which the tests use to check that a user was
        // removed.
        return chat.getChatUsers().stream().filter(user -> user.getId().equals(id)).findFirst().orElse(null);
    }

    private static String chatMessage(String type, String memberId, String text) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setMemberId(memberId);
        message.setText(text);
        // Gson leaves null fields out by default, so a null text produces no text key in the JSON.
        return new Gson().toJson(message);
    }

    @Test
    public void tutorLogsInAndJoins() {
        join(true, 5, "c-join");
        Peer peer = new Peer("11", "c-other");
        // The tutor's login publishes these attributes, and a peer in another channel can still
        // read them by user id.
        assertEquals("[id=5, name=Priya Rao, imageUrl=NOT_AVAILABLE, platform=mobile, isTutor=true]", peer.attributesOf("5").toString());
        // The peer is in a different channel, so the tutor is the only member and the first member
        // count is 1.
        assertEquals(Arrays.asList("5"), chat.getMemberIds());
        assertEquals("Priya Rao", chatUser("5").getName());
        assertTrue(chatUser("5").isTutor());
        assertEquals(1, posted(MemberCountEvent.class).get(0).getCount());
    }

    @Test
    public void studentReceivesChannelMessages() {
        join(false, 11, "c-student");
        Peer tutor = new Peer("5", "c-student");
        // The tutor peer sets its name attribute before sending. The next message alone is enough
        // to set the remote tutor id to 5.
        tutor.client.setLocalUserAttributes(Arrays.asList(new RtmAttribute("name", "Priya Rao")), tutor);
        tutor.send("%USER_ID%|5");
        assertEquals(5, chat.getRemoteTutorId());

        tutor.send(chatMessage("MESSAGE", "5", "Open page 12"));
        assertEquals("Open page 12", chat.getChatMessages().get(0).getText());
        assertEquals("Open page 12", posted(ChatMessageEvent.class).get(0).getMessage().getText());
        // A message from peer 12, which set no attributes, is not stored: the message count stays
        // at 1.
        new Peer("12", "c-student").send(chatMessage("MESSAGE", "12", "Sent without attributes"));
        assertEquals(1, chat.getChatMessages().size());

        tutor.send("%LIVE_SESSION_ENDED%");
        assertEquals(1, posted(ChatSessionEndedEvent.class).size());
    }

    @Test
    public void tutorReceivesNamedMessageAndSendsItsOwn() {
        join(true, 5, "c-tutor");
        Peer student = new Peer("11", "c-tutor");
        // The student peer joined after the tutor and still receives the tutor's user id message.
        assertTrue(student.received.contains("5: %USER_ID%|5"));

        // The stored name is the text before the separator, "Asha", and the id is the sending
        // member's, 11, not the full name in the students list.
        student.send("Asha%--%--%Can you repeat that?");
        ChatMessage message = chat.getChatMessages().get(0);
        assertEquals("Can you repeat that?", message.getText());
        assertEquals("Asha", message.getUser().getName());
        assertEquals("11", message.getUser().getId());

        chat.sendSessionEndedMessage();
        assertTrue(student.received.contains("5: %LIVE_SESSION_ENDED%"));
    }

    @Test
    public void studentRaisesHand() {
        join(false, 11, "c-hand");
        Peer tutor = new Peer("5", "c-hand");
        tutor.send("%USER_ID%|5");
        // The invitation goes to the tutor id learned just above. Its content carries the
        // student's user name.
        chat.sendRaiseHandInvitation();
        assertTrue(tutor.received.contains("invited by 11: New raise hand request from Asha Verma"));
        assertEquals("Raise Hand request sent successfully to tutor!", latestToast());

        // The tutor answers through its own call manager, and that answer alone produces the
        // accepted event and toast on the student's side.
        tutor.client.getRtmCallManager().acceptRemoteInvitation(tutor.remoteInvitation, tutor);
        assertEquals(1, posted(RaiseHandAcceptedEvent.class).size());
        assertEquals("Raise Hand request accepted by tutor!", latestToast());
    }

    @Test
    public void tutorAcceptsAtMostFourRaisedHandsAndRefuses() {
        join(true, 5, "c-answer");
        List<Peer> students = new ArrayList<>();
        for (int id = 11; id <= 15; id++) {
            Peer student = new Peer(String.valueOf(id), "c-answer");
            student.raiseHand("5");
            students.add(student);
        }
        List<RemoteInvitationEvent> invitations = posted(RemoteInvitationEvent.class);
        assertEquals(5, invitations.size());
        // Each incoming invitation is kept on the chat user of its caller.
        assertSame(invitations.get(0).getInvitation(), chatUser("11").getRemoteInvitation());

        for (int i = 0; i < 4; i++) {
            chat.acceptInvitation(invitations.get(i).getInvitation());
            assertTrue(students.get(i).received.contains("accepted"));
        }
        assertEquals(4, posted(InvitationAcceptedEvent.class).size());

        RemoteInvitation fifth = invitations.get(4).getInvitation();
        // A fifth accept is stopped with a toast: no event is posted and the peer gets no answer.
        // The invitation stays pending, so it can still be refused.
        chat.acceptInvitation(fifth);
        assertEquals("You can only accept request of maximum 4 students", latestToast());
        assertEquals(4, posted(InvitationAcceptedEvent.class).size());
        assertFalse(students.get(4).received.contains("accepted"));

        chat.refuseInvitation(fifth);
        assertEquals("15", posted(InvitationRefusedEvent.class).get(0).getUserId());
        assertTrue(students.get(4).received.contains("refused"));
        // Refusing clears the invitation stored on that chat user.
        assertNull(chatUser("15").getRemoteInvitation());
    }

    @Test
    public void tutorEndsRaiseHandAndStudentClosesIt() {
        join(true, 5, "c-end");
        Peer student = new Peer("11", "c-end");
        student.raiseHand("5");
        chat.acceptInvitation(posted(RemoteInvitationEvent.class).get(0).getInvitation());

        chat.sendEndRaiseHandMessage("11");
        // The end message is sent on the channel as JSON with its type. The request stays accepted
        // until the student confirms the close.
        assertTrue(student.received.stream().anyMatch(text -> text.startsWith("5: ") && text.contains("\"type\":\"END_RAISE_HAND_CONNECTION\"")));
        assertTrue(chat.getRaiseHandRequests().get(0).getAccepted());

        // Only the student's close message removes the request, clears the invitation and posts a
        // rejected event for member 11.
        student.send(chatMessage("RAISE_HAND_CONNECTION_CLOSED", "11", null));
        assertEquals("Raise hand ended for Asha Verma", latestToast());
        assertEquals("11", posted(RaiseHandRejectedEvent.class).get(0).getMemberId());
        assertNull(chatUser("11").getRemoteInvitation());
        assertTrue(chat.getRaiseHandRequests().isEmpty());
    }

    @Test
    public void studentHearsRaiseHandEndedAndClosesIt() {
        join(false, 11, "c-ended");
        Peer tutor = new Peer("5", "c-ended");
        tutor.send(chatMessage("END_RAISE_HAND_CONNECTION", "11", null));
        assertEquals("11", posted(RaiseHandEndedByTutorEvent.class).get(0).getMemberId());
        assertEquals("Raise hand request ended by tutor!", latestToast());

        // Sends the close as JSON on the channel, seen by the tutor peer as coming from member 11.
        chat.sendConnectionClosed(11);
        assertTrue(tutor.received.stream().anyMatch(text -> text.startsWith("11: ") && text.contains("\"type\":\"RAISE_HAND_CONNECTION_CLOSED\"")));
    }

    @Test
    public void membersJoinAndLeaveTutorsChannel() {
        join(true, 5, "c-members");
        Peer student = new Peer("11", "c-members");
        // The joining member's name comes from the students list: id 11 maps to "Asha Verma".
        assertEquals("Asha Verma", chatUser("11").getName());
        assertEquals(1, posted(ChatUsersEvent.class).size());
        // Member count events in order: index 0 is 1 at login, index 1 is 2 after this join, and
        // index 2 is 1 after the leave below.
        assertEquals(2, posted(MemberCountEvent.class).get(1).getCount());

        // Leaves with no callback.
        student.channel.leave(null);
        assertNull(chatUser("11"));
        assertEquals(2, posted(ChatUsersEvent.class).size());
        assertEquals(1, posted(MemberCountEvent.class).get(2).getCount());
    }

    @Test
    public void connectionStatesTokenExpiryAndPeerMessages() {
        join(false, 11, "c-conn");
        Peer other = new Peer("12", "c-conn-other");
        RtmMessage message = other.client.createMessage();
        message.setText("See you after class");
        other.client.sendMessageToPeer("11", message, other);
        // A direct peer message is kept by PeerMessageHandler, grouped by sender id.
        assertEquals(Arrays.asList("See you after class"), PeerMessageHandler.INSTANCE.messagesFrom("12"));

        // Calls the chat's listener directly to simulate an expired token.
        chat.getClientListener().onTokenExpired();
        assertEquals("RTM_TOKNEXP", posted(RtmErrorEvent.class).get(0).getMessage());

        // A second client logged in with the same user id 11 moves the chat's connection state to
        // ABORTED.
        new Peer("11", "c-conn-again");
        assertEquals("ABORTED", chat.getConnectionState());
        assertEquals("ABORTED", posted(ConnectionStateEvent.class).get(0).getState());
    }

    @Test
    public void alertLogoutAndReset() {
        join(false, 11, "c-leave");
        Peer tutor = new Peer("5", "c-leave");
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's shadow MediaPlayer only plays sources that were registered, so the default
        // notification sound is registered here with a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
        chat.playAlert();
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        PeerMessageHandler.INSTANCE.handle("5", "kept until log out");
        // Logout leaves the channel (the tutor peer sees "left 11"), clears stored peer messages
        // and sets the state to DISCONNECTED.
        chat.logoutAndCleanup();
        assertEquals("DISCONNECTED", chat.getConnectionState());
        assertTrue(tutor.received.contains("left 11"));
        assertTrue(PeerMessageHandler.INSTANCE.messagesFrom("5").isEmpty());

        // reset() goes further than logout: it drops the channel and clears the current singleton.
        chat.reset();
        assertNull(chat.getChannel());
        assertNull(ChatSingleton.Companion.getCurrent());
    }
}
