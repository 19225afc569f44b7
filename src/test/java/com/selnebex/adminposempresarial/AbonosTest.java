/*
 * Drives the Abonos screen under Robolectric against a database seeded with helper calls, and
 * waits for its asynchronous loads with esperar. Assertions check both on-screen text and database
 * rows read through Backend. The first test pays part of one credit sale, then the remaining
 * balance across sales, and checks receipts, a reprint, and the debt document. The second checks
 * that amounts typed with a currency sign and a thousands comma are accepted, and that a recreated
 * screen drops the whole-balance dialog.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.VentasDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import backend.Backend;

/** Receivables: a client's open credit sales, one paid in part, then the whole balance; receipts and the debt report. */
public class AbonosTest extends AppTest {

    /**
     * Runs pending main-thread work, then waits until a fragment with this tag exists. The cast
     * fails if the tag belongs to a fragment that is not a DialogFragment.
     */
    static DialogFragment dialogo(androidx.appcompat.app.AppCompatActivity a, String etiqueta) {
        idle();
        esperar(etiqueta, () -> a.getSupportFragmentManager().findFragmentByTag(etiqueta) != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(etiqueta);
    }

    /** Pays in the payment dialog shown: amount, method (spinner position), reference. */
    static void pagar(DialogFragment d, String importe, int metodo, String referencia) {
        // The fields are looked up in the dialog's own window, because dialog views are not part
        // of the activity's view hierarchy. Clicking cambiar submits the payment.
        View v = d.getDialog().getWindow().getDecorView();
        teclear(v, R.id.abono, importe);
        ((Spinner) v.findViewById(R.id.spinner)).setSelection(metodo);
        teclear(v, R.id.referencia, referencia);
        v.findViewById(R.id.cambiar).performClick();
    }

    @Test
    public void paysOneCreditSaleInPartThenTheWholeBalancePrintingTheReceipts() throws Exception {
        String bd = negocio("ana");
        empresa(bd);
        // At a price of 30, the two credit sales owe 2 × 30 = 60 and 1 × 30 = 30, so the screen's
        // total should read 90.00.
        int arroz = producto(bd, "750100", "Arroz 1kg", 30, 10);
        int luna = cliente(bd, "Ferreteria Luna", "Coyoacan", 500);
        int primera = venta(bd, "ana", luna, true, arroz, 2);
        int segunda = venta(bd, "ana", luna, true, arroz, 1);
        abrirCaja("ana", bd);
        ByteArrayOutputStream papel = impresora();

        // setup() takes the activity through create, start and resume, so its loads begin before
        // the wait below.
        Abonos a = Robolectric.buildActivity(Abonos.class, pantalla(Abonos.class, "ana", bd)).setup().get();
        RecyclerView adeudos = a.findViewById(R.id.adeudos);
        // Waits until the adapter exists and lists exactly the two open sales.
        esperar("the client's debts", () -> adeudos.getAdapter() != null && adeudos.getAdapter().getItemCount() == 2);
        assertEquals("Coyoacan", ((Spinner) a.findViewById(R.id.ciudad)).getSelectedItem());
        assertEquals("90.00", text(a.getWindow().getDecorView(), R.id.saldototal));

        a.findViewById(R.id.documento).performClick();
        assertTrue(pdf(a).getName().endsWith(".pdf"));

        // 70 is more than the first sale owes; 20 by transfer is taken
        tarjeta(adeudos, 0).performClick();
        DialogFragment abono = dialogo(a, "dialog abonos");
        pagar(abono, "70", 3, "SPEI 123");
        assertEquals("El abono no puede ser mas que el adeudo", toast());
        pagar(abono, "20", 3, "SPEI 123");
        // the receipt is shared at once, before the company data for its header has arrived
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCompartir).performClick();
        assertTrue(pdf(a).getName().endsWith("Ticket_" + primera + ".pdf"));
        // 60 − 20 leaves 40 owed on the first sale, stored with four decimal places.
        esperar("the payment", () -> "40.0000".equals(one("SELECT Saldo FROM ventas WHERE ID = " + primera)));
        Dialog hecho = ShadowDialog.getLatestDialog();
        assertEquals("$20.0", text(hecho.getWindow().getDecorView(), R.id.txtVenta));
        hecho.findViewById(R.id.btnHecho).performClick();
        esperar("the receipt", () -> impreso(papel).contains("Atendido por: ana"));
        assertTrue(impreso(papel), impreso(papel).contains("Folio: " + primera) && impreso(papel).contains("Importe: $20.00")
                && impreso(papel).contains("Referencia: SPEI 123"));
        hecho.findViewById(R.id.imgClose).performClick();
        // The total drops from 90 to 70 once the payment is applied and the dialog closed.
        esperar("the debts after it", () -> "70.00".equals(text(a.getWindow().getDecorView(), R.id.saldototal)));

        // the whole balance, oldest sale first; the last receipt prints again
        a.findViewById(R.id.pagar_deuda).performClick();
        pagar(dialogo(a, "dialog abonos"), "70", 0, "");
        // When MIN and MAX of Liquidada are both 1, every sale in the table is marked settled.
        esperar("both paid", () -> "1 1".equals(one("SELECT MIN(Liquidada) || ' ' || MAX(Liquidada) FROM ventas")));
        // The 70 is split oldest sale first: 40 closes the first sale and 30 the second, after the
        // earlier 20.
        assertEquals("20.0000 40.0000 30.0000", one("SELECT LISTAGG(Importe, ' ') WITHIN GROUP (ORDER BY ID) FROM vta_abonos"));
        assertEquals("0.0000", one("SELECT Saldo FROM ventas WHERE ID = " + segunda));
        Dialog total = ShadowDialog.getLatestDialog();
        encender(papel);
        total.findViewById(R.id.btnHecho).performClick();
        esperar("the total receipt", () -> impreso(papel).contains("Folio: " + segunda));
        // The reprint must add more than 100 characters on top of what had been printed before the
        // button was pressed.
        int antes = impreso(papel).length();
        encender(papel);
        a.findViewById(R.id.reimprimir).performClick();
        esperar("the reprint", () -> impreso(papel).length() > antes + 100);
    }

