/*
 * Shared helpers for the Robolectric tests: start the local API server, pump the main looper until
 * a condition holds, and read the latest error dialog's message.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import apiserver.ApiServer;

import co.april2019.clps.R;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public final class TestSupport {
    public static ApiServer startServer() {
        try {
            // The address comes from the app's api_base_url string resource. An IOException is
            // rethrown unchecked so that tests need no throws clause.
            return ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main Looper until done holds, for five seconds at most.
     */
    public static void idleUntil(BooleanSupplier done) {
        // 500 rounds of a 10 ms sleep give the five-second cap. The condition is checked before
        // each round, so a condition that is already true returns without idling. A timeout also
        // returns without any signal, so callers must assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The sleep lets work on other threads progress, and idle() then runs whatever they
            // posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The message of the latest error dialog, or null when the latest dialog is the loading one.
     */
    public static String errorMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so this instanceof test is what keeps the loading
        // dialog from counting as an error.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }
}
