/*
 * Sells at the store screen against three products: milk at 25 with stock 10, white bread at 10
 * with stock 3, and sweet bread at 8 with stock 20. Items are added from the catalogue by tap or
 * long press and by typed code, then paid on the pay tab. A sale ends in a platform done dialog
 * whose folio the tests read to look up the sale, its lines, its payment rows and the stock left.
 * Other cases cover a credit limit, a stock refusal, split payments in whole amounts and in cents,
 * a device without a name, and recreating the screen while the quantity dialog is open.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;


import com.selnebex.adminposempresarial.Tienda.ActivityTienda;
import com.selnebex.adminposempresarial.Tienda.DialogObservaciones;
import com.selnebex.adminposempresarial.Tienda.DialogoAgregarProducto;
import com.selnebex.adminposempresarial.Tienda.FragmentCarrito;
import com.selnebex.adminposempresarial.Tienda.FragmentCatalogo;
import com.selnebex.adminposempresarial.Tienda.FragmentPagar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import backend.Backend;

/** Job 2: selling at the store, from the catalogue and by code, paid in cash, on credit or across methods. */
public class TiendaVentaTest extends TiendaTest {
    /**
     * Product ids, assigned inside tienda()'s data callback before the store opens and used by the
     * stock checks.
     */
    int leche, pan, panDulce;

    /**
     * Each call opens a new store for user ana with two classifications and the three products;
     * tests that need other data call tiendaAbierta themselves.
     */
    private ActivityTienda tienda() throws Exception {
        return tiendaAbierta("ana", () -> {
            int lacteos = clasificacion("Lacteos"), panaderia = clasificacion("Panaderia");
            leche = producto("7501", "Leche entera", 25, 10, lacteos);
            pan = producto("7502", "Pan blanco", 10, 3, panaderia);
            panDulce = producto("7503", "Pan dulce", 8, 20, panaderia);
        });
    }

