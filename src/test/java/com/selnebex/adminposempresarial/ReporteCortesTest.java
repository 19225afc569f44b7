/*
 * Checks the tabs of the cuts report: a date range, the current day and a chosen month each give a
 * PDF of the cuts, with funds, sales per method and the cash handed in. Each tab waits through
 * usuarios for its user spinner before generating. A cut from forty days ago must stay out of the
 * reports. The day and month PDFs must each open the viewer once. A user whose name holds a space
 * must still get the day and range reports.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.ReportesDatos.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnebex.adminposempresarial.Reporte_Cortes.Reporte_Corte_Diario;
import com.selnebex.adminposempresarial.Reporte_Cortes.Reporte_meses_cortes;
import com.selnebex.adminposempresarial.Reporte_Cortes.Reportes_corte;
import com.selnebex.adminposempresarial.Reporte_Cortes.rangos_reportes_cortes;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReporteCortesTest extends AppTest {

    /**
     * Finds a tab's user spinner and waits until it holds at least one user, because the report
     * buttons read the chosen user. The spinner is returned so a caller can still change the
     * choice.
     */
    static Spinner usuarios(View pestana, int id) {
        Spinner s = pestana.findViewById(id);
        waitFor("the users", () -> s.getAdapter() != null && s.getAdapter().getCount() > 0);
        return s;
    }

    @Test
    public void cutsOfARangeOfTodayAndOfTheMonthComeAsPdfsWithTheirTotals() throws Exception {
        Admin_Menu menu = dueno("ana");
        String bd = bd(menu);
        long pan = producto(bd, "750100", "Pan", 10, 50, 50, null, null, null);
        // Today's cut ran from two hours to one hour ago, with a 200 fund and 450 handed in.
        corte(bd, "ana", hace(120), hace(60), 200, 450.0);
        // Cash of 5 × 50 = 250; the next two sales are 80 on credit card and 40 by transfer.
        venta(bd, "ana", hace(110), "11", "11", null, pan, "Pan", 5, 50);
        venta(bd, "ana", hace(100), "11", "15", null, pan, "Pan", 1, 80);
        venta(bd, "ana", hace(90), "11", "12", null, pan, "Pan", 1, 40);
        // Forty days old with 999 in its amounts, so any 999 in a report means this cut got in.
        corte(bd, "ana", hace(40 * 24 * 60), hace(40 * 24 * 60 - 30), 999, 999.0);
        String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());

        Reportes_corte cortes = abrir(menu, R.id.nav_reportes_Cortes, Reportes_corte.class);
        View periodo = pestana(cortes, rangos_reportes_cortes.class);
        usuarios(periodo, R.id.nombre);
        ((EditText) periodo.findViewById(R.id.fechai2)).setText(hoy);
        ((EditText) periodo.findViewById(R.id.fechaf2)).setText(hoy);
        String rango = pdf(cortes, () -> periodo.findViewById(R.id.botonazo2).performClick());
        assertTrue(rango, rango.contains("Rango de fechas del " + hoy + " a " + hoy));
        // fund, cash, credit card, transfer and the cash handed in; the cut of 40 days ago is out
        assertTrue(rango, rango.contains("200.00") && rango.contains("250.00") && rango.contains("80.00") && rango.contains("40.00"));
        assertTrue(rango.contains("Total Efectivo Entregado: 450.0"));
        assertFalse(rango.contains("999"));

        View diario = pestana(cortes, Reporte_Corte_Diario.class);
        usuarios(diario, R.id.nombre_c);
        // No dates are entered on this tab, so the report covers the current day.
        String dia = pdf(cortes, () -> diario.findViewById(R.id.Generar_C).performClick());
        // the day of the cut, cut out of its start (the cell wraps it after the year)
        assertTrue(dia, dia.contains(new SimpleDateFormat("MM-dd").format(new Date())));
        assertTrue(dia.contains("Total Efectivo Entregado: 450.0"));

        View meses = pestana(cortes, Reporte_meses_cortes.class);
        usuarios(meses, R.id.nombre);
        ((Spinner) meses.findViewById(R.id.mes)).setSelection(Calendar.getInstance().get(Calendar.MONTH));
        String mes = pdf(cortes, () -> meses.findViewById(R.id.botonazo2).performClick());
        assertTrue(mes, mes.contains("Total Efectivo Entregado: 450.0"));
        assertFalse(mes.contains("999"));
    }

    @Test
    public void theCutsOfTheDayAndOfTheMonthOpenTheViewerOnce() throws Exception {
        Admin_Menu menu = dueno("ana");
        corte(bd(menu), "ana", hace(120), hace(60), 200, 450.0);
        Reportes_corte cortes = abrir(menu, R.id.nav_reportes_Cortes, Reportes_corte.class);

        View diario = pestana(cortes, Reporte_Corte_Diario.class);
        usuarios(diario, R.id.nombre_c);
        assertTrue(pdf(cortes, () -> diario.findViewById(R.id.Generar_C).performClick()).contains("Total Efectivo Entregado: 450.0"));
        // After the PDF is captured and pending work has run, no further activity may be waiting;
        // a second viewer start would show up here.
        idle();
        assertNull(shadowOf(cortes).getNextStartedActivity());

        View meses = pestana(cortes, Reporte_meses_cortes.class);
        usuarios(meses, R.id.nombre);
        ((Spinner) meses.findViewById(R.id.mes)).setSelection(Calendar.getInstance().get(Calendar.MONTH));
        assertTrue(pdf(cortes, () -> meses.findViewById(R.id.botonazo2).performClick()).contains("Total Efectivo Entregado: 450.0"));
        idle();
        assertNull(shadowOf(cortes).getNextStartedActivity());
    }

    @Test
    public void aUserNamedWithASpaceGetsTheCutsOfTheDayAndOfARange() throws Exception {
        // The name holds a space, and the day and range reports must still find this user's cut.
        Admin_Menu menu = dueno("ana maria");
        corte(bd(menu), "ana maria", hace(120), hace(60), 200, 450.0);
        String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Reportes_corte cortes = abrir(menu, R.id.nav_reportes_Cortes, Reportes_corte.class);

        View diario = pestana(cortes, Reporte_Corte_Diario.class);
        usuarios(diario, R.id.nombre_c);
        String dia = pdf(cortes, () -> diario.findViewById(R.id.Generar_C).performClick());
        assertTrue(dia, dia.contains("Total Efectivo Entregado: 450.0"));

        View periodo = pestana(cortes, rangos_reportes_cortes.class);
        usuarios(periodo, R.id.nombre);
        ((EditText) periodo.findViewById(R.id.fechai2)).setText(hoy);
        ((EditText) periodo.findViewById(R.id.fechaf2)).setText(hoy);
        String rango = pdf(cortes, () -> periodo.findViewById(R.id.botonazo2).performClick());
        assertTrue(rango, rango.contains("Total Efectivo Entregado: 450.0"));
    }
}
