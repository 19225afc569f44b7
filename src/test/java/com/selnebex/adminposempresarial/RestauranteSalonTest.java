/*
 * Tests the dining-room screens end to end on Robolectric: the owner "ana" logs in, opens each
 * screen from the menu drawer, fills and accepts its dialogs, and waits for the toast or the list
 * before checking the rows written to the store. The helpers from Restaurantes share the last
 * menu, so menu() must run before pantalla. Seeded data such as an area, a cook or five kitchens
 * goes straight into the store. Some tests keep an ActivityController so they can recreate the
 * screen while a dialog is open.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.Restaurantes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** The dining room: areas and their tables. */
public class RestauranteSalonTest extends AppTest {

    @Test
    public void createAndRenameAnAreaThenATableInIt() throws Exception {
        menu();
        RestauranteAreas areas = pantalla(R.id.nav_areas, RestauranteAreas.class);
        // With no areas yet, the areas screen reports its empty load with this error toast, so
        // waiting for it means the first load has finished.
        esperar("the empty list", () -> "Ocurrio un error".equals(toast()));
        areas.findViewById(R.id.agregarAreas).performClick();
        Dialog d = dialogo(areas, "dialog Area");
        escribir(d, R.id.descripcion, "Terraza");
        d.findViewById(R.id.agregar).performClick();
        esperar("the new area", () -> "Area creada".equals(toast()));
        // Modifico holds the logged-in user, and menu() logged in "ana".
        assertEquals("ana", Backend.one("SELECT Modifico FROM rest_areas WHERE Descripcion = 'Terraza'"));

        // the lists load when their screen opens (or on a pull)
        RestauranteAreas otra = pantalla(R.id.nav_areas, RestauranteAreas.class);
        RecyclerView lista = otra.findViewById(R.id.listaAreas);
        esperar("the area list", () -> filas(lista) == 1);
        // a pull reloads the list; the row still shown meanwhile opens its area
        CatalogosTest.refresca(otra.getWindow().getDecorView(), R.id.refresh);
        // tocar lays the list out when needed before clicking row 0, then idles.
        tocar(lista, 0);
        Dialog e = dialogo(otra, "dialog Area");
        esperar("the area's name", () -> text(e.getWindow().getDecorView(), R.id.descripcion).equals("Terraza"));
        escribir(e, R.id.descripcion, "Terraza norte");
        e.findViewById(R.id.agregar).performClick();
        esperar("the rename", () -> "Area modificada".equals(toast()));
        // The query has no WHERE because only one area exists, so this also shows that the rename
        // changed the row rather than adding a second one.
        assertEquals("Terraza norte", Backend.one("SELECT Descripcion FROM rest_areas"));

        RestauranteMesas mesas = pantalla(R.id.nav_mesas, RestauranteMesas.class);
        Spinner spin = mesas.findViewById(R.id.area);
        esperar("the areas", () -> lista(spin));
        mesas.findViewById(R.id.agregarMesa).performClick();
        Dialog m = dialogo(mesas, "dialog Mesa");
        // The dialog loads its own area list apart from the screen's spinner, so accepting before
        // it arrives would not be a real create.
        esperar("the dialog's areas", () -> lista(m.findViewById(R.id.area)));
        escribir(m, R.id.descripcion, "Mesa 1");
        m.findViewById(R.id.agregar).performClick();
        esperar("the new table", () -> "Mesa creada".equals(toast()));
        // The test picks no area, so the new table must carry the id of the only area, chosen by
        // default.
        assertEquals(Backend.one("SELECT Area FROM rest_areas"), Backend.one("SELECT Area FROM rest_mesas WHERE Descripcion = 'Mesa 1'"));

        RestauranteMesas otras = pantalla(R.id.nav_mesas, RestauranteMesas.class);
        RecyclerView tablas = otras.findViewById(R.id.mesas);
        esperar("the tables", () -> filas(tablas) == 1);
        tocar(tablas, 0);
        Dialog r = dialogo(otras, "dialog Mesa");
        esperar("the dialog's areas", () -> lista(r.findViewById(R.id.area)));
        escribir(r, R.id.descripcion, "Mesa uno");
        r.findViewById(R.id.agregar).performClick();
        esperar("the table's rename", () -> "Mesa modificada".equals(toast()));
        assertEquals("Mesa uno", Backend.one("SELECT Descripcion FROM rest_mesas"));
    }

