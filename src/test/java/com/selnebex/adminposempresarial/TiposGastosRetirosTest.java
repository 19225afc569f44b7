/*
 * Exercises, under Robolectric, the owner's screens for expense types and withdrawal types: adding
 * names, a refused duplicate, renaming a listed type, and the store dialogs' spinners that then
 * list the saved names. Each screen is reached through abrir, which selects a drawer item and
 * builds the activity from the intent the menu started. Names are entered with nombrar, which
 * waits for the server's toast. Lists and spinners are read back as comma-joined strings by lista
 * and ofrece. Because a screen fetches its list when it is created, the test reopens it after
 * adding before reading the rows.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.VentasDatos.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminposempresarial.Dialogo.DialogGastosTienda;
import com.selnebex.adminposempresarial.Tienda_2.DialogRetirosTienda_2;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Expense types and withdrawal types from the menu: listed, added, renamed; the store's dialogs offer them. */
public class TiposGastosRetirosTest extends AppTest {

    /** Opens a drawer screen of the menu. */
    static <T extends AppCompatActivity> T abrir(Admin_Menu menu, int item, Class<T> clase) {
        NavigationView cajon = menu.findViewById(R.id.nav_view);
        // Selecting the item only makes the menu start an intent; the activity itself must still
        // be built from it.
        menu.onNavigationItemSelected(cajon.getMenu().findItem(item));
        // abierta polls for up to 30 s for the next started intent aimed at this class, skipping
        // others, and fails if none comes; setup() then takes the screen through create, start and
        // resume.
        return Robolectric.buildActivity(clase, abierta(menu, clase)).setup().get();
    }

    /** Types a name in the type dialog shown under that tag and saves it; waits for the server's answer. */
    static void nombrar(AppCompatActivity a, String etiqueta, String nombre, String respuesta) {
        // The click that opens the dialog only schedules the fragment, so the looper must run
        // before findFragmentByTag can see it.
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(etiqueta);
        View v = d.getDialog().getWindow().getDecorView();
        // Both the expense-type and withdrawal-type dialogs are driven through these same field
        // and button ids.
        teclear(v, R.id.descripcionRetiro, nombre);
        v.findViewById(R.id.agregarRetiro).performClick();
        // esperar idles the main looper every 50 ms until that exact toast shows, failing after 30
        // s; a different answer also ends in failure.
        esperar(respuesta, () -> respuesta.equals(toast()));
    }

    static String lista(RecyclerView r, int texto) {
        StringBuilder s = new StringBuilder();
        // A null adapter gives an empty string. Two cards reading Luz and Renta give "Luz, Renta".
        for (int i = 0; r.getAdapter() != null && i < r.getAdapter().getItemCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(text(tarjeta(r, i), texto));
        }
        return s.toString();
    }

    /** What the spinner of a store dialog offers, shown over the given screen. */
    static String ofrece(AppCompatActivity a, DialogFragment dialogo) {
        dialogo.show(a.getSupportFragmentManager(), "tienda");
        idle();
        Spinner tipos = dialogo.getDialog().findViewById(R.id.tiposRetiros);
        // The spinner's types arrive asynchronously, so the loop below must not read it before at
        // least one is there.
        esperar("the store dialog's types", () -> tipos.getAdapter() != null && tipos.getAdapter().getCount() > 0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tipos.getAdapter().getCount(); i++) s.append(i == 0 ? "" : ", ").append(tipos.getAdapter().getItem(i));
        return s.toString();
    }

    @Test
    public void addsAndRenamesExpenseAndWithdrawalTypesThatTheStoreDialogsOffer() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");

        Gastos gastos = abrir(menu, R.id.nav_Gastos, Gastos.class);
        gastos.findViewById(R.id.añadir_c).performClick();
        // After Luz and Renta, "luz" is answered as already existing, so a difference only in case
        // still counts as a duplicate and only two types remain.
        nombrar(gastos, "dialog Tipo Gastos", "Luz", "Tipo de gasto registrado");
        gastos.findViewById(R.id.añadir_c).performClick();
        nombrar(gastos, "dialog Tipo Gastos", "Renta", "Tipo de gasto registrado");
        gastos.findViewById(R.id.añadir_c).performClick();
        nombrar(gastos, "dialog Tipo Gastos", "luz", "Ya existe ese tipo de gasto");
        // Reopening is what makes the list show the two saved types, since it loads them when the
        // screen starts.
        gastos = abrir(menu, R.id.nav_Gastos, Gastos.class);
        RecyclerView listaGastos = gastos.findViewById(R.id.listaGastos);
        esperar("the expense types", () -> listaGastos.getAdapter() != null && listaGastos.getAdapter().getItemCount() == 2);
        tarjeta(listaGastos, 0).performClick();
        // Tapping a card opens the edit dialog under the "dialog Tipo Retiros" tag even on the
        // expense screen. Row 0 (Luz) becomes "Luz electrica", giving "Luz electrica, Renta".
        nombrar(gastos, "dialog Tipo Retiros", "Luz electrica", "Tipo de gasto actualizado");
        assertEquals("Luz electrica, Renta", ofrece(gastos, new DialogGastosTienda()));

        retiros retiros = abrir(menu, R.id.nav_retiros, retiros.class);
        retiros.findViewById(R.id.añadir_c).performClick();
        nombrar(retiros, "dialog Tipo Retiros", "Pago a proveedor", "Tipo de retiro registrado");
        // Reopened for the same reason as the expense screen, so the new type is listed.
        retiros = abrir(menu, R.id.nav_retiros, retiros.class);
        RecyclerView listaRetiros = retiros.findViewById(R.id.listaRetiros);
        esperar("the withdrawal types", () -> listaRetiros.getAdapter() != null && listaRetiros.getAdapter().getItemCount() == 1);
        assertEquals("Pago a proveedor", lista(listaRetiros, R.id.nombreefectivo));
        tarjeta(listaRetiros, 0).performClick();
        // The single row is renamed, so the store's withdrawal dialog should then offer only the
        // new name.
        nombrar(retiros, "dialog Tipo Retiros", "Pago de servicios", "Tipo de retiro actualizado");
        assertEquals("Pago de servicios", ofrece(retiros, new DialogRetirosTienda_2()));
    }
}
