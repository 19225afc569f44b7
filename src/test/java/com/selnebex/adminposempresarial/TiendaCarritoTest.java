/*
 * Exercises the store's cart: lines added by code, a per-line price list and discount, a cart-wide
 * discount and increase, a product created on the spot for an unknown code and then sold, and
 * codes typed by a character-code reader or a handheld scanner. Each test opens the store for one
 * user with two seeded products, adds lines through porCodigo and reads the formatted cart total
 * after each change. The private helpers open a line's price dialog and type a code followed by
 * Enter. The scanner test also visits the inventory entry and product register screens to check
 * that their code dialogs take the same input.
 */
package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.ActivityEntradaMercancia;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.DialogCantidadEntradas;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.DialogCodigodeBarras;
import com.selnebex.adminposempresarial.Registro.Productos.ActivityProductos;
import com.selnebex.adminposempresarial.Registro.Productos.DialogBusquedaCodigoBarras;
import com.selnebex.adminposempresarial.Registro.Productos.FragmentActivos;
import com.selnebex.adminposempresarial.Tienda.ActivityTienda;
import com.selnebex.adminposempresarial.Tienda.DialogCarritoAumentoGeneral;
import com.selnebex.adminposempresarial.Tienda.DialogCarritoDescuentoGeneral;
import com.selnebex.adminposempresarial.Tienda.DialogoAgregarProductoNuevo;
import com.selnebex.adminposempresarial.Tienda.DialogoCambiarPreciosProductos;
import com.selnebex.adminposempresarial.Tienda.DialogoConfigurarLector;
import com.selnebex.adminposempresarial.Tienda.FragmentCarrito;
import com.selnebex.adminposempresarial.Tienda.FragmentPagar;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import backend.Backend;

/** Job 3: the cart's tools; the totals follow each change. */
public class TiendaCarritoTest extends TiendaTest {

    /**
     * Opens the store for user ana with one classification and two products, milk 7501 and bread
     * 7502, priced 25.00 and 10.00 as the totals below work out.
     */
    private ActivityTienda tienda() throws Exception {
        return tiendaAbierta("ana", () -> {
            int abarrotes = clasificacion("Abarrotes");
            producto("7501", "Leche entera", 25, 10, abarrotes);
            producto("7502", "Pan blanco", 10, 30, abarrotes);
        });
    }

    /**
     * The total as shown on screen, formatted like "$60.00", so assertions compare text.
     */
    private static String total(FragmentCarrito carrito) {
        return text(carrito.getView(), R.id.tv_total_C);
    }

    /** Opens the price dialog of the cart's line at that position, once its four prices have come. */
    private static DialogoCambiarPreciosProductos precios(ActivityTienda tienda, FragmentCarrito carrito, int linea) {
        // The line is scrolled into view and a frame is run first, because a RecyclerView has a
        // view holder only for laid-out positions and the lookup below returns null otherwise.
        carrito.myrv.scrollToPosition(linea);
        cuadro();
        carrito.myrv.findViewHolderForAdapterPosition(linea).itemView.findViewById(R.id.cardview_id_c).performClick();
        elegirDelMenu(R.id.cambiarpreciosp);
        DialogoCambiarPreciosProductos d = dialogo(tienda.getSupportFragmentManager(), "cambiar_preciosp");
        // The price list fills in the background and its rows are clicked by index, so the dialog
        // is returned only after all four are in and laid out.
        waitFor("the prices", () -> d.adaptadorPrecios.getItemCount() == 4);
        cuadro();
        return d;
    }