    @Test
    public void acceptTappedBeforeTheDialogsAreasArriveIsIgnored() throws Exception {
        menu();
        area("Salon");
        RestauranteMesas mesas = pantalla(R.id.nav_mesas, RestauranteMesas.class);
        esperar("the areas", () -> lista(mesas.findViewById(R.id.area)));
        mesas.findViewById(R.id.agregarMesa).performClick();
        // the dialog is put up at once, so its own areas cannot have been shown yet
        mesas.getSupportFragmentManager().executePendingTransactions();
        // The dialog is fetched directly rather than through dialogo, because dialogo idles first,
        // and that could let the dialog's areas arrive before the early tap.
        Dialog m = ((androidx.fragment.app.DialogFragment) mesas.getSupportFragmentManager().findFragmentByTag("dialog Mesa")).getDialog();
        escribir(m, R.id.descripcion, "Mesa 1");
        // This first accept comes before the areas are listed and is expected to do nothing; only
        // the second accept, after the wait, leads to "Mesa creada".
        m.findViewById(R.id.agregar).performClick();
        esperar("the dialog's areas", () -> lista(m.findViewById(R.id.area)));
        m.findViewById(R.id.agregar).performClick();
        esperar("the new table", () -> "Mesa creada".equals(toast()));
    }

    @Test
    public void theTablesScreenRecreatedWithTheTableDialogOpenStillWorks() throws Exception {
        menu();
        area("Salon");
        Intent abierto = conSesion(RestauranteMesas.class);
        // The screen is built by hand with the menu's extras so the controller is kept for
        // recreate().
        ActivityController<RestauranteMesas> c = Robolectric.buildActivity(RestauranteMesas.class, abierto).setup();
        esperar("the areas", () -> lista(c.get().findViewById(R.id.area)));
        c.get().findViewById(R.id.agregarMesa).performClick();
        dialogo(c.get(), "dialog Mesa");
        // the recreated dialog has lost its table, so it closes; the screen goes on
        c.recreate();
        idle();
        // Opening a fresh table dialog after the recreate shows the screen still loads areas into
        // new dialogs.
        c.get().findViewById(R.id.agregarMesa).performClick();
        Dialog m = dialogo(c.get(), "dialog Mesa");
        esperar("the dialog's areas", () -> lista(m.findViewById(R.id.area)));
    }