    @Test
    public void anAmountTypedWithASignAndAThousandsCommaIsPaid() throws Exception {
        String bd = negocio("ana");
        int arroz = producto(bd, "750100", "Arroz 1kg", 30, 50);
        int luna = cliente(bd, "Ferreteria Luna", "Coyoacan", 5000);
        // 40 units at 30 owe 1200, so a payment of 1,000 leaves 200.0000.
        int folio = venta(bd, "ana", luna, true, arroz, 40);
        abrirCaja("ana", bd);

        ActivityController<Abonos> c = Robolectric.buildActivity(Abonos.class, pantalla(Abonos.class, "ana", bd)).setup();
        Abonos a = c.get();
        RecyclerView adeudos = a.findViewById(R.id.adeudos);
        esperar("the client's debt", () -> adeudos.getAdapter() != null && adeudos.getAdapter().getItemCount() == 1);
        tarjeta(adeudos, 0).performClick();
        // The dialog must read "$1,000.00" as 1000, ignoring the sign and the thousands comma.
        pagar(dialogo(a, "dialog abonos"), "$1,000.00", 0, "");
        esperar("the payment", () -> "200.0000".equals(one("SELECT Saldo FROM ventas WHERE ID = " + folio)));
        ShadowDialog.getLatestDialog().findViewById(R.id.imgClose).performClick();
        esperar("the debt after it", () -> "200.00".equals(text(a.getWindow().getDecorView(), R.id.saldototal)));

        // the whole balance, typed with a sign too
        a.findViewById(R.id.pagar_deuda).performClick();
        pagar(dialogo(a, "dialog abonos"), "$200.00", 0, "");
        esperar("the balance paid", () -> "0.0000".equals(one("SELECT Saldo FROM ventas WHERE ID = " + folio)));

        // a rotation while the whole balance is asked: made again without the debt, the dialog closes
        a.findViewById(R.id.pagar_deuda).performClick();
        idle();
        c.recreate();
        idle();
        // After recreate(), the new activity instance must have no payment dialog, because the
        // balance it asked for is no longer set.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("dialog abonos"));
    }

    /**
     * Wraps the checked SQLException as an AssertionError so that the lambdas passed to esperar
     * can call it.
     */
    static String one(String sql) {
        try {
            return Backend.one(sql);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
