/*
 * Drives the product-history screen end to end against the local backend. Each test stores
 * warehouses, products, a transfer and sale tickets, opens the screen from a product row's history
 * button or straight from an intent, and checks its entry and exit lists and totals. The first
 * test then narrows the moves with the date-filter dialog and switches product through the search
 * dialog, by barcode and by id. The other two tests hold the Backend class lock so that a reply
 * comes after the dialog is closed, or after the camera has read one code twice. Views are read
 * only after idle or waitFor, because the lists fill in later.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.InventarioDatos.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.BeepManager;
import com.selnebex.adminposempresarial.HistorialProductos.DialogoBuscarProducto;
import com.selnebex.adminposempresarial.HistorialProductos.DialogoFiltrarFecha;
import com.selnebex.adminposempresarial.HistorialProductos.HistorialProductos;
import com.selnebex.adminposempresarial.Registro.Productos.ActivityProductos;
import com.selnebex.adminposempresarial.Registro.Productos.FragmentActivos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Map;

import backend.Backend;

public class HistorialProductosTest extends AppTest {

    /** A sale ticket of one line: sales are the store's, so the ticket is stored as it would leave it. */
    static void venta(String bd, int producto, double cantidad, int liquidada, String fecha) throws Exception {
        // Liquidada is the ticket's state: the expected totals count a value of 1 as a sale and 3
        // as a cancelled sale.
        Backend.update("INSERT INTO ventas (basedatos, Usuario, Fecha, Liquidada) VALUES (?, 'ana', ?, ?)", bd, Timestamp.valueOf(fecha), liquidada);
        // The detail row finds its ticket by MAX(ID), so it must follow the ticket insert with no
        // other ticket in between; Importe is quantity times 26, milk's price, so 3 units give 78.
        Backend.update("INSERT INTO ventas_detalles (Venta, Producto, Cantidad, Importe) VALUES ((SELECT MAX(ID) FROM ventas), ?, ?, ?)",
                producto, cantidad, cantidad * 26);
    }

    /**
     * Opens the date picker behind the given button and accepts a date; the month is zero-based as
     * in DatePickerDialog, so 0 is January.
     */
    static void fecha(View filtro, int boton, int anio, int mes, int dia) {
        filtro.findViewById(boton).performClick();
        // The picker is taken as the latest dialog, so this must come right after the click that
        // opened it.
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        selector.updateDate(anio, mes, dia);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's listener write the date into the filter before the next step.
        idle();
    }

    /**
     * Joins the five total labels with '|' so one assertion checks entries, sales, cancelled,
     * transfer and difference in that order.
     */
    static String totales(HistorialProductos h) {
        View v = h.findViewById(android.R.id.content);
        return String.join("|", text(v, R.id.totalEntradas), text(v, R.id.totalSalidas), text(v, R.id.totalCanceladas),
                text(v, R.id.totalTraspaso), text(v, R.id.totalDiferencia));
    }

    @Test
    public void showsAProductsMovesWithTotalsByDateAndSwitchesProduct() throws Exception {
        InventarioDatos d = new InventarioDatos();
        // Bodega is created first, so milk's starting stock of 10 goes there.
        int bodega = d.almacen("Bodega"), tienda = d.almacen("Tienda");
        int leche = d.producto("7502", "Leche entera", 18, 26, 10, 0, 0);
        d.producto("PAN-7501", "Pan blanco", 20, 35, 4, 0, 0);
        // Moves 2 units of milk from Bodega to Tienda; the history lists this move both as an
        // entry and as an exit.
        post("Traspaso_Mercancia_Ultimate.php", Map.of("basedatos", d.bd, "Usuario", "ana", "Origen", "" + bodega, "Almacen", "" + tienda,
                "Entrada", "T-1", "Importe", "36", "Observaciones", "", "carrito",
                "[{\"Producto\":" + leche + ",\"Cantidad\":2.0,\"Importe\":18.0,\"Nombre\":\"Leche entera\"}]"));
        // Timestamp.toString gives seconds followed by a fraction; cutting at 19 characters keeps
        // 'yyyy-mm-dd hh:mm:ss', which Timestamp.valueOf in venta parses back.
        String hoy = new Timestamp(System.currentTimeMillis()).toString().substring(0, 19);
        // Two tickets dated now, 3 units settled and 1 cancelled, and one in January 2024 that the
        // date filter later keeps alone.
        venta(d.bd, leche, 3, 1, hoy);
        venta(d.bd, leche, 1, 3, hoy);
        venta(d.bd, leche, 5, 1, "2024-01-15 10:00:00");

        ActivityProductos productos = d.abrir(R.id.nav_slideshow, ActivityProductos.class);
        RecyclerView lista = fragmento(productos, FragmentActivos.class).getView().findViewById(R.id.lista_productos);
        // Both products must be listed before row 0 is tapped; the screen opened from it shows
        // milk.
        waitFor("the products", () -> filas(lista) == 2);
        fila(lista, 0).findViewById(R.id.btnHistorial).performClick();
        // The history screen is built from the intent that the products page started, so it gets
        // the extras the row button put in it.
        HistorialProductos h = Robolectric.buildActivity(HistorialProductos.class,
                shadowOf(fragmento(productos, FragmentActivos.class).getActivity()).getNextStartedActivity()).setup().get();
        RecyclerView entradas = h.findViewById(R.id.recyclerEntradas), salidas = h.findViewById(R.id.recyclerSalidas);
        // Waits for 2 entries (initial stock, transfer in), 4 exits and a filled difference label,
        // so the totals are read only once they are shown.
        waitFor("the moves", () -> filas(entradas) == 2 && filas(salidas) == 4 && !text(h.findViewById(android.R.id.content), R.id.totalDiferencia).isEmpty());
        assertEquals("Leche entera", text(h.findViewById(android.R.id.content), R.id.tv_titulo));
        // in: the first stock 10 and the transfer's 2; out: the transfer's 2, sales of 3 and 5, a cancelled sale of 1
        assertEquals("Entradas: 12.0|Ventas: 8.0|Canceladas: 1.0|Traspaso: 2.0|Diferiencia: 2.0", totales(h));
        assertEquals("Traspaso", text(fila(salidas, 1), R.id.Titulo));
        assertEquals("Venta Cancelada", text(fila(salidas, 3), R.id.Titulo));
        // The first entry is the initial stock: 10 units at cost 18 give the importe 180.00.
        assertEquals("10.00|180.00|Existencia inicial", text(fila(entradas, 0), R.id.cantidad) + "|"
                + text(fila(entradas, 0), R.id.importe) + "|" + text(fila(entradas, 0), R.id.observaciones));

        // January 2024 only: the old sale
        h.findViewById(R.id.filtro).performClick();
        idle();
        // The filter dialog is a fragment of the history screen; its decor view holds the date
        // buttons and the apply button.
        View filtro = vista(fragmento(h, DialogoFiltrarFecha.class));
        fecha(filtro, R.id.FechaInicial, 2024, 0, 1);
        fecha(filtro, R.id.FechaFinal, 2024, 0, 31);
        filtro.findViewById(R.id.aplicar).performClick();
        // In January 2024 only the 5-unit sale is left, so the entries drop to 0 and the sales to
        // 5.0.
        waitFor("the filtered moves", () -> filas(entradas) == 0 && filas(salidas) == 1
                && totales(h).startsWith("Entradas: 0.0|Ventas: 5.0"));
        assertEquals("No hay entradas", toast());

        // another product by its barcode (letters in it too), then back by its id
        h.findViewById(R.id.btns).performClick();
        idle();
        View buscar = vista(fragmento(h, DialogoBuscarProducto.class));
        // The barcode has letters in it, and it is typed in the barcode field rather than the id
        // field.
        escribir(buscar, R.id.barrasManual, "PAN-7501");
        buscar.findViewById(R.id.escanear_codigo).performClick();
        // Bread has only its starting stock of 4: one entry and no exit.
        waitFor("the bread's moves", () -> text(h.findViewById(android.R.id.content), R.id.tv_titulo).equals("Pan blanco")
                && filas(entradas) == 1 && filas(salidas) == 0);
        h.findViewById(R.id.btns).performClick();
        idle();
        View porId = vista(fragmento(h, DialogoBuscarProducto.class));
        // The id field takes the product's numeric id, here milk's, and its four exits come back.
        escribir(porId, R.id.folioManual, String.valueOf(leche));
        porId.findViewById(R.id.escanear_folio).performClick();
        waitFor("the milk's moves", () -> text(h.findViewById(android.R.id.content), R.id.tv_titulo).equals("Leche entera")
                && filas(salidas) == 4);
    }

    @Test
    public void aSearchAnsweredAfterTheDialogWasClosedWithBackStillShowsTheProduct() throws Exception {
        InventarioDatos d = new InventarioDatos();
        int leche = d.producto("7502", "Leche entera", 18, 26, 10, 0, 0);
        d.producto("7501", "Pan blanco", 20, 35, 4, 0, 0);
        HistorialProductos h = Robolectric.buildActivity(HistorialProductos.class, new Intent(RuntimeEnvironment.getApplication(),
                HistorialProductos.class).putExtra("ID", leche).putExtra("nombreProducto", "Leche entera")).setup().get();
        h.findViewById(R.id.btns).performClick();
        idle();
        DialogoBuscarProducto buscar = fragmento(h, DialogoBuscarProducto.class);
        escribir(vista(buscar), R.id.barrasManual, "7501");
        // a slow server (its answers held a moment): back closes the dialog before the reply comes
        synchronized (Backend.class) {
            // The search and the back key are both issued inside the lock, so the dialog closes
            // before the reply is handled.
            vista(buscar).findViewById(R.id.escanear_codigo).performClick();
            buscar.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
        }
        // Once the lock is released the reply is handled; the title must still change to the
        // bread.
        waitFor("the bread's moves", () -> text(h.findViewById(android.R.id.content), R.id.tv_titulo).equals("Pan blanco"));
    }

    @Test
    public void aCodeTheCameraReadsTwiceIsSearchedOnce() throws Exception {
        InventarioDatos d = new InventarioDatos();
        int leche = d.producto("7502", "Leche entera", 18, 26, 10, 0, 0);
        HistorialProductos h = Robolectric.buildActivity(HistorialProductos.class, new Intent(RuntimeEnvironment.getApplication(),
                HistorialProductos.class).putExtra("ID", leche).putExtra("nombreProducto", "Leche entera")).setup().get();
        h.findViewById(R.id.btns).performClick();
        idle();
        DialogoBuscarProducto buscar = fragmento(h, DialogoBuscarProducto.class);
        // Robolectric's media player plays no sound file it was not told about: the reader's beep is turned off.
        Field beep = DialogoBuscarProducto.class.getDeclaredField("beepManager");
        beep.setAccessible(true);
        ((BeepManager) beep.get(buscar)).setBeepEnabled(false);
        // Starts the camera reader so that the scanner view can be fed codes.
        vista(buscar).findViewById(R.id.lector).performClick();
        // Clears earlier toasts so the final count covers only the answers to the search.
        ShadowToast.reset();
        // the camera still sees the unknown code a moment after reading it, before the server answers
        View camara = vista(buscar).findViewById(R.id.barcode_scanner);
        synchronized (Backend.class) {
            // Both reads happen inside the lock, before the first search can be answered.
            CatalogosVisitasTest.lee(camara, "9999");
            CatalogosVisitasTest.lee(camara, "9999");
        }
        waitFor("the answer", () -> ShadowToast.showedToast("No se encontro el producto"));
        // Gives a second answer, if one was sent, time to arrive and post its toast before they
        // are counted.
        Thread.sleep(500);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
