/*
 * Starts the local API server, stores a signed-in user for the chosen role, then launches the
 * batch details screen with the batch code in its intent. It waits for the batch name or an error
 * dialog, prints the activity's visible texts and buttons, then any error message and the latest
 * toast, and stops the server.
 */
package app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import apiserver.ApiServer;

import app.data.DataManager;

import co.april2019.clps.R;
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.classplus.app.ui.tutor.batchdetails.overview.OverviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import signin.SignIn;

/**
 * The start: runs the app under Robolectric as a user would, signed in as -Drole=tutor (default)
 * or student, on the batch -Dbatch=CODE (default MATH10), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ApiServer server = TestSupport.startServer();
        // Any value other than exactly "student", including an unset property, signs in as tutor.
        boolean tutor = !"student".equals(System.getProperty("role"));
        // The sign-in is stored before the activity is built, so it is already in place when
        // setup() creates the screen.
        SignIn.store(RuntimeEnvironment.getApplication(), tutor ? DataManager.USER_TYPE_TUTOR : DataManager.USER_TYPE_STUDENT, tutor ? 5 : 21, -1, tutor ? "Priya Rao" : "Kabir Das");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class)
                .putExtra(OverviewFragment.PARAM_BATCH_CODE, System.getProperty("batch", "MATH10"));
        BatchDetailsActivity activity = Robolectric.buildActivity(BatchDetailsActivity.class, intent).setup().get();
        TextView batchName = activity.findViewById(R.id.tv_batch_name);
        // Loading is asynchronous. If neither condition holds within about five seconds, the wait
        // ends silently and whatever is on screen at that point gets printed.
        TestSupport.idleUntil(() -> batchName.length() > 0 || TestSupport.errorMessage() != null);
        System.out.println((tutor ? "Tutor" : "Student") + "'s batch overview:");
        // An error dialog has its own window outside this decor view, which is why its message is
        // printed separately below.
        print(activity.getWindow().getDecorView());
        if (TestSupport.errorMessage() != null) {
            System.out.println("Error: " + TestSupport.errorMessage() + " [Retry]");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        server.stop();
    }

    /**
     * Walks the tree depth first. Button is tested before TextView because Button is a TextView
     * subclass, so buttons would otherwise print as plain text. Empty texts and other view kinds
     * print nothing, and visibility is not checked.
     */
    private static void print(View view) {
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Multi-line text keeps its indent on every line: "a\nb" prints as "  a" and "  b".
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
