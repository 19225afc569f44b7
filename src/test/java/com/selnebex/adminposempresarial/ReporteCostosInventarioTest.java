/*
 * Drives the inventory-cost screens and the products stock report through their UI on one shared
 * catalogue, then checks the text of the PDFs they open. inventario seeds two classifications and
 * four products, and every test except the empty-stock one calls it on the owner's database before
 * opening a screen. boton finds a control that sits beside the cost screen's tabs rather than
 * inside one. Cost is cost times stock: Pan blanco 10×20=200, Leche 15×6=90, Chicle 1×50=50 and
 * Arroz 12×0=0, so the stocked total is 340.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.selnebex.adminposempresarial.Reporte_productos.Costo_inventarios_clasificacion;
import com.selnebex.adminposempresarial.Reporte_productos.Costos_de_inventario;
import com.selnebex.adminposempresarial.Reporte_productos.Costos_inventarios;
import com.selnebex.adminposempresarial.Reporte_productos.Reporte_productos_Existencias;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReporteCostosInventarioTest extends AppTest {

    /** Two classifications and a product without one; Arroz has no stock. */
    static void inventario(String bd) throws Exception {
        // Each product takes code, name, cost, price and stock, then brand and supplier (both null
        // here) and a classification id. The ids from insertar tie Pan blanco and Arroz to
        // Abarrotes and Leche to Lacteos, and Chicle gets none, so it lands under SIN ASIGNAR.
        long abarrotes = insertar("clasificaciones", "basedatos, Descripcion", bd, "Abarrotes");
        long lacteos = insertar("clasificaciones", "basedatos, Descripcion", bd, "Lacteos");
        producto(bd, "750100", "Pan blanco", 10, 30, 20, null, null, abarrotes);
        producto(bd, "750110", "Arroz", 12, 20, 0, null, null, abarrotes);
        producto(bd, "750200", "Leche entera", 15, 25, 6, null, null, lacteos);
        producto(bd, "750300", "Chicle", 1, 2, 50, null, null, null);
    }

    @Test
    public void costOfTheStockInGeneralWithStockAndOfOneClassification() throws Exception {
        Admin_Menu menu = dueno("ana");
        inventario(bd(menu));

        // the menu's products report: one table per classification, the products with stock, costs 200 + 90 + 50
        Reporte_productos_Existencias[] reporte = new Reporte_productos_Existencias[1];
        // The one-element array lets the lambda given to pdf store the opened activity, since a
        // local variable assigned inside a lambda would not compile. Arroz is absent because its
        // stock is 0.
        String existencias = pdf(menu, () -> reporte[0] = abrir(menu, R.id.nav_reportes_productos, Reporte_productos_Existencias.class));
        assertTrue(existencias, existencias.contains("Abarrotes") && existencias.contains("Lacteos") && existencias.contains("SIN ASIGNAR"));
        assertTrue(existencias, existencias.contains("Costos: 340.0") && !existencias.contains("Arroz"));

        Costos_de_inventario costos = abrir(menu, R.id.nav_costos_inventario, Costos_de_inventario.class);
        View porClase = pestana(costos, Costo_inventarios_clasificacion.class);
        Spinner clases = porClase.findViewById(R.id.clasi);
        // The spinner is filled later, so the test waits for all four entries before picking one.
        // Picking earlier could select from an empty or partial adapter.
        waitFor("the classifications", () -> clases.getAdapter() != null && clases.getAdapter().getCount() == 4);
        // Position 3 is the entry whose report lists Leche alone, with cost 15 × 6 = 90.
        escoger(clases, 3);
        String lacteosPdf = pdf(costos, () -> porClase.findViewById(R.id.btgeneral).performClick());
        assertTrue(lacteosPdf, lacteosPdf.contains("Leche") && lacteosPdf.contains("Costos: 90.00"));
        assertFalse(lacteosPdf.contains("Pan blanco"));

        View general = pestana(costos, Costos_inventarios.class);
        // Position 1 of the stock filter gives the report headed "Con existencias", which leaves
        // out Arroz because its stock is 0.
        escoger(general.findViewById(R.id.spinnerexistencia), 1);
        String conExistencia = pdf(costos, () -> general.findViewById(R.id.btgeneral).performClick());
        assertTrue(conExistencia, conExistencia.contains("Pan blanco") && conExistencia.contains("Chicle"));
        assertTrue(conExistencia, conExistencia.contains("Con existencias") && !conExistencia.contains("Arroz"));
    }

    @Test
    public void theCostScreensOwnReportPutsEachClassificationsProductsUnderIt() throws Exception {
        Admin_Menu menu = dueno("ana");
        inventario(bd(menu));
        Costos_de_inventario costos = abrir(menu, R.id.nav_costos_inventario, Costos_de_inventario.class);
        // The screen's own report button is a sibling of btnhome, so the test scans that parent's
        // children for btgeneral, the same way boton does.
        ViewGroup pantalla = (ViewGroup) costos.findViewById(R.id.btnhome).getParent();
        View general = null;
        for (int i = 0; i < pantalla.getChildCount(); i++) {
            if (pantalla.getChildAt(i).getId() == R.id.btgeneral) general = pantalla.getChildAt(i);
        }
        View boton = general;
        String reporte = pdf(costos, () -> boton.performClick());
        // Each heading is searched with a trailing newline so that only a title on its own line
        // counts. The chained comparisons require each heading before its products, in the order
        // Abarrotes, Lacteos, SIN ASIGNAR.
        int abarrotes = reporte.indexOf("Abarrotes\n"), lacteos = reporte.indexOf("Lacteos\n"), sinAsignar = reporte.indexOf("SIN ASIGNAR\n");
        assertTrue(reporte, abarrotes >= 0 && abarrotes < reporte.indexOf("Pan blanco") && reporte.indexOf("Pan blanco") < lacteos
                && lacteos < reporte.indexOf("Leche") && reporte.indexOf("Leche") < sinAsignar && sinAsignar < reporte.indexOf("Chicle"));
        assertTrue(reporte.contains("Costos: 340.0") && !reporte.contains("Arroz"));
    }

    /** The screen's own report button, beside its tabs. */
    static View boton(Costos_de_inventario costos, int id) {
        // Scans the children of btnhome's parent and returns the first one with the given id, or
        // null if none matches.
        ViewGroup pantalla = (ViewGroup) costos.findViewById(R.id.btnhome).getParent();
        for (int i = 0; i < pantalla.getChildCount(); i++) {
            if (pantalla.getChildAt(i).getId() == id) return pantalla.getChildAt(i);
        }
        return null;
    }

    @Test
    public void withoutStockTheCostReportsListAndTotalOnlyTheProductsWithoutStock() throws Exception {
        Admin_Menu menu = dueno("ana");
        inventario(bd(menu));
        Costos_de_inventario costos = abrir(menu, R.id.nav_costos_inventario, Costos_de_inventario.class);

        // the last classification (SIN ASIGNAR: Chicle) has no product without stock
        View general = pestana(costos, Costos_inventarios.class);
        // Position 2 selects the without-stock filter. Only Arroz qualifies, and 12 × 0 gives
        // Costos 0.00.
        escoger(general.findViewById(R.id.spinnerexistencia), 2);
        String sinExistencia = pdf(costos, () -> general.findViewById(R.id.btgeneral).performClick());
        assertTrue(sinExistencia, sinExistencia.contains("Sin existencias") && sinExistencia.contains("Arroz") && !sinExistencia.contains("Pan blanco"));
        assertTrue(sinExistencia, sinExistencia.contains("Costos: 0.00"));

        View porClase = pestana(costos, Costo_inventarios_clasificacion.class);
        Spinner clases = porClase.findViewById(R.id.clasi);
        waitFor("the classifications", () -> clases.getAdapter() != null && clases.getAdapter().getCount() == 4);
        // On the classification spinner, position 2 is Abarrotes, and Arroz is its only product
        // without stock.
        escoger(clases, 2);
        escoger(porClase.findViewById(R.id.spinnerexistencia), 2);
        String abarrotes = pdf(costos, () -> porClase.findViewById(R.id.btgeneral).performClick());
        assertTrue(abarrotes, abarrotes.contains("Arroz") && !abarrotes.contains("Pan blanco") && abarrotes.contains("Costos: 0.00"));

        // On the screen's own spinner, position 1 is already the without-stock choice, unlike the
        // tab spinners where it is position 2. Its report spells the title "Sin Existencias" and
        // prints the total as 0.0 followed by a space.
        escoger((Spinner) boton(costos, R.id.spinnerexistencia), 1);
        String propio = pdf(costos, () -> boton(costos, R.id.btgeneral).performClick());
        assertTrue(propio, propio.contains("Sin Existencias") && propio.contains("Arroz") && !propio.contains("Pan blanco"));
        assertTrue(propio, propio.contains("Costos: 0.0 "));
    }

    @Test
    public void theCostScreensOwnReportWorksBeforeTheStorageIsAllowed() throws Exception {
        Admin_Menu menu = dueno("ana");
        inventario(bd(menu));
        // not allowed yet (asked on opening), or never on newer Android
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Costos_de_inventario costos = abrir(menu, R.id.nav_costos_inventario, Costos_de_inventario.class);
        // Clicking right after opening checks that this report is still produced while the storage
        // permission stays denied.
        String reporte = pdf(costos, () -> boton(costos, R.id.btgeneral).performClick());
        assertTrue(reporte, reporte.contains("Pan blanco") && reporte.contains("Costos: 340.0"));
    }

    @Test
    public void theProductsReportStartsOnceTheUserAllowsTheStorage() throws Exception {
        Admin_Menu menu = dueno("ana");
        inventario(bd(menu));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Reporte_productos_Existencias reporte = abrir(menu, R.id.nav_reportes_productos, Reporte_productos_Existencias.class);
        // the user allows it in the prompt that opening asked for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test calls the permission callback itself with a grant, as the system would after
        // the prompt. The report is expected to come from that call.
        String existencias = pdf(reporte, () -> reporte.onRequestPermissionsResult(1000,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertTrue(existencias, existencias.contains("Pan blanco") && existencias.contains("Costos: 340.0"));
    }

    @Test
    public void theProductsReportOfAnEmptyStockSaysSoAndOpensNoPdf() throws Exception {
        Admin_Menu menu = dueno("ana");
        Reporte_productos_Existencias reporte = abrir(menu, R.id.nav_reportes_productos, Reporte_productos_Existencias.class);
        // With no products at all, opening the report shows this toast, starts no viewer activity
        // and finishes the screen.
        waitFor("the toast", () -> ShadowToast.showedToast("No se encontraron datos para generar el reporte"));
        assertNull(shadowOf(reporte).getNextStartedActivity());
        assertTrue(reporte.isFinishing());
    }
}
