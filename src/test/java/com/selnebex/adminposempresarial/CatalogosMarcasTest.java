/*
 * Tests the brand screen's two tabs of active and inactive brands. The first test creates two
 * brands, renames one, then disables and re-enables it through row popups and the confirming name
 * dialog, checking the lists and the marcas rows. It then searches, expecting a miss to open the
 * empty-search dialog and restore the full list. The second test breaks the table and recreates
 * the screen while its lists load, and expects the screen to stay up with an empty inactive list.
 * confirma is also used by the other catalogue tests for their name dialogs.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.selnebex.adminposempresarial.Fragments_Marcas.Fragment_MarcaDesh;
import com.selnebex.adminposempresarial.Fragments_Marcas.Fragment_Marcas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

public class CatalogosMarcasTest extends CatalogosTest {

    /** Types a name into the brand dialog that is open and confirms it. */
    static void confirma(String nombre) {
        // escribe waits for the main looper, types into the et_name field of the most recent
        // dialog and returns that dialog, whose confirm button is then pressed.
        escribe(R.id.et_name, nombre).findViewById(R.id.btn_confirmar).performClick();
    }

    @Test
    public void brandsAreListedCreatedRenamedDisabledEnabledAndSearched() {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = menu.getIntent().getStringExtra("basedatos");
        Admin_Marcas marcas = abrir(menu, R.id.nav_manage);
        esperaFila(() -> Fragment_Marcas.lista, "SIN MARCAS ACTIVAS");
        esperaFila(() -> Fragment_MarcaDesh.lista, "SIN MARCAS INACTIVAS");

        ((android.view.View) Fragment_Marcas.lista.getParent()).findViewById(R.id.añadir).performClick();
        confirma("Bebidas");
        esperaFila(() -> Fragment_Marcas.lista, "Bebidas");
        ((android.view.View) Fragment_Marcas.lista.getParent()).findViewById(R.id.añadir).performClick();
        confirma("Lácteos");
        esperaFila(() -> Fragment_Marcas.lista, "Lácteos");
        // The Usuario column records who created the brand.
        assertEquals("ana", uno("SELECT Usuario FROM marcas WHERE Descripcion = 'Bebidas' AND basedatos = ?", bd));

        menuDeFila(Fragment_Marcas.lista, 0, R.id.cardviewmarcas, R.id.editar_menu);
        confirma("Refrescos");
        esperaFila(() -> Fragment_Marcas.lista, "Refrescos");
        // The brand with the lowest ID, the first one created, now carries the new name, so the
        // rename kept its row.
        assertEquals("Refrescos", uno("SELECT Descripcion FROM marcas WHERE ID = (SELECT MIN(ID) FROM marcas)"));

        menuDeFila(Fragment_Marcas.lista, 0, R.id.cardviewmarcas, R.id.eliminar_menu);
        // Disabling also passes through the name dialog, which is confirmed unchanged.
        confirma("Refrescos");
        esperaFila(() -> Fragment_MarcaDesh.lista, "Refrescos");
        assertEquals("0", uno("SELECT Modo FROM marcas WHERE Descripcion = 'Refrescos'"));
        // Only Lácteos remains active after the move.
        assertEquals(1, filas(Fragment_Marcas.lista).size());

        menuDeFila(Fragment_MarcaDesh.lista, 0, R.id.cardviewmarcasin, R.id.habilitar2);
        confirma("Refrescos");
        waitFor("the brand enabled", () -> "1".equals(uno("SELECT Modo FROM marcas WHERE Descripcion = 'Refrescos'")));
        // After enabling, the inactive tab falls back to its empty notice.
        esperaFila(() -> Fragment_MarcaDesh.lista, "SIN MARCAS INACTIVAS");

        // the search keeps the rows that hold the text; one that finds nothing says so
        marcas.findViewById(R.id.btns).performClick();
        ((EditText) marcas.findViewById(R.id.txt_buscar)).setText("lác");
        marcas.findViewById(R.id.btns).performClick();
        waitFor("the search", () -> filas(Fragment_Marcas.lista).size() == 1 && filas(Fragment_Marcas.lista).get(0).contains("Lácteos"));
        // The first press of this pair comes before the new text is typed, as in the first search.
        marcas.findViewById(R.id.btns).performClick();
        ((EditText) marcas.findViewById(R.id.txt_buscar)).setText("vinos");
        marcas.findViewById(R.id.btns).performClick();
        waitFor("the empty search dialog", () -> hayDialogo(marcas, "Busqueda_Vacia"));
        // and brings back the tab's full list, not the last search's rows
        waitFor("the full list", () -> filas(Fragment_Marcas.lista).size() == 2);
    }

    @Test
    public void theBrandsScreenTurnedWhileAFailedListLoadsStaysUp() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        // Renaming the table makes every query on marcas fail, so both list loads end in errors.
        Backend.update("ALTER TABLE marcas RENAME TO marcas_fuera");
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_manage));
        ActivityController<Admin_Marcas> c;
        // Holding Backend's class lock while the screen is built and recreated keeps any Backend
        // code locking the same class waiting, so the loads are still pending at the recreate.
        synchronized (Backend.class) {
            c = Robolectric.buildActivity(Admin_Marcas.class, shadowOf(menu).getNextStartedActivity()).setup();
            // a turn of the device while the lists load
            c.recreate();
        }
        Admin_Marcas marcas = c.get();
        // The failed load is reported through the same empty-search dialog tag.
        waitFor("the empty list notice", () -> hayDialogo(marcas, "Busqueda_Vacia"));
        // The pause lets late answers from the first instance arrive, and idle() runs them before
        // the list is checked.
        Thread.sleep(500);
        idle();
        // No rows reach the inactive list, and reaching this check means the recreated screen did
        // not crash.
        assertEquals(0, filas(Fragment_MarcaDesh.lista).size());
    }
}
