/*
 * Tests the product form ActivityRegistrarActualizarProducto with its tabs, its price calculator
 * and its camera, gallery and image-search pictures. It also covers the add-stock dialog,
 * duplicating, the refusals on save, the older product screens and Dialog_CambiarPermiso through a
 * stub host. formulario builds the form from the intent the product list last started and waits
 * for its five server-filled spinners. guardar saves and waits for the form to finish. The results
 * are checked by querying Backend, by fetching the served picture over HTTP, and by rounding its
 * centre colour.
 */
package com.selnebex.adminposempresarial;

import static com.selnebex.adminposempresarial.InventarioDatos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.Dialogo.Dialog_CambiarPermiso;
import com.selnebex.adminposempresarial.Dialogo.Dialogo_calculadora;
import com.selnebex.adminposempresarial.Registro.Productos.ActivityProductos;
import com.selnebex.adminposempresarial.Registro.Productos.BusquedaImagenes.DialogBuscarImagen;
import com.selnebex.adminposempresarial.Registro.Productos.FragmentActivos;
import com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos.ActivityRegistrarActualizarProducto;
import com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos.FragmentDetalles;
import com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos.FragmentGeneral;
import com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos.FragmentPrecios;
import com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos.FragmentWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The static helpers are shared by these tests, and other test classes, such as ProductosTest,
 * reach color through this class.
 */
public class RegistrarProductoTest extends AppTest {