    /** Adds the catalogue's item at that position, as the shown list has it, to the cart. */
    private static void tocarEnElCatalogo(FragmentCatalogo catalogo, int posicion) {
        // Rows are bound only after a layout pass; without it findViewHolderForAdapterPosition can
        // give null.
        cuadro();
        catalogo.recyclerView.findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.cardview_id).performClick();
        idle();
    }

    /** A long press on the catalogue's item at that position, then its quantity. */
    private static void cantidadDesdeElCatalogo(ActivityTienda tienda, FragmentCatalogo catalogo, int posicion, String cantidad) {
        cuadro();
        catalogo.recyclerView.findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.cardview_id).performLongClick();
        // The long press opens the quantity dialog under the tag Entrada_Texto, and its add button
        // puts the typed quantity in the cart.
        DialogoAgregarProducto d = dialogo(tienda.getSupportFragmentManager(), "Entrada_Texto");
        escribir(vista(d), R.id.cantidad, cantidad);
        clic(vista(d), R.id.btn_anadir);
    }

    /** The pay tab once a cart of that code and quantity is made and the clients have come. */
    private static FragmentPagar aPagar(ActivityTienda tienda, String cantidad, String codigo) {
        porCodigo(pestana(tienda, FragmentCarrito.class), cantidad, codigo);
        FragmentPagar pagar = pestana(tienda, FragmentPagar.class);
        // The clients spinner fills asynchronously, so the tab is returned only after it has
        // entries and the pay buttons can be used.
        waitFor("the clients", () -> ((Spinner) pagar.getView().findViewById(R.id.clientes)).getCount() > 0);
        return pagar;
    }

    private static String folioDeLaVentaHecha() {
        // The done dialog is a platform Dialog, not a fragment, so it is picked from the shown
        // dialogs by its folio view.
        Dialog hecha = dialogoCon(R.id.txtFolioVenta);
        return text(hecha.getWindow().getDecorView(), R.id.txtFolioVenta);
    }

    @Test
    public void sellsFromTheCatalogueAndByCodeInCashWithChangeAndPrintsTheTicket() throws Exception {
        impresora();
        ActivityTienda tienda = tienda();
        // the business's logo and two copies of each ticket, as configured on the device
        Bitmap logo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The logo file's name carries the business's database name, bd.
        try (FileOutputStream f = tienda.openFileOutput("logo-" + bd + ".png", Context.MODE_PRIVATE)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // numveces 2 makes each ticket print twice, which is awaited below as two occurrences of
        // the folio.
        tienda.getSharedPreferences("numticket", Context.MODE_PRIVATE).edit().putInt("numveces", 2).commit();

        // the catalogue, filtered by classification, then by text
        FragmentCatalogo catalogo = pestana(tienda, FragmentCatalogo.class);
        Spinner clasificaciones = tienda.findViewById(R.id.clasificacion);
        // The catalogue starts showing one product, and the tap at position 0 sells one milk, as
        // its stock of 9 later confirms.
        waitFor("the classifications", () -> clasificaciones.getAdapter() != null && clasificaciones.getAdapter().getCount() == 2);
        assertEquals("1", text(catalogo.getView(), R.id.ContadorTickets));
        tocarEnElCatalogo(catalogo, 0);
        ((Spinner) tienda.findViewById(R.id.spinner_Buscart)).setSelection(1);
        escribir(tienda.findViewById(android.R.id.content), R.id.txt_buscart, "pan");
        // Searching "pan" in the second search mode leaves the two breads, white at position 0 and
        // sweet at 1.
        assertEquals("2", text(catalogo.getView(), R.id.ContadorTickets));
        // two sweet breads by a long press and their quantity
        cantidadDesdeElCatalogo(tienda, catalogo, 1, "2");

        // two loaves by their typed code, one sweet bread more
        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        porCodigo(carrito, "2", "7502");
        cantidadDesdeElCatalogo(tienda, catalogo, 1, "1");
        // The later sweet bread joins its existing line, so the cart has three lines: 25 + 2×10 +
        // 3×8 = 69.
        assertEquals(3, carrito.lstModeloCarrito.size());
        assertEquals("$69.00", text(carrito.getView(), R.id.tv_total_C));

        // paid with 100.00, with a note
        FragmentPagar pagar = pestana(tienda, FragmentPagar.class);
        waitFor("the clients", () -> ((Spinner) pagar.getView().findViewById(R.id.clientes)).getCount() > 0);
        clic(pagar.getView(), R.id.agregarObservaciones);
        DialogObservaciones nota = dialogo(tienda.getSupportFragmentManager(), "Observaciones");
        escribir(vista(nota), R.id.observacion, "Entregar en mostrador");
        clic(vista(nota), R.id.confirmar);
        pagar.ED_Monto_Recibido.setText("100");
        clic(pagar.getView(), R.id.aceptar_monto_recibido);
        Dialog hecha = dialogoCon(R.id.txtFolioVenta);
        String folio = folioDeLaVentaHecha();
        // 100 received on a 69 total gives 31.00 change.
        assertEquals("$31.00", text(hecha.getWindow().getDecorView(), R.id.txtCambioVenta));

        assertEquals(69, numero("SELECT Importe FROM ventas WHERE ID = ?", folio), 0);
        assertEquals(100, numero("SELECT Efectivo FROM ventas WHERE ID = ?", folio), 0);
        assertEquals("Entregar en mostrador", Backend.one("SELECT Observaciones FROM ventas WHERE ID = ?", folio));
        assertEquals("3", Backend.one("SELECT COUNT(*) FROM ventas_detalles WHERE Venta = ?", folio));
        assertEquals(69, numero("SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 11", folio), 0);
        // Stock after the sale: milk 10−1 = 9, white bread 3−2 = 1, sweet bread 20−3 = 17.
        assertEquals(9, numero("SELECT SUM(Cantidad) FROM existencias WHERE Producto = ?", leche), 0);
        assertEquals(1, numero("SELECT SUM(Cantidad) FROM existencias WHERE Producto = ?", pan), 0);
        assertEquals(17, numero("SELECT SUM(Cantidad) FROM existencias WHERE Producto = ?", panDulce), 0);

        // "done" prints the ticket: the logo, then the sale, twice
        hecha.findViewById(R.id.btnHecho).performClick();
        esperarImpresion("Folio: " + folio, 2);
        String ticket = textoImpreso();
        // The raw bytes are checked because textoImpreso strips GS with its next two bytes, which
        // would remove the GS v 0 raster image command that prints the logo.
        assertTrue(ticket, impreso().contains("\u001Dv0"));
        assertTrue(ticket, ticket.contains("Leche entera"));
        assertTrue(ticket, ticket.contains("Recibido: 100.00"));
        assertTrue(ticket, ticket.contains("Cambio: 31.00"));
        assertTrue(ticket, ticket.contains("Total: 69.00"));
        assertTrue(ticket, ticket.contains("Entregar en mostrador"));
        // The done button empties the cart and closes the dialog, and the test waits for both.
        waitFor("the emptied cart", () -> carrito.lstModeloCarrito.isEmpty() && !hecha.isShowing());
    }

    @Test
    public void aCreditSaleIsCheckedAgainstWhatTheClientMayOwe() throws Exception {
        int[] cliente = new int[1];
        ActivityTienda tienda = tiendaAbierta("ana", () -> {
            producto("7501", "Leche entera", 25, 10, clasificacion("Lacteos"));
            cliente[0] = cliente("Fonda Lupita", 60);
        });
        // Three milks make 75, above the client's 60 limit.
        FragmentPagar pagar = aPagar(tienda, "3", "7501");
        ((Spinner) pagar.getView().findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) pagar.getView().findViewById(R.id.clientes)).setSelection(1);
        // idle lets the two spinner selections above reach their listeners before paying; the
        // saved Cliente later shows that position 1 is the client made here.
        idle();
        clic(pagar.getView(), R.id.btn_pagar);
        // The refusal toast quotes the 60.00 available.
        waitFor("the refusal", () -> "Credito insuficiente: disponible 60.00".equals(toast()));
        assertNull(Backend.one("SELECT ID FROM ventas"));

        // Raising the limit to 100 lets the same 75 pass without rebuilding the cart.
        Backend.update("UPDATE clientes SET Credito = 100 WHERE ID = ?", cliente[0]);
        clic(pagar.getView(), R.id.btn_pagar);
        String folio = folioDeLaVentaHecha();
        assertEquals("10", Backend.one("SELECT Forma_Pago FROM ventas WHERE ID = ?", folio));
        assertEquals(String.valueOf(cliente[0]), Backend.one("SELECT Cliente FROM ventas WHERE ID = ?", folio));
        // The whole 75 stays owed as Saldo on a sale not yet settled.
        assertEquals(75, numero("SELECT Saldo FROM ventas WHERE ID = ? AND Liquidada = 0", folio), 0);
    }

    @Test
    public void aSaleBeyondTheStockIsRefused() throws Exception {
        ActivityTienda tienda = tienda();
        // Five white breads are asked for against a stock of 3.
        FragmentPagar pagar = aPagar(tienda, "5", "7502");
        clic(pagar.getView(), R.id.btn_exacto);
        waitFor("the refusal", () -> ShadowToast.showedToast("No hay existencias en 1 productos, no se puede realizar la venta"));
        assertNull(Backend.one("SELECT ID FROM ventas"));
        // The refused sale leaves the stock at 3.
        assertEquals(3, numero("SELECT SUM(Cantidad) FROM existencias WHERE Producto = ?", pan), 0);
    }

    @Test
    public void aSplitPaymentPaysOnceThePartsMakeTheTotal() throws Exception {
        ActivityTienda tienda = tienda();
        FragmentPagar pagar = aPagar(tienda, "2", "7501");
        // A plain click expands the pay tab's split fields.
        clic(pagar.getView(), R.id.Expand);
        pagar.etdebito.setText("20");
        // 20 of a 50 total keeps the pay button disabled; adding 30 in cash makes 50 and enables
        // it.
        assertFalse(pagar.btn_met_Pagar.isEnabled());
        pagar.etefectivo.setText("30");
        assertTrue(pagar.btn_met_Pagar.isEnabled());
        pagar.btn_met_Pagar.performClick();
        String folio = folioDeLaVentaHecha();
        assertEquals(20, numero("SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 14", folio), 0);
        assertEquals(30, numero("SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 11", folio), 0);
    }

    @Test
    public void theReceivedAmountConfirmedFromTheKeyboardShowsItsChange() throws Exception {
        ActivityTienda tienda = tienda();
        FragmentPagar pagar = aPagar(tienda, "3", "7501");
        pagar.ED_Monto_Recibido.setText("100");
        // The keyboard's next action on the received field completes the sale: 100 on 3 × 25 = 75
        // gives 25.00 change.
        pagar.ED_Monto_Recibido.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Dialog hecha = dialogoCon(R.id.txtFolioVenta);
        assertEquals("$25.00", text(hecha.getWindow().getDecorView(), R.id.txtCambioVenta));
        assertEquals(100, numero("SELECT Efectivo FROM ventas WHERE ID = ?", folioDeLaVentaHecha()), 0);
    }

    @Test
    public void aSplitPaymentWithCentsPaysOnceThePartsMakeTheTotal() throws Exception {
        ActivityTienda tienda = tiendaAbierta("ana", () -> producto("7504", "Queso fresco", 10.30, 5, clasificacion("Lacteos")));
        FragmentPagar pagar = aPagar(tienda, "1", "7504");
        clic(pagar.getView(), R.id.Expand);
        // 10.10 + 0.20 must be accepted as the 10.30 total; the stored parts are compared within
        // 0.001.
        pagar.etdebito.setText("10.10");
        pagar.etefectivo.setText("0.20");
        assertTrue(pagar.btn_met_Pagar.isEnabled());
        pagar.btn_met_Pagar.performClick();
        String folio = folioDeLaVentaHecha();
        assertEquals(10.10, numero("SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 14", folio), 0.001);
        assertEquals(0.20, numero("SELECT Importe FROM ventas_metodos WHERE Venta = ? AND MetodoPago = 11", folio), 0.001);
    }

    @Test
    public void aDeviceWithoutANameSells() throws Exception {
        ActivityTienda tienda = tienda();
        // Clears the global device name before paying, and the sale must still be saved.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", null);
        FragmentPagar pagar = aPagar(tienda, "2", "7502");
        clic(pagar.getView(), R.id.btn_exacto);
        String folio = folioDeLaVentaHecha();
        // Two white breads at 10 make 20, and the stock goes from 3 to 1.
        assertEquals(20, numero("SELECT Importe FROM ventas WHERE ID = ?", folio), 0);
        assertEquals(1, numero("SELECT SUM(Cantidad) FROM existencias WHERE Producto = ?", pan), 0);
    }

    @Test
    public void theQuantityDialogOpenWhenTheStoreIsMadeAgainCloses() throws Exception {
        ActivityTienda tienda = tienda();
        FragmentCatalogo catalogo = pestana(tienda, FragmentCatalogo.class);
        cuadro();
        catalogo.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_id).performLongClick();
        // recreate rebuilds the activity as a rotation does; controlador.get() then returns the
        // new instance, whose fragment manager must no longer hold the quantity dialog.
        controlador.recreate();
        idle();
        assertNull(controlador.get().getSupportFragmentManager().findFragmentByTag("Entrada_Texto"));
    }
}
