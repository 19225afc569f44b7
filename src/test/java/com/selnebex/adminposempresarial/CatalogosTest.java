package com.selnebex.adminposempresarial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import backend.Backend;

/** Shared steps of the catalogue tests (brands, classifications, warehouses, suppliers, clients, visits). */
public abstract class CatalogosTest extends AppTest {

    /** Opens a screen of the menu's drawer as the menu does, with the extras it passes. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrir(Admin_Menu menu, int item) {
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(item));
        return (T) siguiente(menu);
    }

    /** Builds the activity that the given one started last. */
    static Activity siguiente(Activity desde) {
        Intent i = shadowOf(desde).getNextStartedActivity();
        try {
            Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of each row of a list, its TextViews joined by " | ", after a layout pass. */
    static List<String> filas(RecyclerView lista) {
        idle();
        List<String> out = new ArrayList<>();
        if (lista == null || lista.getAdapter() == null) return out;
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        lista.layout(0, 0, 1080, lista.getMeasuredHeight());
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = lista.findViewHolderForAdapterPosition(i);
            out.add(h == null ? "" : textos(h.itemView));
        }
        return out;
    }

    private static String textos(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textos(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) s.append(s.length() == 0 ? "" : " | ").append(t);
            }
        }
        return s.toString();
    }

    /** Waits until some row of the list holds the text. */
    static void esperaFila(Supplier<RecyclerView> lista, String texto) {
        waitFor("a row with " + texto, () -> filas(lista.get()).stream().anyMatch(f -> f.contains(texto)));
    }

    /** Taps a view of the row at that position (the row itself when id is 0), then the popup menu's item. */
    static void menuDeFila(RecyclerView lista, int posicion, int vista, int opcion) {
        filas(lista);
        View fila = lista.findViewHolderForAdapterPosition(posicion).itemView;
        (vista == 0 ? fila : fila.findViewById(vista)).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(opcion));
        idle();
    }

    /** The dialog shown last, with the view of that id typed into (when texto is not null). */
    static Dialog escribe(int id, String texto) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText campo = d.findViewById(id);
        campo.setText(texto);
        return d;
    }

    /** What a pull on the list does: its refresh listener runs. */
    static void refresca(View raiz, int id) {
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(raiz.findViewById(id))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void teclea(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    /** Waits until a spinner has its list. */
    static void esperaLista(String que, Supplier<android.widget.Spinner> s) {
        waitFor(que, () -> s.get() != null && s.get().getAdapter() != null && s.get().getAdapter().getCount() > 0);
    }

    /** Waits until no background task of the screens has run for a few polls (their answers chain further tasks). */
    static void sinTareas() {
        java.util.concurrent.ThreadPoolExecutor tareas = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quietas = {0};
        waitFor("the background tasks", () -> {
            quietas[0] = tareas.getActiveCount() == 0 && tareas.getQueue().isEmpty() ? quietas[0] + 1 : 0;
            return quietas[0] >= 5;
        });
    }

    static boolean hayDialogo(FragmentActivity a, String tag) {
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    static String uno(String sql, Object... args) {
        try {
            return Backend.one(sql, args);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
