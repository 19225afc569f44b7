/*
 * Exercises the quotations screen, which holds active and disabled quotations in two lists on
 * tabs. Two quotations are seeded, one for a client and one with client "0". The test checks their
 * rows, disables one and enables it again through row menus, checking Estado in cot_cotizaciones
 * each time. Finally it opens the other as a PDF in Admin_Reportes.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.CotizacionesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.adaptador_cot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The list of quotations: active and disabled ones, disabling, enabling, and a quotation as PDF. */
public class VistaCotizacionesTest extends AppTest {

    @Test
    public void quotationsAreListedDisabledEnabledAndOpenedAsPdf() throws Exception {
        Admin_Menu menu = LoginTest.ownerMenu("ana");
        String bd = bd(menu);
        String cuaderno = producto(bd, "750100", "Cuaderno", "25.50");
        String sol = cliente(bd, "Papeleria Sol");
        String utiles = cotizacion(bd, sol, "Utiles escolares", cuaderno, "Cuaderno", 3, 25.5);
        // Client "0" is listed as "general", as the client column check shows.
        String oficina = cotizacion(bd, "0", "Oficina", cuaderno, "Cuaderno", 10, 25.5);

        VistaCotizaciones v = abrir(menu, R.id.nav_vista_cotizacion, VistaCotizaciones.class);
        RecyclerView activas = v.findViewById(R.id.catalogoActivo), inactivas = v.findViewById(R.id.catalogoInactivo);
        waitFor("the lists", () -> activas.getAdapter() != null && inactivas.getAdapter() != null);
        // Each list is read as its cells joined with a trailing ";".
        assertEquals("Utiles escolares;Oficina;", filas(activas, R.id.asunto));
        assertEquals("Papeleria Sol;general;", filas(activas, R.id.cliente));
        // 3 × 25.50 = 76.50 and 10 × 25.50 = 255.00.
        assertEquals("76.50;255.00;", filas(activas, R.id.importe));
        // With nothing disabled, the inactive list holds one placeholder row.
        assertEquals(1, inactivas.getAdapter().getItemCount()); // "Sin Cotizaciones Inactivas"

        tocar(activas, 1);
        // The eliminar item disables the quotation: its row stays in the table with Estado 0.
        elegir(R.id.eliminar);
        // The inactive list only holds real quotations once its adapter becomes an adaptador_cot
        // instead of the placeholder.
        waitFor("the disabled quotation", () -> ShadowToast.showedToast("Cotizacion deshabilitada")
                && inactivas.getAdapter() instanceof adaptador_cot && activas.getAdapter().getItemCount() == 1);
        assertEquals("0", Backend.one("SELECT Estado FROM cot_cotizaciones WHERE ID = ?", oficina));
        assertEquals("Utiles escolares;", filas(activas, R.id.asunto));

        ((TabHost) v.findViewById(R.id.host)).setCurrentTab(1);
        assertEquals("Oficina;", filas(inactivas, R.id.asunto));
        tocar(inactivas, 0);
        // habilitar2 sets Estado back to 1 and moves the quotation to the active list.
        elegir(R.id.habilitar2);
        waitFor("the enabled quotation", () -> ShadowToast.showedToast("Cotizacion habilitada")
                && activas.getAdapter().getItemCount() == 2);
        assertEquals("1", Backend.one("SELECT Estado FROM cot_cotizaciones WHERE ID = ?", oficina));

        ((TabHost) v.findViewById(R.id.host)).setCurrentTab(0);
        // Row 0 is "Utiles escolares", the quotation for Papeleria Sol.
        tocar(activas, 0);
        elegir(R.id.visualizar);
        Intent intent = iniciada(v, Admin_Reportes.class);
        String enPdf = pdf(intent.getStringExtra("path"));
        // The PDF text must carry the folio, the client's name and the product.
        assertTrue(enPdf, enPdf.contains("Folio: " + utiles) && enPdf.contains("Cliente: Papeleria Sol") && enPdf.contains("Cuaderno"));
    }
}