    @Test
    public void priceListLineDiscountGeneralDiscountAndIncreaseMoveTheTotal() throws Exception {
        ActivityTienda tienda = tienda();
        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        porCodigo(carrito, "2", "7501");
        porCodigo(carrito, "1", "7502");
        // Milk 2 x 25.00 + bread 1 x 10.00 = 60.00.
        assertEquals("$60.00", total(carrito));

        // the bread at price list 3 (8.00)
        DialogoCambiarPreciosProductos d = precios(tienda, carrito, 0);
        RecyclerView lista = vista(d).findViewById(R.id.listacambiarP);
        lista.findViewHolderForAdapterPosition(2).itemView.performClick();
        clic(vista(d), R.id.aceptarcambiar);
        assertEquals("$58.00", total(carrito));

        // 5.00 off each milk
        d = precios(tienda, carrito, 1);
        // The 5 typed here comes off each unit as an amount: 2 x (25.00 - 5.00) + 8.00 = 48.00.
        clic(vista(d), R.id.CambioDescuento);
        escribir(vista(d), R.id.porcentajeDecuento, "5");
        clic(vista(d), R.id.aceptarcambiar);
        assertEquals("$48.00", total(carrito));

        // 10 % off the rest of the cart (the bread), then 10 % more on every price before its discount
        carrito.herramientasCarrito.performClick();
        elegirDelMenu(R.id.descuento);
        DialogCarritoDescuentoGeneral descuento = dialogo(tienda.getSupportFragmentManager(), "Descuento General");
        escribir(vista(descuento), R.id.porcentajeDecuento, "10");
        clic(vista(descuento), R.id.guardar);
        // The milk keeps its own discount, so only the bread changes: 40.00 + 8.00 x 0.90 = 47.20.
        assertEquals("$47.20", total(carrito));

        carrito.herramientasCarrito.performClick();
        elegirDelMenu(R.id.aumento);
        // The increase dialog is found under the same tag as the discount dialog.
        DialogCarritoAumentoGeneral aumento = dialogo(tienda.getSupportFragmentManager(), "Descuento General");
        escribir(vista(aumento), R.id.porcentajeDecuento, "10");
        clic(vista(aumento), R.id.guardar);
        // milk 27.50 - 5.00 = 22.50 (x2), bread 8.80 - 10 % = 7.92
        assertEquals("$52.92", total(carrito));
        // The pay tab shows the same total as the cart.
        assertEquals("$52.92", text(pestana(tienda, FragmentPagar.class).getView(), R.id.tv_total_f));
    }

    @Test
    public void aCancelledLineDiscountGivesTheLineItsPriceBack() throws Exception {
        ActivityTienda tienda = tienda();
        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        porCodigo(carrito, "2", "7501");
        DialogoCambiarPreciosProductos d = precios(tienda, carrito, 0);
        clic(vista(d), R.id.CambioDescuento);
        escribir(vista(d), R.id.porcentajeDecuento, "5");
        clic(vista(d), R.id.aceptarcambiar);
        // 2 x (25.00 - 5.00) = 40.00.
        assertEquals("$40.00", total(carrito));

        // the discount cancelled, then the dialog closed
        d = precios(tienda, carrito, 0);
        clic(vista(d), R.id.cancelarDescuento);
        clic(vista(d), R.id.cancelarcambiarP);
        // Cancelling the discount holds even though the dialog is then closed with its own cancel
        // button: back to 2 x 25.00 = 50.00.
        assertEquals("$50.00", total(carrito));
    }

    @Test
    public void anUnknownCodeIsCreatedOnTheSpotAndSold() throws Exception {
        ActivityTienda tienda = tienda();
        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        porCodigo(carrito, "2", "7599");
        // No product has this code, so the cart opens the new-product dialog with the code filled
        // in.
        DialogoAgregarProductoNuevo nuevo = dialogo(carrito.getChildFragmentManager(), "Dialogo agregar producto");
        View v = vista(nuevo);
        assertEquals("7599", text(v, R.id.codigobarra));
        escribir(v, R.id.descripcion, "Refresco de cola");
        escribir(v, R.id.precio, "18");
        escribir(v, R.id.existencia, "12");
        // Add is tapped only once the unit, brand and classification spinners have entries, since
        // they fill in the background.
        waitFor("the lists", () -> ((Spinner) v.findViewById(R.id.clave_unidad_sat)).getCount() > 0
                && ((Spinner) v.findViewById(R.id.marcaSP)).getCount() > 0 && ((Spinner) v.findViewById(R.id.ClasificacionSP)).getCount() > 0);
        clic(v, R.id.agregar);
        waitFor("the new product in the cart", () -> carrito.lstModeloCarrito.size() == 1);
        assertEquals("Refresco de cola", carrito.lstModeloCarrito.get(0).getTitle());
        // 2 x 18.00 = 36.00.
        assertEquals("$36.00", total(carrito));
        String producto = Backend.one("SELECT ID FROM productos WHERE Codigo = '7599' AND basedatos = ?", bd);

        FragmentPagar pagar = pestana(tienda, FragmentPagar.class);
        waitFor("the clients", () -> ((Spinner) pagar.getView().findViewById(R.id.clientes)).getCount() > 0);
        clic(pagar.getView(), R.id.btn_exacto);
        // The folio shown after the sale is used as the sale's ID in the queries below.
        String folio = text(dialogoCon(R.id.txtFolioVenta).getWindow().getDecorView(), R.id.txtFolioVenta);
        assertEquals(producto, Backend.one("SELECT Producto FROM ventas_detalles WHERE Venta = ?", folio));
        // The created stock of 12, less the 2 sold, leaves 10.
        assertEquals(10, numero("SELECT SUM(Cantidad) FROM existencias WHERE Producto = ?", producto), 0);
    }

