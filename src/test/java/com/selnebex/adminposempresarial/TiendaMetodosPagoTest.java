/*
 * Checks the payment-methods dialog that a long press on the pay tab's expand button opens. Two
 * milks at 25 make a 50.00 total. The dialog's first child tab lists the nine fixed methods and
 * its second the one business method inserted before the store opens. An amount short of the total
 * is refused with a toast and no sale row. Once both tabs add up to 50, the sale is saved with
 * each tab's amount in ventas_metodos.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Tienda.ActivityTienda;
import com.selnebex.adminposempresarial.Tienda.DialogMetodosPago.DialogMetodosPago;
import com.selnebex.adminposempresarial.Tienda.DialogMetodosPago.fragmentMetodosFijos;
import com.selnebex.adminposempresarial.Tienda.DialogMetodosPago.fragmentMetodosPersonalizados;
import com.selnebex.adminposempresarial.Tienda.FragmentCarrito;
import com.selnebex.adminposempresarial.Tienda.FragmentPagar;

import org.junit.Test;

import backend.Backend;

/** Job 6: the payment-methods dialog, which pays only when its fixed and business methods add up to the total. */
public class TiendaMetodosPagoTest extends TiendaTest {

    /** Types an amount in the method's row of a tab of the dialog. */
    private static void importe(androidx.fragment.app.Fragment pestana, int fila, String importe) {
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out yet, so
        // callers let a frame pass with cuadro before typing here.
        RecyclerView lista = pestana.getView().findViewById(R.id.recyclerView);
        ((EditText) lista.findViewHolderForAdapterPosition(fila).itemView.findViewById(R.id.ed_importe)).setText(importe);
    }

    @Test
    public void theDialogPaysOnceTheFixedAndBusinessMethodsMakeTheTotal() throws Exception {
        ActivityTienda tienda = tiendaAbierta("ana", () -> {
            producto("7501", "Leche entera", 25, 10, clasificacion("Lacteos"));
            Backend.update("INSERT INTO aj_metodos_pago (BaseDatos, Descripcion) VALUES (?, 'Vales de la empresa')", bd);
        });
        porCodigo(pestana(tienda, FragmentCarrito.class), "2", "7501");

        FragmentPagar pagar = pestana(tienda, FragmentPagar.class);
        waitFor("the clients", () -> ((Spinner) pagar.getView().findViewById(R.id.clientes)).getCount() > 0);
        // The long press opens the methods dialog; a plain click, as the split-payment sale tests
        // use, expands the pay tab's own split fields instead.
        pagar.getView().findViewById(R.id.Expand).performLongClick();
        DialogMetodosPago dialogo = dialogo(tienda.getSupportFragmentManager(), "Metodos de pago");
        View v = vista(dialogo);
        assertEquals("$50.00", text(v, R.id.Txt_Total));
        // The child fragments come in tab order, index 0 the fixed methods and index 1 the
        // business's own, and both casts rely on that order.
        fragmentMetodosFijos fijos = (fragmentMetodosFijos) dialogo.getChildFragmentManager().getFragments().get(0);
        fragmentMetodosPersonalizados propios = (fragmentMetodosPersonalizados) dialogo.getChildFragmentManager().getFragments().get(1);
        // The lists fill asynchronously; the counts are the nine fixed methods and the single
        // business method inserted while preparing the data.
        waitFor("the methods", () -> fijos.modeloMetodoCobrars.size() == 9 && propios.modeloMetodoCobrars.size() == 1);
        cuadro();

        // a keystroke while the list is refreshed (as when the second reply comes) waits for the rows
        RecyclerView filas = fijos.getView().findViewById(R.id.recyclerView);
        // The field is taken from the row before the refresh, so the keystroke lands on a holder
        // that the pending rebind is about to reuse; cuadro then runs that layout pass.
        EditText efectivo = filas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ed_importe);
        filas.getAdapter().notifyDataSetChanged();
        efectivo.setText("3");
        cuadro();

        // 30.00 in cash (the first fixed method) is not yet the total
        importe(fijos, 0, "30");
        // Change is received minus total: 30 − 50 gives −20.00.
        assertEquals("$-20.00", text(v, R.id.Txt_Cambio));
        clic(v, R.id.btn_metodo_pagar);
        assertEquals("El monto recibido debe de ser igual al total", toast());
        // The refusal writes no sale.
        assertNull(Backend.one("SELECT ID FROM ventas"));

        // the rest in the business's vouchers
        importe(propios, 0, "20");
        // The 30 typed in the fixed tab plus the 20 in the business tab make the 50.00 received.
        assertEquals("$50.00", text(v, R.id.Txt_Recibido));
        clic(v, R.id.btn_metodo_pagar);
        String folio = text(dialogoCon(R.id.txtFolioVenta).getWindow().getDecorView(), R.id.txtFolioVenta);
        // Each tab's amount is stored under its own method id, 30 under 11 and 20 under 99.
        assertEquals(30, numero("SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 11", folio), 0);
        assertEquals(20, numero("SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 99", folio), 0);
        assertEquals(50, numero("SELECT Importe FROM ventas WHERE ID = ?", folio), 0);
        // Efectivo records the 50 received across both methods, which equals the total.
        assertEquals(50, numero("SELECT Efectivo FROM ventas WHERE ID = ?", folio), 0);
    }
}
