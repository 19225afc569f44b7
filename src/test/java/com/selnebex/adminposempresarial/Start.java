package com.selnebex.adminposempresarial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): the backend stand-in, then the manifest's launcher activity under Robolectric,
 * printing what each screen shows. The steps in the system property {@code steps} go on from there, as a user would,
 * separated by ';': {@code tap NAME} (a view id or a shown text), {@code type ID TEXT}, {@code back}.
 * It is left out of the test run (pom.xml) and run by its own command.
 */
public class Start extends AppTest {
    private Activity screen;

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        for (String line : System.getProperty("steps", "").split(";")) {
            if (line.isBlank()) continue;
            String[] w = line.trim().split(" ", 3);
            View v = w.length > 1 ? find(screen.getWindow().getDecorView(), w[1]) : null;
            if (w[0].equals("tap") && v != null) v.performClick();
            else if (w[0].equals("type") && v instanceof EditText && w.length > 2) ((EditText) v).setText(w[2]);
            else if (w[0].equals("back")) screen.onBackPressed();
            else System.out.println("? " + line);
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) open(next);
            else show();
        }
    }

    private void open(Intent intent) throws Exception {
        while (true) {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(c, intent).setup().get();
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (!screen.isFinishing() || next == null || next.getComponent() == null) break;
            intent = next; // a screen that only hands on (the splash)
        }
        show();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(40);
        }
    }

    private void show() {
        System.out.println("== " + screen.getClass().getSimpleName() + (toast() == null ? "" : "   (toast: " + toast() + ")"));
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static View find(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() > 0 && v.getId() >>> 24 == 0x7f && v.getResources().getResourceEntryName(v.getId()).equals(name)) return v;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) return clickable(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    // a shown text stands for the nearest clickable view that holds it
    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) return p;
        }
        return v;
    }
}