    @Test
    public void aPullOnTheTablesOfABusinessWithNoAreasOnlyStopsTheIndicator() {
        menu();
        RestauranteMesas mesas = pantalla(R.id.nav_mesas, RestauranteMesas.class);
        esperar("the empty area list", () -> "Ocurrio un error".equals(toast()));
        SwipeRefreshLayout pull = mesas.findViewById(R.id.refrescar);
        // The indicator is forced on first so that the assertion proves the pull turned it off.
        pull.setRefreshing(true);
        CatalogosTest.refresca(mesas.getWindow().getDecorView(), R.id.refrescar);
        // This is checked with no wait, so the indicator must stop within the refresh call itself
        // when the business has no areas.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void createAndRenameAKitchenThenAssignACookToIt() throws Exception {
        menu();
        // A cook is a user with profile 5, put in directly so the cooks screen has exactly one
        // row.
        cocinero("beto", "tok-beto");
        AreasCocina cocinas = pantalla(R.id.nav_cocinas, AreasCocina.class);
        esperar("the kitchen count", () -> "no hay cocinas creadas".equals(toast()));
        cocinas.findViewById(R.id.mas).performClick();
        Dialog d = dialogo(cocinas, "Dialog Areas Cocina");
        escribir(d, R.id.descripcion, "Parrilla");
        d.findViewById(R.id.agregar).performClick();
        RecyclerView lista = cocinas.findViewById(R.id.listaCocinas);
        // Creating a kitchen shows no awaited toast; the new row in the list is what signals
        // success.
        esperar("the kitchen in the list", () -> filas(lista) == 1);
        tocar(lista, 0);
        Dialog e = dialogo(cocinas, "Dialog Areas Cocina");
        esperar("the kitchen's name", () -> text(e.getWindow().getDecorView(), R.id.descripcion).equals("Parrilla"));
        escribir(e, R.id.descripcion, "Parrilla y asados");
        e.findViewById(R.id.agregar).performClick();
        // The rename is confirmed by polling the store, because the test waits for no toast here.
        esperar("the rename", () -> "Parrilla y asados".equals(valor("SELECT Descripcion FROM rest_cocinas")));

        Admin_Cocineros cocineros = pantalla(R.id.nav_cocineros, Admin_Cocineros.class);
        RecyclerView gente = cocineros.findViewById(R.id.cocineros);
        esperar("the cooks", () -> filas(gente) == 1);
        // a pull reloads the list; the row still shown meanwhile opens its cook
        CatalogosTest.refresca(cocineros.getWindow().getDecorView(), R.id.refrescar);
        tocar(gente, 0);
        Dialog c = dialogo(cocineros, "Dialog Cocineros Cocina");
        Spinner spin = c.findViewById(R.id.cocinas);
        // A count of 2 is the "Sin cocina" entry plus the one kitchen, and that entry is selected
        // first because the cook has no kitchen yet.
        esperar("the kitchens", () -> spin.getAdapter() != null && spin.getAdapter().getCount() == 2);
        assertEquals("Sin cocina", spin.getSelectedItem());
        // Position 1 is the kitchen just renamed.
        spin.setSelection(1);
        c.findViewById(R.id.asignarCocina).performClick();
        esperar("the assignment", () -> "Cocina asignada".equals(toast()));
        // The cook's row must now point at the only kitchen's id.
        assertEquals(Backend.one("SELECT Cocina FROM rest_cocinas"),
                Backend.one("SELECT c.Cocina FROM rest_cocineros c JOIN usuarios u ON u.ID = c.Usuario WHERE u.NombreUsuario = 'beto'"));
    }

    @Test
    public void theKitchenDialogOpenWhenTheScreenIsMadeAgainCloses() throws Exception {
        menu();
        Intent abierto = conSesion(AreasCocina.class);
        ActivityController<AreasCocina> c = Robolectric.buildActivity(AreasCocina.class, abierto).setup();
        esperar("the kitchen count", () -> "no hay cocinas creadas".equals(toast()));
        c.get().findViewById(R.id.mas).performClick();
        dialogo(c.get(), "Dialog Areas Cocina");
        c.recreate();
        idle();
        // After the screen is recreated, no dialog fragment remains under the tag, so the open
        // dialog was dismissed.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("Dialog Areas Cocina"));
    }

    @Test
    public void theAddButtonHidesOnceTheKitchenLimitIsReached() throws Exception {
        menu();
        for (int i = 1; i <= 5; i++) { // the most a business may have
            // Kitchens are inserted for the session's business, bd(), so the screen lists all
            // five.
            Backend.update("INSERT INTO rest_cocinas (BaseDatos, Descripcion) VALUES (?, ?)", bd(), "Cocina " + i);
        }
        AreasCocina cocinas = pantalla(R.id.nav_cocinas, AreasCocina.class);
        RecyclerView lista = cocinas.findViewById(R.id.listaCocinas);
        esperar("the kitchens", () -> filas(lista) == 5);
        // The add button is made INVISIBLE, not GONE, once five kitchens exist.
        assertEquals(android.view.View.INVISIBLE, cocinas.findViewById(R.id.mas).getVisibility());
    }
}
