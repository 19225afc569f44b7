package com.selnebex.adminposempresarial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Base of the screen tests: the backend stand-in runs in this JVM, empty before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
        // what the manifest's FirebaseInitProvider does on a device; Robolectric runs no provider by itself
        // a device has a name; Robolectric's settings start empty
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Robolectric");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".firebaseinitprovider");
    }

    /** Runs the main looper until the condition holds (the answers come from other threads), for 10 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static boolean exists(String sql) {
        try {
            return Backend.one(sql) != null;
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of the dialog shown last, platform or AppCompat. */
    protected static void pressDialogButton(int which) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    /** Clicks a view after forgetting the toasts shown and activities started so far, so that a wait sees only new ones. */
    protected static void tap(View v) {
        ShadowToast.reset();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        v.performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started (by the given one or any other), taken off the list, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
