/*
 * Tests the products screen with its active and inactive tabs. InventarioDatos seeds a brand, a
 * supplier, a warehouse and three products, one of them switched off. The bread's yellow picture
 * is uploaded under the name the list fetches it by. The test checks what a row shows, including
 * its picture, and then filtering by typed text and by a barcode typed into a dialog. Last, it
 * disables and enables products, checking that a product with stock is refused and that rows move
 * between the two tabs.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.InventarioDatos.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Registro.Productos.ActivityProductos;
import com.selnebex.adminposempresarial.Registro.Productos.DialogBusquedaCodigoBarras;
import com.selnebex.adminposempresarial.Registro.Productos.FragmentActivos;
import com.selnebex.adminposempresarial.Registro.Productos.FragmentInactivos;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import backend.Backend;

/**
 * The steps of this test build on each other: rows, filters and tab contents follow from the
 * earlier clicks.
 */
public class ProductosTest extends AppTest {

    @Test
    public void listsSearchesFiltersByBarcodeDisablesAndEnables() throws Exception {
        InventarioDatos d = new InventarioDatos();
        int bimbo = d.marca("Bimbo"), sur = d.proveedor("Distribuidora Sur");
        d.almacen("Bodega");
        // Bread has stock 0 and price 35.5, which the row shows as "0.00" and "$35.50"; milk's
        // stock of 5 shows as "5.00".
        int pan = d.producto("7501", "Pan blanco", 20, 35.5, 0, bimbo, sur);
        d.producto("7502", "Leche entera", 18, 26, 5, 0, sur);
        int refresco = d.producto("7503", "Refresco cola", 10, 18, 0, 0, 0);
        // The soda is switched off straight in the table, so it starts in the inactive tab.
        Backend.update("UPDATE productos SET Activo = 0 WHERE ID = ?", refresco);
        Bitmap foto = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.YELLOW);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        post("uploadimgand.php", Map.of("foto", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT), "nombre", d.bd + "-" + pan));

        ActivityProductos a = d.abrir(R.id.nav_slideshow, ActivityProductos.class);
        View activos = fragmento(a, FragmentActivos.class).getView(), inactivos = fragmento(a, FragmentInactivos.class).getView();
        RecyclerView lista = activos.findViewById(R.id.lista_productos), listaInactivos = inactivos.findViewById(R.id.lista_productos);
        // Active holds bread and milk and inactive holds the soda; both lists load asynchronously.
        waitFor("both lists", () -> filas(lista) == 2 && filas(listaInactivos) == 1);
        assertEquals("2", text(activos, R.id.ContadorTickets));
        // Row 1 of the active list is bread and row 0 is milk.
        View fila = fila(lista, 1);
        assertEquals("Pan blanco", text(fila, R.id.nombre2));
        assertEquals("Bimbo", text(fila, R.id.Marca2));
        assertEquals("Distribuidora Sur", text(fila, R.id.Proveedor2));
        assertEquals("0.00", text(fila, R.id.Existencia2));
        assertEquals("$35.50", text(fila, R.id.precio2));
        ImageView imagen = fila.findViewById(R.id.imagen_productos2);
        // JPEG shifts the colour a little, so color() rounds the centre pixel to a pure colour
        // before the comparison.
        waitFor("its picture", () -> imagen.getDrawable() instanceof BitmapDrawable
                && RegistrarProductoTest.color(((BitmapDrawable) imagen.getDrawable()).getBitmap()) == Color.YELLOW);
        assertEquals("5.00", text(fila(lista, 0), R.id.Existencia2));
        assertEquals("Refresco cola", text(fila(listaInactivos, 0), R.id.nombre2));

        a.findViewById(R.id.btns).performClick();
        // "LECHE" in capitals still matches "Leche entera", leaving one row.
        escribir(a.findViewById(android.R.id.content), R.id.txt_buscar, "LECHE");
        assertEquals(1, filas(lista));
        // btnb brings back the full list.
        a.findViewById(R.id.btnb).performClick();
        assertEquals(2, filas(lista));

        // a typed barcode puts its product's name in the search box
        activos.findViewById(R.id.codigodebarras).performClick();
        idle();
        // The barcode dialog belongs to the active-products fragment's child manager, not to the
        // activity's, so it is looked up there.
        DialogBusquedaCodigoBarras codigo = fragmento(fragmento(a, FragmentActivos.class).getChildFragmentManager(), DialogBusquedaCodigoBarras.class);
        escribir(vista(codigo), R.id.barrasManual, "7501");
        vista(codigo).findViewById(R.id.escanear_codigo).performClick();
        assertEquals("Pan blanco", ((TextView) a.findViewById(R.id.txt_buscar)).getText().toString());
        assertEquals(1, filas(lista));
        // The filter is cleared so that both rows are back for the disable steps, where row 0 is
        // milk and row 1 is bread.
        a.findViewById(R.id.btnb).performClick();

        // milk still has stock: it stays; bread has none: it goes to the inactive tab
        fila(lista, 0).findViewById(R.id.btnInhabilitar).performClick();
        assertEquals("El producto no se puede deshabilitar por que aún tiene existencias", toast());
        fila(lista, 1).findViewById(R.id.btnInhabilitar).performClick();
        // After disabling, bread leaves the active list and joins the soda in the inactive one.
        waitFor("bread disabled", () -> filas(lista) == 1 && filas(listaInactivos) == 2);
        assertEquals("0", Backend.one("SELECT Activo FROM productos WHERE ID = ?", pan));

        // a slow server (its answers held a moment): the lists are reloaded after the soda is enabled, not before
        synchronized (Backend.class) {
            fila(listaInactivos, 1).findViewById(R.id.btnInhabilitar).performClick();
            // The Backend.class monitor is held for half a second around the click, which delays
            // any server work that synchronizes on it.
            Thread.sleep(500);
        }
        waitFor("the soda enabled", () -> "Producto habilitado".equals(toast()) && filas(lista) == 2 && filas(listaInactivos) == 1);
        assertEquals("1", Backend.one("SELECT Activo FROM productos WHERE ID = ?", refresco));
    }
}
