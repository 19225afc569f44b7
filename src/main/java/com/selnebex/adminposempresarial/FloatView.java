/*
 * appendLog and clearLog may run on any thread: they change the shared, size-capped buffer under
 * its lock and then post mostrar to the main looper. mostrar builds the overlay lazily through
 * crearVentana, copies the whole buffer into the TextView and scrolls to the end. If the window
 * cannot be built, mostrar just returns and every later post tries again, so text gathered earlier
 * appears once creation succeeds. ArrastrarVentana moves the window through the same parametros
 * that crearVentana creates.
 */
package com.selnebex.adminposempresarial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A small floating window, drawn over the other apps, that shows the log of the PAX device
 * tests (BaseTester). The text is kept here whether or not the window can be shown; the window
 * appears on the first log line once the app may draw over other apps, and can be dragged.
 */
public class FloatView {

    /** Past this size the oldest text is dropped. */
    private static final int MAXIMO = 20000;

    /**
     * Its own lock guards both the writers and mostrar's read, so the TextView never receives a
     * half-trimmed buffer.
     */
    private static final StringBuilder log = new StringBuilder();
    private static final Handler principal = new Handler(Looper.getMainLooper());

    // Touched on the main thread only.
    private static ScrollView ventana;
    private static TextView texto;
    private static WindowManager.LayoutParams parametros;

    public static void appendLog(String linea) {
        synchronized (log) {
            // The text is appended as given, so any line break must come with it.
            log.append(linea);
            if (log.length() > MAXIMO) {
                // Keeps only the newest MAXIMO characters; a length of 20050 deletes the first 50.
                log.delete(0, log.length() - MAXIMO);
            }
        }
        // Each post resets the full text rather than adding just the new piece.
        principal.post(FloatView::mostrar);
    }

    public static void clearLog() {
        synchronized (log) {
            log.setLength(0);
        }
        principal.post(FloatView::mostrar);
    }

    private static void mostrar() {
        // A null ventana means no window yet; a false result leaves it null, so the next post
        // retries.
        if (ventana == null && !crearVentana()) {
            return;
        }
        synchronized (log) {
            texto.setText(log.toString());
        }
        // Deferred through the view's queue so the scroll runs after the new text is laid out.
        ventana.post(() -> ventana.fullScroll(ScrollView.FOCUS_DOWN));
    }

    private static boolean crearVentana() {
        Context context = DemoApp.getContext();
        if (context == null) {
            return false;
        }
        // Before Android M the overlay permission is not checked at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        // From Android O, only TYPE_APPLICATION_OVERLAY is allowed for apps drawing over others.
        int tipo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // A 600 by 400 pixel window; FLAG_NOT_FOCUSABLE sends key input to whatever lies behind
        // it.
        parametros = new WindowManager.LayoutParams(
                600, 400, tipo,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        parametros.gravity = Gravity.TOP | Gravity.START;

        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.argb(160, 0, 0, 0));
        TextView vista = new TextView(context);
        vista.setTextColor(Color.WHITE);
        vista.setTextSize(10);
        vista.setPadding(8, 8, 8, 8);
        scroll.addView(vista);
        scroll.setOnTouchListener(new ArrastrarVentana(windowManager));
        try {
            // On failure, ventana and texto stay null, so a later post retries the whole setup.
            windowManager.addView(scroll, parametros);
        } catch (RuntimeException e) {
            Log.e("FloatView", "No se pudo mostrar la ventana flotante: " + e);
            return false;
        }
        ventana = scroll;
        texto = vista;
        return true;
    }

    /**
     * Moves the window with the finger; a drag that barely moves is left to the scroll view.
     */
    private static class ArrastrarVentana implements android.view.View.OnTouchListener {
        private final WindowManager windowManager;
        private float inicioX, inicioY;
        private int ventanaX, ventanaY;

        ArrastrarVentana(WindowManager windowManager) {
            this.windowManager = windowManager;
        }

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                // Returning false lets the ScrollView get the event too, so it can still scroll.
                case MotionEvent.ACTION_DOWN:
                    inicioX = event.getRawX();
                    inicioY = event.getRawY();
                    ventanaX = parametros.x;
                    ventanaY = parametros.y;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - inicioX;
                    float dy = event.getRawY() - inicioY;
                    // Moves under 10 px on both axes count as scrolling: dx 6, dy 8 returns false,
                    // but dx 12 moves the window.
                    if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                        return false;
                    }
                    // The offset is measured from the ACTION_DOWN position, so int truncation does
                    // not pile up across moves.
                    parametros.x = ventanaX + (int) dx;
                    parametros.y = ventanaY + (int) dy;
                    windowManager.updateViewLayout(v, parametros);
                    return true;
                default:
                    return false;
            }
        }
    }
}
