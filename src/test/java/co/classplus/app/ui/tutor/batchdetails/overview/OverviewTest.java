/*
 * Drives the batch overview screen through BatchDetailsActivity against the local API server. Each
 * test gets a fresh server, stores a sign-in, opens a batch by code and waits for it to load. It
 * then checks views, dialogs, toasts, and the server's own batch record after user actions.
 * presenterRules calls the presenter's formatting helpers directly.
 */
package co.classplus.app.ui.tutor.batchdetails.overview;

import static app.TestSupport.errorMessage;
import static app.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiserver.ApiServer;

import app.TestSupport;
import app.batch.overview.OverviewPresenter;
import app.batch.overview.OverviewView;
import app.data.DataManager;
import app.rtm.chat.ChatSingleton;

import co.april2019.clps.R;
import co.classplus.app.data.model.base.StudentBaseModel;
import co.classplus.app.data.model.batch.overview.Timing;
import co.classplus.app.data.model.days.Day;
import co.classplus.app.data.model.notices.history.NoticeHistory;
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import signin.SignIn;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    /**
     * failedUpdateIsRetried replaces this with a new server, so stopServer always stops whichever
     * one is current.
     */
    private ApiServer server;
    private BatchDetailsActivity activity;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signInTutor() {
        SignIn.store(RuntimeEnvironment.getApplication(), DataManager.USER_TYPE_TUTOR, 5, -1, "Priya Rao");
    }

    private void open(String batchCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class).putExtra(OverviewFragment.PARAM_BATCH_CODE, batchCode);
        activity = Robolectric.buildActivity(BatchDetailsActivity.class, intent).setup().get();
        // Waits for the batch name or an error dialog. On timeout it returns silently, and the
        // assertions that follow report the failure.
        idleUntil(() -> !text(R.id.tv_batch_name).isEmpty() || errorMessage() != null);
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LinearLayout liveCards() {
        return activity.findViewById(R.id.ll_live_cards);
    }

    private OverviewPresenter<OverviewView> presenter() {
        // The fragment is looked up in android.R.id.content through the framework FragmentManager,
        // and its presenter field is read directly.
        return ((OverviewFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).presenter;
    }

    private String batchStudyMaterial() {
        // Reads the server's stored record, so that a test can prove a change reached the server
        // and not only the view.
        return server.batch("MATH10").get("batchStudyMaterialUrl").getAsString();
    }

    private void saveStudyMaterial(String url) {
        ((EditText) activity.findViewById(R.id.et_study_material)).setText(url);
        // The click starts an asynchronous request, so callers must wait before checking its
        // result.
        activity.findViewById(R.id.btn_save_study_material).performClick();
    }

    @Test
    public void tutorOpensBatch() {
        signInTutor();
        open("MATH10");
        assertEquals("Class 10 Mathematics", text(R.id.tv_batch_name));
        assertEquals("Mon, 04:00 PM - 05:30 PM\nWed, 04:00 PM - 05:30 PM\nSat, 09:30 AM - 11:00 AM", text(R.id.tv_timings));
        // Five students: the first names of the first three are listed and the remaining 5 - 3 = 2
        // are counted.
        assertEquals("Asha, Rohan, Neha and 2 others", text(R.id.tv_students));
        assertEquals("4 Present, 1 Absent", text(R.id.tv_attendance));
        assertEquals("by Priya Rao on 01 December 2026", text(R.id.tv_notice));
        assertEquals("https://example.org/math10/notes", text(R.id.tv_study_material));
        assertEquals(2, liveCards().getChildCount());
    }

    @Test
    public void studentOpensBatchWithoutStudentId() {
        SignIn.store(RuntimeEnvironment.getApplication(), DataManager.USER_TYPE_STUDENT, 21, -1, "Kabir Das");
        open("PHY12");
        assertEquals("Class 12 Physics", text(R.id.tv_batch_name));
        assertEquals("Kabir Das", text(R.id.tv_students));
        assertEquals("", text(R.id.tv_notice));
    }

    @Test
    public void failedLoadShowsTheServersMessage() {
        // This differs from the student sign-in above only in the third number, 21 instead of -1,
        // and the load then fails.
        SignIn.store(RuntimeEnvironment.getApplication(), DataManager.USER_TYPE_STUDENT, 21, 21, "Kabir Das");
        open("MATH10");
        // On failure the batch name stays empty and the dialog shows the server's own error text.
        assertEquals("", text(R.id.tv_batch_name));
        assertEquals("Student not found in this batch", errorMessage());
    }

    @Test
    public void tutorUpdatesAndDeletesStudyMaterial() {
        signInTutor();
        open("MATH10");
        saveStudyMaterial("https://example.org/new");
        idleUntil(() -> text(R.id.tv_study_material).equals("https://example.org/new"));
        assertEquals("https://example.org/new", batchStudyMaterial());
        assertEquals("https://example.org/new", text(R.id.tv_study_material));
        // The toast is read only after the wait, once the success response has been handled.
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_delete_study_material).performClick();
        idleUntil(() -> text(R.id.tv_study_material).isEmpty());
        assertEquals("", batchStudyMaterial());
        assertEquals("", text(R.id.tv_study_material));
        assertEquals("Delete Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorDeletesLiveCard() {
        signInTutor();
        open("MATH10");
        liveCards().getChildAt(0).findViewById(R.id.btn_delete_live_session).performClick();
        // Deleting the first card leaves the second one, titled "Revision", both on screen and on
        // the server.
        idleUntil(() -> liveCards().getChildCount() == 1);
        assertEquals(1, liveCards().getChildCount());
        assertEquals("Revision", ((TextView) liveCards().getChildAt(0).findViewById(R.id.tv_live_card_title)).getText().toString());
        assertEquals(1, server.batch("MATH10").getAsJsonArray("liveCards").size());
    }

    @Test
    public void failedUpdateIsRetried() {
        signInTutor();
        open("MATH10");
        // With the server stopped, the save fails and the error dialog appears instead of a toast.
        server.stop();
        saveStudyMaterial("https://example.org/retried");
        idleUntil(() -> errorMessage() != null);
        assertEquals("No internet connection", errorMessage());

        // The new server starts at the same configured address. The dialog's positive button then
        // resends the same update, which now reaches the server.
        server = TestSupport.startServer();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(R.id.tv_study_material).equals("https://example.org/retried"));
        assertEquals("https://example.org/retried", batchStudyMaterial());
    }

    @Test
    public void joiningLiveSessionJoinsItsChat() {
        // Clearing the singleton makes the join create a fresh manager. reset() at the end stops
        // it from leaking into other tests.
        ChatSingleton.Companion.setCurrent(null);
        signInTutor();
        open("MATH10");
        liveCards().getChildAt(0).findViewById(R.id.btn_join_live_session).performClick();
        ChatSingleton chat = ChatSingleton.Companion.getManager();
        idleUntil(() -> chat.getChannel() != null);
        assertNotNull(chat.getChannel());
        assertTrue(chat.getTutor());
        assertEquals(3, chat.getStudents().size());
        assertEquals("5", chat.getChatUsers().get(0).getId());
        assertEquals("Priya Rao", chat.getChatUsers().get(0).getName());
        chat.reset();
    }

    @Test
    public void presenterRules() {
        signInTutor();
        open("MATH10");
        OverviewPresenter<OverviewView> presenter = presenter();

        ArrayList<StudentBaseModel> students = new ArrayList<>(Arrays.asList(new StudentBaseModel(1, "Asha Verma", null), new StudentBaseModel(2, "Rohan Mehta", null), new StudentBaseModel(3, "Neha Singh", null)));
        // The second argument is the total count. One student gives the full name. More students
        // give first names joined by ", " and " and ", and beyond three the rest are counted: 10 -
        // 3 = 7 others.
        assertEquals("Asha Verma", presenter.getStudentNames(students, 1));
        assertEquals("Asha and Rohan", presenter.getStudentNames(students, 2));
        assertEquals("Asha, Rohan and Neha", presenter.getStudentNames(students, 3));
        assertEquals("Asha, Rohan, Neha and 7 others", presenter.getStudentNames(students, 10));

        assertEquals("", presenter.getTimingsText(new ArrayList<>()));
        // The day index maps 0 to Sun and 5 to Fri, and 24-hour times become 12-hour times with AM
        // or PM, one line per timing.
        assertEquals("Sun, 08:00 AM - 09:15 AM\nFri, 06:30 PM - 07:00 PM", presenter.getTimingsText(new ArrayList<>(Arrays.asList(new Timing(0, "08:00", "09:15"), new Timing(5, "18:30", "19:00")))));

        assertEquals("by Priya Rao on 31 January 2026", presenter.getNoticeSubtitle(new NoticeHistory("Priya Rao", "2026-01-31T12:00:00.000Z")));
        // A date that cannot be parsed is passed through as it is.
        assertEquals("by Priya Rao on soon", presenter.getNoticeSubtitle(new NoticeHistory("Priya Rao", "soon")));

        // Always seven days, indexed by day number. Two timings on day 2 leave that day selected
        // with the later start time, 12:00.
        ArrayList<Day> days = presenter.getDaysFromTimings(new ArrayList<>(Arrays.asList(new Timing(2, "10:00", "11:00"), new Timing(2, "12:00", "13:00"))));
        assertEquals(7, days.size());
        assertTrue(days.get(2).isSelected());
        assertEquals("12:00", days.get(2).getDayStartTime());
        assertFalse(days.get(1).isSelected() || days.get(3).isSelected());

        // Compares the id with the signed-in user's id, 5.
        assertTrue(presenter.isCurrentUser(5));
        assertFalse(presenter.isCurrentUser(6));
    }
}
