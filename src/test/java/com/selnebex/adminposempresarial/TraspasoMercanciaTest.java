/*
 * Tests the warehouse-transfer screen end to end. Products are picked from the products tab, each
 * with a quantity dialog, and origin and destination warehouses are chosen on the transfer tab.
 * The transfer is then saved or refused. A saved transfer is checked in stock, in the movements
 * table, in the list tab and in its details dialog. A transfer from a warehouse to itself must
 * change nothing. Each test ends by recreating the activity, as a rotation does, and checks that
 * the open dialog does not survive without the data it showed.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.InventarioDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen.ActivityTraspasoMercancia;
import com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen.DialogCantidadTraspaso;
import com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen.DialogDetallesListaTraspaso;
import com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen.FragmentLista;
import com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen.FragmentProductos;
import com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen.FragmentTraspaso;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class TraspasoMercanciaTest extends AppTest {

    /** Puts a quantity of the product of row i into the transfer. */
    static void agregar(ActivityTraspasoMercancia a, int i, String cantidad) {
        // Waits until row i exists, because the products load asynchronously after the screen
        // opens.
        RecyclerView lista = fragmento(a, FragmentProductos.class).getView().findViewById(R.id.list_prod);
        waitFor("the products", () -> filas(lista) > i);
        fila(lista, i).performClick();
        // The tap only schedules the quantity dialog; idling lets it attach so fragmento can find
        // it.
        idle();
        DialogCantidadTraspaso dialogo = fragmento(a, DialogCantidadTraspaso.class);
        escribir(vista(dialogo), R.id.cantidad, cantidad);
        vista(dialogo).findViewById(R.id.aceptar).performClick();
        // Lets the accepted quantity reach the transfer tab's list before the next step.
        idle();
    }

    /** The transfer tab, once its warehouses have come, with origin and destination chosen. */
    static View traspaso(ActivityTraspasoMercancia a, String origen, String destino) {
        View t = fragmento(a, FragmentTraspaso.class).getView();
        // The warehouses load asynchronously, so nothing can be chosen until the origin spinner
        // has them.
        waitFor("the warehouses", () -> cargado(t.findViewById(R.id.spinnerOrigen)));
        elegir(t.findViewById(R.id.spinnerOrigen), origen);
        elegir(t.findViewById(R.id.spinnerDestino), destino);
        return t;
    }

    @Test
    public void movesProductsFromOneWarehouseToAnother() throws Exception {
        InventarioDatos d = new InventarioDatos();
        int bodega = d.almacen("Bodega"), tienda = d.almacen("Tienda");
        // The stock after saving shows that 10 units of milk and 5 of bread start in Bodega. The
        // 18 and 20 are the amounts the transfer total is built from.
        int leche = d.producto("7502", "Leche entera", 18, 26, 10, 0, 0), pan = d.producto("7501", "Pan blanco", 20, 35, 5, 0, 0);

        ActivityTraspasoMercancia a = d.abrir(R.id.traspaso, ActivityTraspasoMercancia.class);
        // Row 0 is Leche entera and row 1 Pan blanco, as the stock checks below confirm.
        agregar(a, 0, "3");
        agregar(a, 1, "2");
        View t = traspaso(a, "Bodega", "Tienda");
        assertEquals(2, filas(t.findViewById(R.id.list)));
        assertEquals("94.00", text(t, R.id.ediTotal)); // 3 × 18 + 2 × 20
        escribir(t, R.id.edtFolio, "T-7");
        escribir(t, R.id.edtObservaciones, "Surtido");
        t.findViewById(R.id.btnGuardar).performClick();
        waitFor("the saved transfer", () -> "Se ha guardado correctamente".equals(toast()));
        // Milk goes 10−3=7 in Bodega and 0+3=3 in Tienda; bread goes 5−2=3 and 0+2=2.
        assertEquals("7.0|3.0|3.0|2.0", existencia(leche, bodega) + "|" + existencia(leche, tienda) + "|"
                + existencia(pan, bodega) + "|" + existencia(pan, tienda));
        // The amount comes back from the table with four decimals, 94 → "94.0000".
        assertEquals("T-7|Surtido|94.0000", Backend.one("SELECT CONCAT_WS('|', Folio, Observaciones, Importe) FROM movimientos WHERE Tipo = 'Traspaso'"));

        RecyclerView lista = fragmento(a, FragmentLista.class).getView().findViewById(R.id.list_lista);
        // The saved transfer must appear in the list tab as exactly one row.
        waitFor("the transfer listed", () -> filas(lista) == 1);
        View fila = fila(lista, 0);
        // The row shows origin, destination and the user who saved it.
        assertEquals("Bodega|Tienda|ana", text(fila, R.id.origenp1) + "|" + text(fila, R.id.almacenp1) + "|" + text(fila, R.id.usuariop1));
        fila.performClick();
        // Opens the row's details through its menu option.
        opcion(R.id.Detalleslista);
        RecyclerView lineas = vista(fragmento(a, DialogDetallesListaTraspaso.class)).findViewById(R.id.movimientosEntradas);
        waitFor("the transfer's lines", () -> filas(lineas) == 2);
        View linea = fila(lineas, 0);
        assertEquals("Leche entera|18.00|Bodega|Tienda|3.00", text(linea, R.id.nomD) + "|" + text(linea, R.id.importeD) + "|"
                + text(linea, R.id.origenD) + "|" + text(linea, R.id.destinoD) + "|" + text(linea, R.id.cantidadD));
        // a rotation: made again without its transfer, the dialog closes
        a.recreate();
        idle();
        // The latest dialog is the details one opened above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTransferWithinOneWarehouseIsRefused() throws Exception {
        InventarioDatos d = new InventarioDatos();
        int bodega = d.almacen("Bodega");
        d.almacen("Tienda");
        int leche = d.producto("7502", "Leche entera", 18, 26, 10, 0, 0);

        ActivityTraspasoMercancia a = d.abrir(R.id.traspaso, ActivityTraspasoMercancia.class);
        agregar(a, 0, "3");
        // The same warehouse is chosen as origin and destination.
        View t = traspaso(a, "Bodega", "Bodega");
        t.findViewById(R.id.btnGuardar).performClick();
        waitFor("the refusal", () -> "No se ha guardado correctamente".equals(toast()));
        // Bodega still holds its starting 10 units of milk.
        assertEquals(10.0, existencia(leche, bodega), 0);
        // The refused line stays in the transfer list rather than being cleared.
        assertEquals(1, filas(t.findViewById(R.id.list)));
        // No movement row was written; the query yields null when nothing matches.
        assertEquals(null, Backend.one("SELECT ID FROM movimientos WHERE Tipo = 'Traspaso'"));
        // a rotation while a quantity is asked: made again without its product, the dialog closes
        fila(fragmento(a, FragmentProductos.class).getView().findViewById(R.id.list_prod), 0).performClick();
        // Lets the quantity dialog attach before the activity is recreated under it.
        idle();
        a.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