    @Test
    public void theReaderSettingDecodesTheReadersCharacterCodes() throws Exception {
        ActivityTienda tienda = tienda();
        tienda.findViewById(R.id.btncerrar).performClick();
        elegirDelMenu(R.id.lector);
        DialogoConfigurarLector lector = dialogo(tienda.getSupportFragmentManager(), "ventana realizar gasto");
        ((SwitchCompat) vista(lector).findViewById(R.id.simpleSwitch)).setChecked(true);
        clic(vista(lector), R.id.guardar);
        // Saving stores the switch as BanderaLector in the user preferences.
        assertTrue(tienda.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).getBoolean("BanderaLector", false));

        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        // With the flag on, the code field takes only digits, which is what the reader sends.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, carrito.barraManual.getInputType());
        // the reader sends "7502" as the codes of its characters, then Enter
        carrito.cantidadManual.setText("3");
        // Quantity 3 of bread at 10.00 gives 30.00.
        leer(carrito.barraManual, "55534850");
        assertEquals("Pan blanco", carrito.lstModeloCarrito.get(0).getTitle());
        assertEquals("$30.00", total(carrito));
    }

    /** A code as the handheld reader types it: the characters, then Enter. */
    private static void leer(EditText campo, String codigo) {
        // Enter is sent after the text is set, as a reader ends each code, and idle() then lets
        // the work it starts finish before the caller asserts.
        campo.setText(codigo);
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    @Test
    public void onTheHandheldScannerTheCartAndTheCodeDialogsTakeCodesEndedWithEnter() throws Exception {
        // The manufacturer and model are set before the store is built, so the store is created
        // already reporting them.
        ShadowBuild.setManufacturer("alps");
        ShadowBuild.setModel("FG50");
        ActivityTienda tienda = tienda();
        FragmentCarrito carrito = pestana(tienda, FragmentCarrito.class);
        // the quantity stays for the next code
        carrito.cantidadManual.setText("2");
        leer(carrito.barraManual, "7501");
        waitFor("the milk", () -> carrito.lstModeloCarrito.size() == 1);
        leer(carrito.barraManual, "7502");
        waitFor("the bread", () -> carrito.lstModeloCarrito.size() == 2);
        // Both lines take the kept quantity 2: 2 x 25.00 + 2 x 10.00 = 70.00.
        assertEquals("$70.00", total(carrito));
        leer(carrito.barraManual, "7599");
        waitFor("the unknown code's message", () -> "No se encontro ningun producto, agregelo".equals(toast()));

        // The same kind of read is then tried on the inventory entry screen, opened from the main
        // menu through InventarioDatos, once its list shows the two seeded products.
        InventarioDatos datos = new InventarioDatos(menu);
        ActivityEntradaMercancia entrada = datos.abrir(R.id.entrada, ActivityEntradaMercancia.class);
        View productos = entrada.inventario_productos.getView();
        waitFor("the products", () -> InventarioDatos.filas(productos.findViewById(R.id.list_prod)) == 2);
        clic(productos, R.id.codigodebarras);
        leer(vista(InventarioDatos.fragmento(entrada, DialogCodigodeBarras.class)).findViewById(R.id.barrasManual), "7502");
        // Reading the bread's code opens the quantity dialog for that product.
        assertEquals("Pan blanco", text(vista(InventarioDatos.fragmento(entrada, DialogCantidadEntradas.class)), R.id.nom));

        ActivityProductos registro = datos.abrir(R.id.nav_slideshow, ActivityProductos.class);
        FragmentActivos activos = InventarioDatos.fragmento(registro, FragmentActivos.class);
        waitFor("the active products", () -> InventarioDatos.filas(activos.getView().findViewById(R.id.lista_productos)) == 2);
        clic(activos.getView(), R.id.codigodebarras);
        DialogBusquedaCodigoBarras busqueda = InventarioDatos.fragmento(activos.getChildFragmentManager(), DialogBusquedaCodigoBarras.class);
        leer(vista(busqueda).findViewById(R.id.barrasManual), "7501");
        // In the product register, the code search puts the matched product's name in the search
        // field.
        assertEquals("Leche entera", ((TextView) registro.findViewById(R.id.txt_buscar)).getText().toString());
    }
}
