/*
 * Robolectric tests for the screen that reorders quotations, reached from the quotations view.
 * Each test logs in an owner and seeds one product and two quotations. It opens the reorder
 * activity from the intent the view started. It then checks both the rows on screen and the Orden
 * column, read back through Backend. The helpers come from CotizacionesTest or are inherited from
 * AppTest. The first test saves a new index and sees the list follow after a swipe refresh. The
 * second makes a reload fail partway and checks that a tap still edits the quotation its row
 * showed.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.CotizacionesTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The display order of the quotations. */
public class OrdenarCotizacionesTest extends AppTest {

    @Test
    public void aQuotationGetsItsPlaceAndTheListFollows() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = bd(menu);
        String cuaderno = producto(bd, "750100", "Cuaderno", "25.50");
        String utiles = cotizacion(bd, "0", "Utiles escolares", cuaderno, "Cuaderno", 3, 25.5);
        cotizacion(bd, "0", "Oficina", cuaderno, "Cuaderno", 10, 25.5);

        VistaCotizaciones v = abrir(menu, R.id.nav_vista_cotizacion, VistaCotizaciones.class);
        // The view's list gets its adapter only once its load has run, so the ordering button is
        // pressed on a loaded screen.
        waitFor("the list", () -> ((RecyclerView) v.findViewById(R.id.catalogoActivo)).getAdapter() != null);
        v.findViewById(R.id.btn_ordenar).performClick();
        // The reorder activity is built from the very intent the view started, so it receives
        // whatever extras the view put in it.
        Intent intent = iniciada(v, ActivityOrdenarCot.class);
        ActivityOrdenarCot o = Robolectric.buildActivity(ActivityOrdenarCot.class, intent).setup().get();
        RecyclerView lista = o.findViewById(R.id.catalogoCotizaciones);
        waitFor("the quotations", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);
        // Both quotations were created with the same order value, and they show in the order they
        // were created.
        assertEquals("Utiles escolares;Oficina;", filas(lista, R.id.tv_Asuntos));

        // Tapping a card expands the bottom sheet where the new index is typed.
        tocar(lista, 0, R.id.Cardlist);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(o.findViewById(R.id.Bottom_sheet_indice)).getState());
        ((EditText) o.findViewById(R.id.edt_Indice)).setText("2");
        o.findViewById(R.id.Aceptar).performClick();
        waitFor("the new order", () -> ShadowToast.showedToast("Orden actualizado"));
        assertEquals("2", Backend.one("SELECT Orden FROM cot_cotizaciones WHERE ID = ?", utiles));

        // Saving does not reorder the shown list; it follows only after a swipe reload.
        deslizar(o.findViewById(R.id.refrescar));
        // Rows now run by ascending Orden, Oficina with 0 before Utiles with 2.
        waitFor("the list in its new order", () -> filas(lista, R.id.tv_Asuntos).equals("Oficina;Utiles escolares;"));
        assertEquals("0;2;", filas(lista, R.id.et_Orden));
    }

    @Test
    public void aReloadThatStopsPartwayLeavesTheShownRowsTheirQuotations() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = bd(menu);
        String cuaderno = producto(bd, "750100", "Cuaderno", "25.50");
        String utiles = cotizacion(bd, "0", "Utiles escolares", cuaderno, "Cuaderno", 3, 25.5);
        String oficina = cotizacion(bd, "0", "Oficina", cuaderno, "Cuaderno", 10, 25.5);

        VistaCotizaciones v = abrir(menu, R.id.nav_vista_cotizacion, VistaCotizaciones.class);
        waitFor("the list", () -> ((RecyclerView) v.findViewById(R.id.catalogoActivo)).getAdapter() != null);
        v.findViewById(R.id.btn_ordenar).performClick();
        ActivityOrdenarCot o = Robolectric.buildActivity(ActivityOrdenarCot.class, iniciada(v, ActivityOrdenarCot.class)).setup().get();
        RecyclerView lista = o.findViewById(R.id.catalogoCotizaciones);
        waitFor("the quotations", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);

        // the first quotation has lost its subject, so the reload stops at it and the list stays as shown
        Backend.update("UPDATE cot_cotizaciones SET Asunto = NULL WHERE ID = ?", utiles);
        SwipeRefreshLayout swipe = o.findViewById(R.id.refrescar);
        deslizar(swipe);
        // The spinner stops once the reload has ended, even though it failed at the quotation with
        // no subject.
        waitFor("the reload", () -> !swipe.isRefreshing());
        assertEquals("Error de conexión con el servidor", toast());
        // Row 1 still shows Oficina from before the failed reload, so the 5 must land on oficina's
        // ID and not on whatever a half-finished reload left behind.
        tocar(lista, 1, R.id.Cardlist);
        ((EditText) o.findViewById(R.id.edt_Indice)).setText("5");
        o.findViewById(R.id.Aceptar).performClick();
        waitFor("the new order", () -> ShadowToast.showedToast("Orden actualizado"));
        assertEquals("5", Backend.one("SELECT Orden FROM cot_cotizaciones WHERE ID = ?", oficina));
    }
}
