/*
 * Checks the simple and the full profit reports on sales of Pan (cost 10, price 30) and Leche
 * (cost 15, price 25), for a range of days and for today. rango types the start and end dates into
 * a range tab and returns the PDF that its botonazo button opens. The later tests check that a
 * range opens a single viewer, that a double tap yields one report, and that leaving the screen
 * before the data arrives starts no report.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import com.selnebex.adminposempresarial.Fragments_Utilidades_simple.Diario_Utilidades;
import com.selnebex.adminposempresarial.Fragments_Utilidades_simple.Rangos_Utilidad_sencillo;
import com.selnebex.adminposempresarial.Fragments_Utilidades_simple.Utilidades_sencillo;
import com.selnebex.adminposempresarial.Reporte_Utilidad.Rangos_Reportes_utilidad;
import com.selnebex.adminposempresarial.Reporte_Utilidad.Reporte_Utilidad;
import com.selnebex.adminposempresarial.Reporte_Utilidad.Reporte_dia_utilidades_Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;

public class ReporteUtilidadTest extends AppTest {

    /** Types a range of days into a range tab and gives the PDF its button opens. */
    static String rango(androidx.fragment.app.FragmentActivity pantalla, View pestana, String desde, String hasta) throws Exception {
        ((EditText) pestana.findViewById(R.id.fechai)).setText(desde);
        ((EditText) pestana.findViewById(R.id.fechaf)).setText(hasta);
        // Both dates are typed as yyyyMMdd text, the format the tests build with SimpleDateFormat.
        return pdf(pantalla, () -> pestana.findViewById(R.id.botonazo).performClick());
    }

    @Test
    public void profitOfARangeAndOfTodayInTheSimpleAndTheFullReport() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        long leche = producto(bd, "750200", "Leche", 15, 25, 50, null, null, null);
        venta(bd, "ana", hace(30), "11", "11", null, pan, "Pan", 1, 30);
        venta(bd, "ana", hace(20), "10", null, null, leche, "Leche", 1, 25);
        venta(bd, "ana", hace(2 * 24 * 60), "11", "11", null, pan, "Pan", 3, 30);
        // The cancelled Leche sale, 10 minutes back, must be left out of every total below.
        cancelar(venta(bd, "ana", hace(10), "11", "11", null, leche, "Leche", 1, 25), hace(5));
        SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
        String antier = dia.format(hace(2 * 24 * 60)), hoy = dia.format(hace(0));

        // sold 145 at a cost of 55 in the three days, 55 at a cost of 25 today; the cancelled sale does not count
        Utilidades_sencillo sencillo = abrir(menu, R.id.nav_reportes_Utilidad_sencillo, Utilidades_sencillo.class);
        // For the range, sales are 30 + 25 + 90 = 145, costs 10 + 15 + 30 = 55 and profit 90. The
        // simple report prints the cost as -$55.00.
        String fechas = rango(sencillo, pestana(sencillo, Rangos_Utilidad_sencillo.class), antier, hoy);
        assertTrue(fechas, fechas.contains("$145.00") && fechas.contains("-$55.00") && fechas.contains("$90.00"));
        // the line of 3: unit price 30, line total 90
        assertTrue(fechas, fechas.contains("Pan 3.00 10.00 30.00 30.00 90.00 60.00"));
        View diario = pestana(sencillo, Diario_Utilidades.class);
        // Today keeps only the two sales from minutes back: 30 + 25 = 55 sold, 10 + 15 = 25 cost,
        // 30 profit.
        String deHoy = pdf(sencillo, () -> diario.findViewById(R.id.Generar).performClick());
        assertTrue(deHoy, deHoy.contains("Total Venta: 55.00") && deHoy.contains("Total Costo: 25.00") && deHoy.contains("Total Utilidad: 30.00"));

        Reporte_Utilidad completo = abrir(menu, R.id.nav_reportes_Utilidad, Reporte_Utilidad.class);
        // The full report shows the same range totals with one decimal place and labels sales as
        // including taxes.
        String fechas17 = rango(completo, pestana(completo, Rangos_Reportes_utilidad.class), antier, hoy);
        assertTrue(fechas17, fechas17.contains("Total Venta con impuestos: 145.0") && fechas17.contains("Total Utilidad: 90.0"));
        View dia17 = pestana(completo, Reporte_dia_utilidades_Fragment.class);
        String deHoy17 = pdf(completo, () -> dia17.findViewById(R.id.Generar).performClick());
        assertTrue(deHoy17, deHoy17.contains("Total Venta con impuestos: 55.0") && deHoy17.contains("Total Utilidad: 30.0"));
    }

    @Test
    public void aRangeOfTheSimpleReportOpensItsViewerOnce() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        venta(bd, "ana", hace(30), "11", "11", null, pan, "Pan", 1, 30);
        String hoy = new SimpleDateFormat("yyyyMMdd").format(hace(0));

        Utilidades_sencillo sencillo = abrir(menu, R.id.nav_reportes_Utilidad_sencillo, Utilidades_sencillo.class);
        rango(sencillo, pestana(sencillo, Rangos_Utilidad_sencillo.class), hoy, hoy);
        // pdf has already taken the one viewer that was started, so no further started activity
        // may remain.
        assertNull(shadowOf(sencillo).getNextStartedActivity());
    }

    @Test
    public void aSecondTapWhileTheRangeLoadsGivesOneReport() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        venta(bd, "ana", hace(30), "11", "11", null, pan, "Pan", 1, 30);
        String hoy = new SimpleDateFormat("yyyyMMdd").format(hace(0));

        Reporte_Utilidad completo = abrir(menu, R.id.nav_reportes_Utilidad, Reporte_Utilidad.class);
        View rango = pestana(completo, Rangos_Reportes_utilidad.class);
        ((EditText) rango.findViewById(R.id.fechai)).setText(hoy);
        ((EditText) rango.findViewById(R.id.fechaf)).setText(hoy);
        // Both taps happen inside one pdf call, and a single report is expected with profit 30 −
        // 10 = 20.
        String reporte = pdf(completo, () -> {
            rango.findViewById(R.id.botonazo).performClick();
            rango.findViewById(R.id.botonazo).performClick();
            // the answer is in before the report is shown
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(reporte, reporte.contains("Total Utilidad: 20.0"));
        // Waiting a full second gives a late second report time to start before the test checks
        // that none did.
        long fin = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > fin);
        assertNull(shadowOf(completo).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenBeforeTheReportArrives() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 30, 50, null, null, null);
        venta(bd, "ana", hace(30), "11", "11", null, pan, "Pan", 1, 30);
        String hoy = new SimpleDateFormat("yyyyMMdd").format(hace(0));

        NavigationView drawer = menu.findViewById(R.id.nav_view);
        // The screen is built from the intent the drawer item started, using an ActivityController
        // so the test can drive its lifecycle through to destroy.
        menu.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reportes_Utilidad));
        ActivityController<Reporte_Utilidad> completo = Robolectric.buildActivity(Reporte_Utilidad.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        View rango = pestana(completo.get(), Rangos_Reportes_utilidad.class);
        ((EditText) rango.findViewById(R.id.fechai)).setText(hoy);
        ((EditText) rango.findViewById(R.id.fechaf)).setText(hoy);
        // The report is requested, then home is tapped and the activity is paused, stopped and
        // destroyed before the answer can arrive.
        rango.findViewById(R.id.botonazo).performClick();
        completo.get().findViewById(R.id.btnhome).performClick();
        completo.pause().stop().destroy();
        // the answer comes to a screen that is gone: no report
        long fin = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > fin);
        assertNull(shadowOf(completo.get()).getNextStartedActivity());
    }
}
