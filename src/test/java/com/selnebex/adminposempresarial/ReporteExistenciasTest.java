/*
 * Exercises the stock report's three tabs (all products, by brand, by provider) and checks the
 * PDFs opened by the general, negative and positive buttons. lista waits until a tab's spinner has
 * been filled before a test picks from it. Other tests cover two reports tapped back to back and a
 * provider tab with no providers, where a toast appears and the report sheet stays as it was.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.selnebex.adminposempresarial.Reporte_Existencia.Reporte_Exis_GeneralFragment;
import com.selnebex.adminposempresarial.Reporte_Existencia.Reporte_Exis_MarcasFragment;
import com.selnebex.adminposempresarial.Reporte_Existencia.Reporte_Exis_ProveedoresFragment;
import com.selnebex.adminposempresarial.Reporte_Existencia.Reporte_Existencia;

import org.junit.Test;

public class ReporteExistenciasTest extends AppTest {

    static Spinner lista(View pestana) {
        // Every tab uses the same spinner id, spinner_marca. The wait needs at least one entry, so
        // on a tab with no entries the condition never holds.
        Spinner s = pestana.findViewById(R.id.spinner_marca);
        waitFor("the list to pick from", () -> s.getAdapter() != null && s.getAdapter().getCount() > 0);
        return s;
    }

    @Test
    public void stockOfAllProductsOfABrandAndOfASupplierAsPdfs() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long bimbo = insertar("marcas", "basedatos, Descripcion", bd, "Bimbo"), lala = insertar("marcas", "basedatos, Descripcion", bd, "Lala");
        long sur = proveedor(bd, "DSur", "Distribuidora Sur");
        // Stocks are 20, 0 and -3, one product each for positive, zero and negative. Pan and Queso
        // share provider DSur, and Leche has none.
        producto(bd, "750100", "Pan blanco", 10, 30, 20, bimbo, sur, null);
        producto(bd, "750200", "Leche entera", 15, 25, 0, lala, null, null);
        producto(bd, "750300", "Queso fresco", 40, 70, -3, lala, sur, null);

        Reporte_Existencia existencia = abrir(menu, R.id.nav_reportes_Existencias, Reporte_Existencia.class);
        View general = pestana(existencia, Reporte_Exis_GeneralFragment.class);
        // The all-stock button is tapped first. The general button then produces a PDF that lists
        // all three products with brand, provider and the -3.00 stock.
        general.findViewById(R.id.buttonTodasExistencias).performClick();
        String todas = pdf(existencia, () -> general.findViewById(R.id.Exist_Generales).performClick());
        assertTrue(todas, todas.contains("Pan blanco") && todas.contains("Leche entera") && todas.contains("Queso fresco"));
        assertTrue(todas.contains("Bimbo") && todas.contains("DSur") && todas.contains("-3.00"));

        View marcas = pestana(existencia, Reporte_Exis_MarcasFragment.class);
        // Position 1 gives Lala's report. Its only negative product is Queso fresco, because
        // Leche's stock of 0 is not negative.
        lista(marcas).setSelection(1);
        marcas.findViewById(R.id.botonmarca).performClick();
        String negativas = pdf(existencia, () -> marcas.findViewById(R.id.Exist_Negativas).performClick());
        assertTrue(negativas, negativas.contains("Queso fresco") && negativas.contains("Lala"));
        assertFalse(negativas.contains("Leche entera") || negativas.contains("Pan blanco"));

        View proveedores = pestana(existencia, Reporte_Exis_ProveedoresFragment.class);
        // Position 0 is DSur, the only provider. Among its products, only Pan blanco has positive
        // stock (20), so Queso's -3 is left out.
        lista(proveedores).setSelection(0);
        proveedores.findViewById(R.id.botonmarca).performClick();
        String positivas = pdf(existencia, () -> proveedores.findViewById(R.id.Exist_Positivas).performClick());
        assertTrue(positivas, positivas.contains("Pan blanco") && positivas.contains("20.00"));
        assertFalse(positivas.contains("Queso fresco") || positivas.contains("Leche entera"));
    }

    @Test
    public void theGeneralTabListsTheBrands() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        insertar("marcas", "basedatos, Descripcion", bd, "Bimbo");
        insertar("marcas", "basedatos, Descripcion", bd, "Lala");

        Reporte_Existencia existencia = abrir(menu, R.id.nav_reportes_Existencias, Reporte_Existencia.class);
        Spinner marcas = lista(pestana(existencia, Reporte_Exis_GeneralFragment.class));
        // Two brands give exactly two entries, with Lala second as inserted.
        assertEquals(2, marcas.getAdapter().getCount());
        assertEquals("Lala", marcas.getAdapter().getItem(1));
    }

    @Test
    public void twoReportsTappedAtOnceGiveTwoPdfs() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        producto(bd, "750100", "Pan blanco", 10, 30, 20, null, null, null);
        producto(bd, "750300", "Queso fresco", 40, 70, -3, null, null, null);

        Reporte_Existencia existencia = abrir(menu, R.id.nav_reportes_Existencias, Reporte_Existencia.class);
        View general = pestana(existencia, Reporte_Exis_GeneralFragment.class);
        general.findViewById(R.id.buttonTodasExistencias).performClick();
        // Activities started earlier are cleared so the count below sees only the intents from the
        // two taps.
        shadowOf(existencia).clearNextStartedActivities();
        general.findViewById(R.id.Exist_Generales).performClick();
        general.findViewById(R.id.Exist_Negativas).performClick();
        // both answers are read before the first one is shown
        Thread.sleep(1000);
        int[] pdfs = {0};
        // Each poll drains every started intent and counts those aimed at Admin_Reportes. The wait
        // ends once two have been counted.
        waitFor("two PDFs", () -> {
            Intent i;
            while ((i = shadowOf(existencia).getNextStartedActivity()) != null) {
                if (Admin_Reportes.class.getName().equals(i.getComponent().getClassName())) pdfs[0]++;
            }
            return pdfs[0] == 2;
        });
    }

    @Test
    public void withoutProvidersTheProviderButtonOpensNoReports() throws Exception {
        Admin_Menu menu = dueno("ana");
        producto(bd(menu), "750100", "Pan blanco", 10, 30, 20, null, null, null);

        Reporte_Existencia existencia = abrir(menu, R.id.nav_reportes_Existencias, Reporte_Existencia.class);
        View proveedores = pestana(existencia, Reporte_Exis_ProveedoresFragment.class);
        Spinner lista = proveedores.findViewById(R.id.spinner_marca);
        waitFor("the (empty) list of providers", () -> lista.getAdapter() != null);
        // The sheet state is read before the tap so the last assert can show the tap left it
        // unchanged.
        int hoja = Reporte_Exis_ProveedoresFragment.bottomSheetBehavior.getState();
        tap(proveedores.findViewById(R.id.botonmarca));
        idle();
        // idle lets the click's work finish before the toast is read.
        assertEquals("NO TIENE PROVEEDORES", toast());
        // the report sheet stays shut: its buttons would look for the picked provider in the empty list
        assertEquals(hoja, Reporte_Exis_ProveedoresFragment.bottomSheetBehavior.getState());
    }
}
