/*
 * Tests the goods-receipt screen, where a product list, an entry form and a list of saved entries
 * are three fragments of one activity. Products are added to the entry either by tapping a row or
 * by typing a code in the barcode dialog. Both paths end in the same quantity dialog, which adds
 * the line to the entry. Saving with a warehouse and a supplier raises the stock in that
 * warehouse, empties the entry, and lists the saved entry with its lines. The second test sets a
 * reader flag in preferences and feeds keystroke codes into the barcode field.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.InventarioDatos.*;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.ActivityEntradaMercancia;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.DialogCantidadEntradas;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.DialogCodigodeBarras;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.DialogDetallesListaEntrada;

import org.junit.Test;

public class EntradaMercanciaTest extends AppTest {

    @Test
    public void entersGoodsPickedByTapAndByCodeIntoAWarehouseFromASupplier() throws Exception {
        InventarioDatos d = new InventarioDatos();
        d.almacen("Bodega");
        // Only the second warehouse is kept, because the entry goes there and the stock is checked
        // there, not in the first.
        int tienda = d.almacen("Tienda");
        d.proveedor("Distribuidora Sur");
        int leche = d.producto("7502", "Leche entera", 18, 26, 0, 0, 0), pan = d.producto("7501", "Pan blanco", 20, 35, 0, 0, 0);

        ActivityEntradaMercancia a = d.abrir(R.id.entrada, ActivityEntradaMercancia.class);
        View productos = a.inventario_productos.getView(), entrada = a.inventario_entradas.getView();
        RecyclerView lista = productos.findViewById(R.id.list_prod);
        waitFor("the products", () -> filas(lista) == 2);

        // milk by a tap, 4 of it; bread by its typed code, 2 with the + button
        fila(lista, 0).performClick();
        idle();
        // The quantity dialog is looked up by class, so it must be the one now attached to the
        // activity.
        DialogCantidadEntradas cantidad = fragmento(a, DialogCantidadEntradas.class);
        escribir(vista(cantidad), R.id.cantidad, "4");
        vista(cantidad).findViewById(R.id.aceptar).performClick();
        idle();
        productos.findViewById(R.id.codigodebarras).performClick();
        idle();
        DialogCodigodeBarras codigo = fragmento(a, DialogCodigodeBarras.class);
        escribir(vista(codigo), R.id.barrasManual, "7501");
        // The typed code is looked up and opens the same quantity dialog as a tap, already filled
        // with the matching product.
        vista(codigo).findViewById(R.id.escanear_codigo).performClick();
        idle();
        DialogCantidadEntradas otra = fragmento(a, DialogCantidadEntradas.class);
        assertEquals("Pan blanco", text(vista(otra), R.id.nom));
        vista(otra).findViewById(R.id.masimagen2).performClick();
        vista(otra).findViewById(R.id.masimagen2).performClick();
        vista(otra).findViewById(R.id.aceptar).performClick();
        idle();

        // The spinners fill asynchronously, and elegir needs their items, so the test waits for
        // both before choosing.
        waitFor("the warehouses and suppliers", () -> cargado(entrada.findViewById(R.id.spinnerAlmacen))
                && cargado(entrada.findViewById(R.id.spinnerProveedor)));
        assertEquals(2, filas(entrada.findViewById(R.id.list_entrada)));
        assertEquals("112.00", text(entrada, R.id.edt_Total)); // 4 × 18 + 2 × 20
        elegir(entrada.findViewById(R.id.spinnerAlmacen), "Tienda");
        elegir(entrada.findViewById(R.id.spinnerProveedor), "Distribuidora Sur");
        escribir(entrada, R.id.edt_Observaciones, "Factura 881");
        entrada.findViewById(R.id.btn_Guardar).performClick();
        waitFor("the saved entry", () -> "Se ha guardado correctamente".equals(toast()));
        assertEquals(4.0, existencia(leche, tienda), 0);
        assertEquals(2.0, existencia(pan, tienda), 0);
        // A successful save clears the pending lines from the entry form.
        assertEquals(0, filas(entrada.findViewById(R.id.list_entrada)));

        // the list shows the entry; its details show its lines
        RecyclerView entradas = a.inventario_lista.getView().findViewById(R.id.listaentrada);
        waitFor("the entry listed", () -> filas(entradas) == 1);
        View fila = fila(entradas, 0);
        // The saved row joins warehouse, supplier, total, note and user, so one assertion checks
        // them all in order.
        assertEquals("Tienda|Distribuidora Sur|112.00|Factura 881|ana", text(fila, R.id.almacenpe) + "|" + text(fila, R.id.origenpe)
                + "|" + text(fila, R.id.impor) + "|" + text(fila, R.id.observa) + "|" + text(fila, R.id.usuariope));
        // The product list refreshes after the save: the first row, milk, now shows the 4
        // received.
        waitFor("the stock shown", () -> text(fila(lista, 0), R.id.costpro1).equals("4.00"));
        fila.performClick();
        // A tap on the saved entry brings up options, and the details option opens the dialog with
        // its lines.
        opcion(R.id.Detalleslista);
        View detalles = vista(fragmento(a, DialogDetallesListaEntrada.class));
        RecyclerView lineas = detalles.findViewById(R.id.movimientosEntradas);
        waitFor("the entry's lines", () -> filas(lineas) == 2);
        // Milk's line repeats the 18.00 it cost and the 4.00 received, matching what the quantity
        // dialog entered.
        assertEquals("Leche entera|18.00|4.00", text(fila(lineas, 0), R.id.nomMovimiento) + "|"
                + text(fila(lineas, 0), R.id.costMovimiento) + "|" + text(fila(lineas, 0), R.id.cantiMovimiento));
    }

    @Test
    public void aReaderInCodeModeScansOneCodeAfterAnother() throws Exception {
        InventarioDatos d = new InventarioDatos();
        d.almacen("Bodega");
        // This code starts with a letter, so the keystroke encoding must carry more than digits.
        d.producto("P7501", "Pan blanco", 20, 35, 0, 0, 0);
        d.producto("7502", "Leche entera", 18, 26, 0, 0, 0);
        ActivityEntradaMercancia a = d.abrir(R.id.entrada, ActivityEntradaMercancia.class);
        // The reader flag is written to the screen's preferences after it opens and before the
        // barcode dialog opens.
        a.getSharedPreferences("usuarioPreferencias", 0).edit().putBoolean("BanderaLector", true).commit();
        View productos = a.inventario_productos.getView();
        waitFor("the products", () -> filas(productos.findViewById(R.id.list_prod)) == 2);
        productos.findViewById(R.id.codigodebarras).performClick();
        idle();
        EditText campo = vista(fragmento(a, DialogCodigodeBarras.class)).findViewById(R.id.barrasManual);

        // the reader types each character's code and Enter: "P7501", then "7502" into the same field
        campo.append("8055534849");
        // Enter is dispatched directly on the field, as a reader would send it, with no button
        // press.
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        DialogCantidadEntradas pan = fragmento(a, DialogCantidadEntradas.class);
        assertEquals("Pan blanco", text(vista(pan), R.id.nom));
        escribir(vista(pan), R.id.cantidad, "1");
        vista(pan).findViewById(R.id.aceptar).performClick();
        idle();
        // The second code goes into the same field object taken before the first scan, so the
        // dialog has to keep taking input after a lookup.
        campo.append("55534850");
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("Leche entera", text(vista(fragmento(a, DialogCantidadEntradas.class)), R.id.nom));
    }
}