    /** The product form that the list started (new or edit), once its lists have come from the server. */
    static ActivityRegistrarActualizarProducto formulario(Activity desde) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call must
        // follow exactly one click that starts the form.
        ActivityRegistrarActualizarProducto f = Robolectric.buildActivity(ActivityRegistrarActualizarProducto.class,
                shadowOf(desde).getNextStartedActivity()).setup().get();
        View g = general(f), d = detalles(f);
        // Choosing spinner values before cargado reports all five spinners would race their server
        // loads.
        waitFor("the form's lists", () -> cargado(g.findViewById(R.id.marca)) && cargado(g.findViewById(R.id.clasificaciones))
                && cargado(d.findViewById(R.id.unidad)) && cargado(d.findViewById(R.id.proveedor))
                && cargado(d.findViewById(R.id.clave_unidad_sat)));
        return f;
    }

    static View general(ActivityRegistrarActualizarProducto f) {
        return fragmento(f, FragmentGeneral.class).getView();
    }

    static View detalles(ActivityRegistrarActualizarProducto f) {
        return fragmento(f, FragmentDetalles.class).getView();
    }

    static void guardar(ActivityRegistrarActualizarProducto f) {
        f.findViewById(R.id.guardar).performClick();
        // Only a save that goes through finishes the form; a refused one leaves it open, so this
        // wait does not succeed.
        waitFor("the saved product", f::isFinishing);
    }

    /** A product picture as the server serves it. */
    static byte[] imagen(String nombre) throws Exception {
        // The picture is fetched from the test backend on its local port under
        // /imgNegocios/<name>.png, and openStream throws if there is none.
        return new URL("http://127.0.0.1:" + Backend.port() + "/imgNegocios/" + nombre + ".png").openStream().readAllBytes();
    }

    /** The colour in the middle of a picture, to the nearest pure colour (JPEG shifts it a little). */
    static int color(byte[] jpeg) {
        return color(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    static int color(Bitmap b) {
        // Only the centre pixel is sampled.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel is divided by 128 in integer arithmetic and multiplied by 255, so 0–127
        // becomes 0 and 128–255 becomes 255; a JPEG yellow of (254, 255, 1) becomes (255, 255, 0),
        // which is Color.YELLOW.
        return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
    }

    @Test
    public void createsEditsAddsStockAndDuplicatesAProduct() throws Exception {
        InventarioDatos d = new InventarioDatos();
        d.marca("Bimbo");
        // The IDs are kept for the later asserts: the classification and supplier for the stored
        // row, the warehouses for stock.
        int panaderia = d.clasificacion("Panadería"), sur = d.proveedor("Distribuidora Sur"), bodega = d.almacen("Bodega");
        int tienda = d.almacen("Tienda");
        ActivityProductos lista = d.abrir(R.id.nav_slideshow, ActivityProductos.class);
        View activos = fragmento(lista, FragmentActivos.class).getView();

        // create: every tab, a photo from the camera, the calculator
        activos.findViewById(R.id.agregarProducto).performClick();
        ActivityRegistrarActualizarProducto alta = formulario(lista);
        View g = general(alta), det = detalles(alta);
        escribir(g, R.id.codigo_prod, "7501");
        escribir(g, R.id.Descripcion, "Pan blanco");
        escribir(g, R.id.costo, "20");
        escribir(g, R.id.iva, "0.16");
        escribir(g, R.id.precio1, "35");
        escribir(g, R.id.precio2, "33");
        escribir(g, R.id.precio3, "31");
        escribir(g, R.id.precio4, "30");
        escribir(g, R.id.existencia, "12");
        elegir(g.findViewById(R.id.marca), "Bimbo");
        elegir(g.findViewById(R.id.clasificaciones), "Panadería");
        ((CheckBox) g.findViewById(R.id.activo)).setChecked(true);
        escribir(det, R.id.clave_producto_servicio, "50181900");
        elegir(det.findViewById(R.id.unidad), "PIEZA");
        elegir(det.findViewById(R.id.clave_unidad_sat), "Pieza");
        elegir(det.findViewById(R.id.proveedor), "Distribuidora Sur");
        ((CheckBox) det.findViewById(R.id.inventariar)).setChecked(true);

        // With the camera permission already granted, the click goes on to start the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        g.findViewById(R.id.tomarFoto).performClick();
        Intent camara = shadowOf(alta).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Bitmap foto = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.YELLOW);
        // The camera result carries its bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE
        // returns a thumbnail.
        shadowOf(alta).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        // The 640-pixel-wide photo is kept at 320 pixels wide.
        assertEquals(320, fragmento(alta, FragmentGeneral.class).bitmap.getWidth());

        fragmento(alta, FragmentPrecios.class).getView().findViewById(R.id.calculadora).performClick();
        idle();
        Dialogo_calculadora calculadora = fragmento(alta, Dialogo_calculadora.class);
        // The calculator opens with the cost of 20 typed on the general tab.
        assertEquals("20", text(vista(calculadora), R.id.costo_calculadora));
        escribir(vista(calculadora), R.id.utilidad1_calculadora, "50");
        escribir(vista(calculadora), R.id.utilidad2_calculadora, "40");
        escribir(vista(calculadora), R.id.utilidad3_calculadora, "30");
        escribir(vista(calculadora), R.id.utilidad4_calculadora, "20");
        vista(calculadora).findViewById(R.id.utilidad_calcular).performClick();
        assertEquals("30.0480", text(vista(calculadora), R.id.precio1_calculadora)); // 20 × 1.0016 (IVA as a percent) × 1.5
        vista(calculadora).findViewById(R.id.aceptar_calculadora).performClick();
        // the calculated prices become the form's; the first and last are then typed again
        assertEquals("30.0480", text(g, R.id.precio1));
        escribir(g, R.id.precio1, "35");
        escribir(g, R.id.precio4, "30");

        // Precio1 and Precio4 were typed again after the calculator, so 35 and 30 are what must be
        // stored.
        guardar(alta);
        assertTrue(ShadowToast.showedToast("Creado Correctamente"));
        String pan = Backend.one("SELECT ID FROM productos WHERE Codigo = '7501'");
        // Prices are stored with four decimals, and the IVA is stored as the typed fraction 0.16,
        // the same value the calculator treated as a percent.
        assertEquals("Pan blanco|" + panaderia + "|" + sur + "|219|H87|50181900|35.0000|30.0000|0.1600",
                Backend.one("SELECT CONCAT_WS('|', Descripcion, Clasificacion, Proveedor, Unidad, ClaveUnidad, ClaveProdServ, Precio1,"
                        + " Precio4, IVA) FROM productos WHERE ID = ?", pan));
        // The typed stock of 12 goes to Bodega.
        assertEquals(12.0, existencia(Integer.parseInt(pan), bodega), 0);
        // The photo uploads apart from the save, so the test waits for its row in archivos.
        waitFor("the photo", () -> exists("SELECT ruta FROM archivos WHERE ruta = '/imgNegocios/" + d.bd + "-" + pan + ".png'"));
        byte[] amarilla = imagen(d.bd + "-" + pan);
        assertEquals(Color.YELLOW, color(amarilla));

        // back on the list, which reloads: edit it, its fields and photo come back
        shadowOf(lista).receiveResult(new Intent(lista, ActivityRegistrarActualizarProducto.class).putExtra("id", "0"), Activity.RESULT_OK, null);
        RecyclerView filas = activos.findViewById(R.id.lista_productos);
        waitFor("the new product listed", () -> filas(filas) == 1);
        fila(filas, 0).findViewById(R.id.btnActualizar).performClick();
        ActivityRegistrarActualizarProducto edicion = formulario(lista);
        View ge = general(edicion);
        waitFor("the product's fields", () -> text(ge, R.id.Descripcion).equals("Pan blanco")
                && ((ImageView) ge.findViewById(R.id.imagen)).getDrawable() != null
                && ((Spinner) detalles(edicion).findViewById(R.id.proveedor)).getSelectedItemPosition() == 1);
        assertEquals("Bimbo", ((Spinner) ge.findViewById(R.id.marca)).getSelectedItem());
        assertEquals("12.00", text(ge, R.id.existencia));
        // On edit the stock field is disabled; stock changes go through the add-stock dialog
        // instead.
        assertFalse(ge.findViewById(R.id.existencia).isEnabled());
        escribir(ge, R.id.precio1, "36.50");
        // a new picture from the gallery
        Bitmap azul = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        azul.eraseColor(Color.BLUE);
        File archivo = new File(edicion.getCacheDir(), "azul.png");
        try (FileOutputStream png = new FileOutputStream(archivo)) {
            azul.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Uri galeria = Uri.fromFile(archivo);
        ge.findViewById(R.id.importar).performClick();
        Intent elegir = shadowOf(edicion).getNextStartedActivityForResult().intent;
        // The gallery request is a wrapper intent whose EXTRA_INTENT holds the ACTION_GET_CONTENT
        // request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) elegir.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(edicion).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(galeria));
        // The gallery picture is kept in bitmap2 and scaled from 400 to 320 pixels wide.
        assertEquals(320, fragmento(edicion, FragmentGeneral.class).bitmap2.getWidth());
        guardar(edicion);
        assertEquals("36.5000", Backend.one("SELECT Precio1 FROM productos WHERE ID = ?", pan));
        assertFalse(Arrays.equals(amarilla, imagen(d.bd + "-" + pan))); // a new picture (Robolectric's canvas draws nothing, so only the change is checked)

        // add stock to another warehouse
        fila(filas, 0).findViewById(R.id.btnActualizar).performClick();
        ActivityRegistrarActualizarProducto mercancia = formulario(lista);
        waitFor("the product", () -> text(general(mercancia), R.id.Descripcion).equals("Pan blanco"));
        general(mercancia).findViewById(R.id.addMercancia).performClick();
        idle();
        DialogAgregarMercancias agregar = fragmento(mercancia, DialogAgregarMercancias.class);
        waitFor("the warehouses", () -> cargado(vista(agregar).findViewById(R.id.almacenes)));
        elegir(vista(agregar).findViewById(R.id.almacenes), "Tienda");
        escribir(vista(agregar), R.id.cantidadMercancia, "3");
        vista(agregar).findViewById(R.id.agregar).performClick();
        // The form finishes once the stock is added.
        waitFor("the stock added", mercancia::isFinishing);
        assertEquals("Se agregó la mercancía", toast());
        // Tienda gets the 3, apart from Bodega's 12.
        assertEquals(3.0, existencia(Integer.parseInt(pan), tienda), 0);

        // duplicate it with a picture found by the image search
        fila(filas, 0).findViewById(R.id.btnActualizar).performClick();
        ActivityRegistrarActualizarProducto copia = formulario(lista);
        View gc = general(copia);
        waitFor("the product", () -> text(gc, R.id.Descripcion).equals("Pan blanco"));
        copia.findViewById(R.id.duplicar).performClick();
        // Confirming the duplicate dialog turns the form into a duplicate, titled "Duplicar
        // Producto", and re-enables the stock field.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Duplicar Producto", text(copia.findViewById(android.R.id.content), R.id.tv_titulo));
        assertTrue(gc.findViewById(R.id.existencia).isEnabled());
        escribir(gc, R.id.codigo_prod, "7509");
        escribir(gc, R.id.Descripcion, "Pan blanco grande");
        gc.findViewById(R.id.buscarImagen).performClick();
        idle();
        DialogBuscarImagen busqueda = fragmento(copia, DialogBuscarImagen.class);
        escribir(vista(busqueda), R.id.textoBusqueda, "pan blanco");
        vista(busqueda).findViewById(R.id.buscar).performClick();
        RecyclerView imagenes = vista(busqueda).findViewById(R.id.recycler_view);
        // The test backend returns a single hit for the search.
        waitFor("the found picture", () -> filas(imagenes) == 1);
        waitFor("the picture shown", () -> ((ImageView) fila(imagenes, 0).findViewById(R.id.imagen)).getDrawable() != null);
        // Tapping the found picture makes it the copy's picture.
        fila(imagenes, 0).findViewById(R.id.imagen).performClick();
        guardar(copia);
        String grande = Backend.one("SELECT ID FROM productos WHERE Codigo = '7509'");
        // The copy keeps the source's supplier and its edited price of 36.5.
        assertEquals("Pan blanco grande|" + sur + "|36.5000", Backend.one(
                "SELECT CONCAT_WS('|', Descripcion, Proveedor, Precio1) FROM productos WHERE ID = ?", grande));
        waitFor("the copy's picture", () -> exists("SELECT ruta FROM archivos WHERE ruta = '/imgNegocios/" + d.bd + "-" + grande + ".png'"));
        // The original 7501 still exists, so duplicating added a row rather than changing the
        // original.
        assertNotNull(Backend.one("SELECT ID FROM productos WHERE Codigo = '7501'"));
    }

    @Test
    public void theCalculatorOpenWhenTheFormIsRecreatedClosesAndTheFormStays() throws Exception {
        ActivityController<ActivityRegistrarActualizarProducto> c = Robolectric.buildActivity(
                ActivityRegistrarActualizarProducto.class, new Intent().putExtra("id", "0")).setup();
        fragmento(c.get(), FragmentPrecios.class).getView().findViewById(R.id.calculadora).performClick();
        idle();
        // The form is recreated while the calculator dialog is open.
        c.recreate();
        idle();
        // The calculator is looked up by the tag "dialog cotizaciones Cotizaciones" and must be
        // gone after recreation, while the general tab still has its view.
        assertEquals(null, c.get().getSupportFragmentManager().findFragmentByTag("dialog cotizaciones Cotizaciones"));
        assertNotNull(fragmento(c.get(), FragmentGeneral.class).getView());
    }

    @Test
    public void theCalculatorWorksOnADeviceThatWritesADecimalComma() throws Exception {
        Locale antes = Locale.getDefault();
        // A Spanish locale writes decimals with a comma; the previous default is restored in
        // finally so that later tests keep theirs.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            ActivityController<ActivityRegistrarActualizarProducto> c = Robolectric.buildActivity(
                    ActivityRegistrarActualizarProducto.class, new Intent().putExtra("id", "0")).setup();
            escribir(general(c.get()), R.id.costo, "20");
            fragmento(c.get(), FragmentPrecios.class).getView().findViewById(R.id.calculadora).performClick();
            idle();
            View calculadora = vista(fragmento(c.get(), Dialogo_calculadora.class));
            escribir(calculadora, R.id.utilidad1_calculadora, "50");
            calculadora.findViewById(R.id.utilidad_calcular).performClick();
            // A cost of 20 with a 50 margin gives 20 × 1.5 = 30, shown with a point and four
            // decimals.
            assertEquals("30.0000", text(calculadora, R.id.precio1_calculadora));
            escribir(calculadora, R.id.precio1_calculadora, "25");
            calculadora.findViewById(R.id.precio_cacular).performClick();
            // Working back from a price of 25 gives a margin of 25, since 20 × 1.25 = 25.
            assertEquals("25.0000", text(calculadora, R.id.utilidad1_calculadora));
        } finally {
            Locale.setDefault(antes);
        }
    }

    @Test
    public void aPictureChosenForAProductWithoutOneIsSavedAfterVisitingTheOtherTabs() throws Exception {
        InventarioDatos d = new InventarioDatos();
        int pan = d.producto("7501", "Pan blanco", 20, 35, 0, 0, 0);
        ActivityProductos lista = d.abrir(R.id.nav_slideshow, ActivityProductos.class);
        RecyclerView filas = fragmento(lista, FragmentActivos.class).getView().findViewById(R.id.lista_productos);
        waitFor("the product listed", () -> filas(filas) == 1);
        fila(filas, 0).findViewById(R.id.btnActualizar).performClick();
        ActivityRegistrarActualizarProducto edicion = formulario(lista);
        View ge = general(edicion);
        waitFor("the product", () -> text(ge, R.id.Descripcion).equals("Pan blanco"));
        File archivo = new File(edicion.getCacheDir(), "verde.png");
        try (FileOutputStream png = new FileOutputStream(archivo)) {
            // A blank bitmap is enough, because only the saved file's presence is checked.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        ge.findViewById(R.id.importar).performClick();
        shadowOf(edicion).receiveResult(shadowOf(edicion).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(archivo)));
        // the details tab and back: the general tab asks for the product's picture again, which it has none of
        ViewPager pager = edicion.findViewById(R.id.pagerv);
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        CountDownLatch descargada = new CountDownLatch(1);
        // This task runs after everything already queued on the serial executor, so its countdown
        // shows that the picture request from the tab switch has finished; idle() then runs what
        // that request posted to the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(descargada::countDown);
        assertTrue(descargada.await(10, TimeUnit.SECONDS));
        idle();
        // The chosen picture is still shown after the general tab asked the server again.
        assertNotNull(((BitmapDrawable) ((ImageView) ge.findViewById(R.id.imagen)).getDrawable()).getBitmap());
        guardar(edicion);
        assertTrue(exists("SELECT ruta FROM archivos WHERE ruta = '/imgNegocios/" + d.bd + "-" + pan + ".png'"));
    }

    @Test
    public void aProductWithoutDescriptionOrWithAnotherProductsBarcodeIsRefused() throws Exception {
        InventarioDatos d = new InventarioDatos();
        d.producto("7501", "Pan blanco", 20, 35, 0, 0, 0);
        ActivityProductos lista = d.abrir(R.id.nav_slideshow, ActivityProductos.class);
        fragmento(lista, FragmentActivos.class).getView().findViewById(R.id.agregarProducto).performClick();
        ActivityRegistrarActualizarProducto alta = formulario(lista);
        escribir(general(alta), R.id.codigo_prod, "7501");
        // Only the barcode has been typed, with no description, which gets the general refusal.
        alta.findViewById(R.id.guardar).performClick();
        waitFor("the refusal", () -> "Error al actualizar o crear producto".equals(toast()));
        escribir(general(alta), R.id.Descripcion, "Pan integral");
        // With a description, the save is refused again, now because 7501 belongs to the existing
        // bread.
        alta.findViewById(R.id.guardar).performClick();
        waitFor("the refusal", () -> "Codigo de barras duplicado".equals(toast()));
        assertFalse(alta.isFinishing());
        // Neither refusal added a row.
        assertEquals("1", Backend.one("SELECT COUNT(*) FROM productos"));
    }

    @Test
    public void olderProductScreensShowAProductAndSaveOne() throws Exception {
        InventarioDatos d = new InventarioDatos();
        int bimbo = d.marca("Bimbo");
        int pan = d.producto("7501", "Pan blanco", 20, 35, 4, bimbo, 0);
        Backend.update("UPDATE productos SET IVA = 0.16 WHERE ID = ?", pan);

        editar_producto ver = Robolectric.buildActivity(editar_producto.class,
                new Intent().putExtra("producto", String.valueOf(pan))).setup().get();
        View v = ver.findViewById(android.R.id.content);
        // In the older screens the description is in the field named correo.
        waitFor("the product", () -> text(v, R.id.correo).equals("Pan blanco"));
        // Stock, price and cost show with two decimals.
        assertEquals("4.00|35.00|20.00", text(v, R.id.existencia) + "|" + text(v, R.id.precio1) + "|" + text(v, R.id.costo));

        // the older form loads a product; its save adds a new one to the user's business
        actualizar_productos viejo = Robolectric.buildActivity(actualizar_productos.class,
                new Intent().putExtra("usuario", "ana").putExtra("id", String.valueOf(pan))).setup().get();
        View f = viejo.findViewById(android.R.id.content);
        waitFor("the product and lists", () -> text(f, R.id.correo).equals("Pan blanco") && cargado(f.findViewById(R.id.marca))
                && cargado(f.findViewById(R.id.unidad)) && cargado(f.findViewById(R.id.clasificaciones))
                && cargado(f.findViewById(R.id.proveedor)) && cargado(f.findViewById(R.id.clave_unidad_sat)));
        escribir(f, R.id.codigo, "7510");
        escribir(f, R.id.correo, "Pan tostado");
        waitFor("the margin", () -> {
            // The click is repeated inside the wait until the price appears.
            f.findViewById(R.id.calcular).performClick();
            return text(f, R.id.precio1).equals("30.1600"); // 20 × 1.16 × (1 + 0.30 margin)
        });
        f.findViewById(R.id.crear).performClick();
        waitFor("the saved product", viejo::isFinishing);
        assertEquals("Producto registrado", toast());
        // The new row takes the user's database from the loaded session and keeps the loaded
        // product's brand.
        assertEquals(d.bd + "|" + bimbo + "|30.1600", Backend.one(
                "SELECT CONCAT_WS('|', basedatos, Marca, Precio1) FROM productos WHERE Codigo = '7510'"));

        // the web tab, which no screen adds: its price list and its cancel
        Intent nuevo = new Intent().putExtra("id", "0");
        ActivityRegistrarActualizarProducto host = Robolectric.buildActivity(ActivityRegistrarActualizarProducto.class, nuevo).setup().get();
        FragmentWeb web = new FragmentWeb();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, web).commitNow();
        // The web price spinner offers four entries.
        assertEquals(4, ((Spinner) web.getView().findViewById(R.id.precioweb)).getAdapter().getCount());
        web.getView().findViewById(R.id.cancelar).performClick();
        assertTrue(host.isFinishing());

        // the add-stock dialog's twin, which no screen opens, hands its pick to a host that listens for it
        int bodega = d.almacen("Bodega");
        Anfitrion anfitrion = Robolectric.buildActivity(Anfitrion.class).setup().get();
        Dialog_CambiarPermiso gemelo = new Dialog_CambiarPermiso(d.bd);
        gemelo.show(anfitrion.getSupportFragmentManager(), "gemelo");
        idle();
        waitFor("the warehouses", () -> cargado(vista(gemelo).findViewById(R.id.almacenes)));
        vista(gemelo).findViewById(R.id.mas).performClick();
        vista(gemelo).findViewById(R.id.mas).performClick();
        // Two taps on mas make the quantity 2, and the host receives it with Bodega's ID.
        vista(gemelo).findViewById(R.id.agregar).performClick();
        assertEquals("2.0 " + bodega, anfitrion.elegido);
    }

    @Test
    public void theAddStockTwinTappedBeforeItShowsTheWarehousesAsksForOne() throws Exception {
        InventarioDatos d = new InventarioDatos();
        d.almacen("Bodega");
        Anfitrion anfitrion = Robolectric.buildActivity(Anfitrion.class).setup().get();
        // a busy device: the warehouses are read, but the spinner is not given them before the tap
        CountDownLatch suelta = new CountDownLatch(1);
        // The blocker holds the warehouse load's queued work until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                suelta.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Dialog_CambiarPermiso gemelo = new Dialog_CambiarPermiso(d.bd);
        gemelo.show(anfitrion.getSupportFragmentManager(), "gemelo");
        idle();
        suelta.countDown();
        CountDownLatch leidos = new CountDownLatch(1);
        // The second task runs only after everything queued before it, and no idle() follows, so
        // the spinner has not been filled when agregar is tapped.
        AsyncTask.SERIAL_EXECUTOR.execute(leidos::countDown);
        assertTrue(leidos.await(10, TimeUnit.SECONDS));
        vista(gemelo).findViewById(R.id.mas).performClick();
        vista(gemelo).findViewById(R.id.agregar).performClick();
        assertEquals("no hay almacenes", toast());
        // A tap on agregar with no warehouse in the spinner shows the toast and never calls the
        // host.
        assertEquals(null, anfitrion.elegido);
    }

    @Test
    public void olderFormSavesTheLoadedProductsListsAndAsksForWhatIsMissing() throws Exception {
        InventarioDatos d = new InventarioDatos();
        d.marca("Alpura");
        int bimbo = d.marca("Bimbo");
        d.clasificacion("Lacteos");
        d.proveedor("Acme");
        int zeta = d.proveedor("Zeta");
        int pan = d.producto("7501", "Pan blanco", 20, 35, 4, bimbo, zeta);

        // a save tapped before the lists have come is asked to wait
        CountDownLatch suelta = new CountDownLatch(1);
        // Blocking the serial executor keeps the lists from arriving, so the save is refused.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                suelta.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        actualizar_productos viejo = Robolectric.buildActivity(actualizar_productos.class,
                new Intent().putExtra("usuario", "ana").putExtra("id", String.valueOf(pan))).setup().get();
        View f = viejo.findViewById(android.R.id.content);
        f.findViewById(R.id.crear).performClick();
        assertEquals("No se han cargado todos los catalogos", toast());
        suelta.countDown();
        waitFor("the product and lists", () -> text(f, R.id.correo).equals("Pan blanco") && cargado(f.findViewById(R.id.marca))
                && cargado(f.findViewById(R.id.unidad)) && cargado(f.findViewById(R.id.clasificaciones))
                && cargado(f.findViewById(R.id.proveedor)) && cargado(f.findViewById(R.id.clave_unidad_sat)));

        // a calculation with the cost left empty asks for it
        escribir(f, R.id.costo, "");
        f.findViewById(R.id.calcular).performClick();
        // An empty cost stops the calculation with its own toast.
        assertEquals("Debe estar lleno el campo de costo", toast());

        // saved without touching the lists: the product's brand, classification (none), supplier and unit key
        escribir(f, R.id.codigo, "7510");
        escribir(f, R.id.costo, "20");
        f.findViewById(R.id.crear).performClick();
        waitFor("the saved product", viejo::isFinishing);
        // The product had no classification, so 0 is stored, while the brand and supplier come
        // from the loaded product.
        assertEquals(bimbo + "|0|" + zeta + "|H87", Backend.one(
                "SELECT CONCAT_WS('|', Marca, Clasificacion, Proveedor, ClaveUnidad) FROM productos WHERE Codigo = '7510'"));
    }

    /** A host for Dialog_CambiarPermiso, whose own listener no screen implements. */
    public static class Anfitrion extends androidx.appcompat.app.AppCompatActivity implements Dialog_CambiarPermiso.DialogAgregarMercanciasListener {
        /**
         * Stays null until the dialog hands over a pick.
         */
        String elegido;

        /**
         * Joins the amount and the warehouse ID with a space; a double prints with a decimal, so 2
         * becomes "2.0 " followed by the ID.
         */
        @Override
        public void cantidadMercancia(double cantidad, String idAlmacen) {
            elegido = cantidad + " " + idAlmacen;
        }
    }
}
