package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Calendar;

import backend.Backend;

/**
 * Set-up shared by the report tests: the owner's menu, opening a report from its drawer, the data the other areas
 * store (sales, cuts, payments, stock...) put straight into the stand-in's tables, the PDF a report opens and the
 * ticket a Bluetooth printer receives.
 */
final class ReportesDatos {
    static final String IMPRESORA = "00:11:22:33:44:66";

    /** The signed-up owner's menu; the PDFs may be written (the user allowed the storage). */
    static Admin_Menu dueno(String usuario) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return LoginTest.ownerMenu(usuario);
    }

    static String bd(Admin_Menu menu) {
        return menu.getIntent().getStringExtra("basedatos");
    }

    /** Opens a report from the menu's drawer as a user does, and gives the screen it started. */
    static <T extends Activity> T abrir(Admin_Menu menu, int opcion, Class<T> pantalla) {
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(opcion));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** The view of a tab of a tabbed report. */
    static View pestana(FragmentActivity pantalla, Class<? extends Fragment> tipo) {
        AppTest.idle();
        return pantalla.getSupportFragmentManager().getFragments().stream().filter(tipo::isInstance).findFirst().get().getView();
    }

    /** Taps a row of a list once it is laid out. */
    static void tocar(RecyclerView lista, int posicion) {
        AppTest.waitFor("row " + posicion, () -> {
            lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            lista.layout(0, 0, 1080, lista.getMeasuredHeight());
            return lista.findViewHolderForAdapterPosition(posicion) != null;
        });
        lista.findViewHolderForAdapterPosition(posicion).itemView.performClick();
        AppTest.idle();
    }

    /** Picks an entry of a spinner, as a user does; its listener runs. */
    static void escoger(Spinner spinner, int posicion) {
        // (Robolectric's setSelection(int) tells the listener at once, and the layout tells it again)
        spinner.setSelection(posicion, false);
        // the next frame lays the spinner out, which tells its listener
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Chooses an entry of the popup menu shown last. */
    static void elegir(int opcion) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(opcion));
        AppTest.idle();
    }

    /**
     * Does what asks for a report, waits for the report viewer it opens and gives the text of the PDF it shows (runs
     * of spaces as one).
     */
    static String pdf(Activity desde, Runnable accion) throws Exception {
        shadowOf(desde).clearNextStartedActivities();
        accion.run();
        AppTest.waitFor("the PDF", () -> {
            Intent i = shadowOf(desde).peekNextStartedActivity();
            return i != null && Admin_Reportes.class.getName().equals(i.getComponent().getClassName());
        });
        String ruta = shadowOf(desde).getNextStartedActivity().getStringExtra("path");
        PdfReader lector = new PdfReader(ruta);
        StringBuilder texto = new StringBuilder();
        for (int pagina = 1; pagina <= lector.getNumberOfPages(); pagina++) {
            texto.append(PdfTextExtractor.getTextFromPage(lector, pagina)).append('\n');
        }
        lector.close();
        return texto.toString().replaceAll(" +", " ");
    }

    /** The Bluetooth ticket printer that the settings name; gives what it receives. */
    static ByteArrayOutputStream impresora() throws Exception {
        return CotizacionesTest.impresoraBluetooth(IMPRESORA);
    }

    /** The printed text, without the alignment command (ESC a n) that starts each line. */
    static String impreso(ByteArrayOutputStream recibido) {
        synchronized (recibido) {
            return new String(recibido.toByteArray(), StandardCharsets.ISO_8859_1).replaceAll("\u001Ba[\\x00-\\x02]", "");
        }
    }

    // ---- what the other areas store ----

    /**
     * A moment some minutes ago. Less than a day ago stays today (squeezed into the part of today gone by, in the same
     * order), so that the reports of today find it whenever the test runs.
     */
    static Timestamp hace(int minutos) {
        long ahora = System.currentTimeMillis(), dia = 24 * 60;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long hoy = c.getTimeInMillis(), t = ahora - minutos * 60_000L;
        if (minutos < dia && t < hoy) t = hoy + (ahora - hoy) * (dia - minutos) / dia;
        return new Timestamp(t);
    }

    static long insertar(String tabla, String columnas, Object... valores) throws Exception {
        String marcas = "?" + ", ?".repeat(valores.length - 1);
        Backend.update("INSERT INTO " + tabla + " (" + columnas + ") VALUES (" + marcas + ")", valores);
        return Long.parseLong(Backend.one("SELECT MAX(ID) FROM " + tabla));
    }

    /** A client (Proveedor 0) or, with proveedor, a supplier (Proveedor 1) of catalogos.sql. */
    static long cliente(String bd, String alias, String municipio) throws Exception {
        return insertar("clientes", "basedatos, Proveedor, Alias, Nombre, Fis_Municipio", bd, 0, alias, alias, municipio);
    }

    static long proveedor(String bd, String alias, String nombre) throws Exception {
        return insertar("clientes", "basedatos, Proveedor, Alias, Nombre", bd, 1, alias, nombre);
    }

    /** A product with its cost, its four prices (all the same), its stock (in the business's one place) and its taxes. */
    static long producto(String bd, String codigo, String descripcion, double costo, double precio, double existencia,
                         Long marca, Long proveedor, Long clasificacion) throws Exception {
        long id = insertar("productos", "basedatos, Codigo, Descripcion, Marca, Proveedor, Clasificacion, Modelo, Minimo,"
                        + " Costo, Precio1, Precio2, Precio3, Precio4, IVA", bd, codigo, descripcion, marca == null ? 0 : marca,
                proveedor == null ? 0 : proveedor, clasificacion == null ? 0 : clasificacion, "M-" + codigo, 1, costo, precio, precio,
                precio, precio, 0.16);
        Backend.update("INSERT INTO existencias (Producto, Almacen, Cantidad) VALUES (?, 0, ?)", id, existencia);
        return id;
    }

    /** A register session; cierre null while open. */
    static long corte(String bd, String usuario, Timestamp inicio, Timestamp cierre, double fondo, Double entregado) throws Exception {
        return insertar("cortes", "basedatos, Usuario, Fondo, Inicio, Cierre, Declarado", bd, usuario, fondo, inicio, cierre, entregado);
    }

    /**
     * A sale and its lines (flat: product id, description, quantity, unit price), cash ("11", paid with one method)
     * or on credit ("10").
     */
    static long venta(String bd, String usuario, Timestamp fecha, String formaPago, String metodo, Long cliente, Object... lineas)
            throws Exception {
        double total = 0;
        for (int i = 0; i < lineas.length; i += 4) total += ((Number) lineas[i + 2]).doubleValue() * ((Number) lineas[i + 3]).doubleValue();
        long cuenta = insertar("ventas", "basedatos, Fecha, Usuario, Cliente, Forma_Pago, Importe, Subtotal, IVA, Efectivo, Saldo, Liquidada",
                bd, fecha, usuario, cliente == null ? 0 : cliente, formaPago, total, total / 1.16, total - total / 1.16,
                "11".equals(formaPago) ? total : 0, "10".equals(formaPago) ? total : 0, "10".equals(formaPago) ? 0 : 1);
        for (int i = 0; i < lineas.length; i += 4) {
            double cantidad = ((Number) lineas[i + 2]).doubleValue(), precio = ((Number) lineas[i + 3]).doubleValue();
            insertar("ventas_detalles", "Venta, Renglon, Producto, Descripcion, Cantidad, Precio, Importe",
                    cuenta, i / 4 + 1, lineas[i], lineas[i + 1], cantidad, precio, cantidad * precio);
        }
        if (metodo != null) insertar("ventas_metodos", "Venta, MetodoPago, Importe", cuenta, Integer.valueOf(metodo), total);
        return cuenta;
    }

    /** Cancels a sale as the after-sale area does: Liquidada 3, its lines kept in vta_cancelados. */
    static void cancelar(long cuenta, Timestamp cuando) throws Exception {
        Backend.update("UPDATE ventas SET Liquidada = 3 WHERE ID = ?", cuenta);
        Backend.update("INSERT INTO vta_cancelados (basedatos, Venta, Producto, Cantidad, Importe, Descripcion, Usuario, Fecha)"
                + " SELECT v.basedatos, d.Venta, d.Producto, d.Cantidad, d.Importe, d.Descripcion, v.Usuario, ? FROM ventas_detalles d"
                + " JOIN ventas v ON v.ID = d.Venta WHERE d.Venta = ? ORDER BY d.Renglon", cuando, cuenta);
        Backend.update("DELETE FROM ventas_detalles WHERE Venta = ?", cuenta);
    }

    static void devolucion(String bd, long cuenta, long producto, double cantidad, double importe, String usuario, Timestamp fecha)
            throws Exception {
        insertar("vta_devoluciones", "basedatos, Venta, Producto, Cantidad, Importe, Usuario, Fecha", bd, cuenta, producto, cantidad,
                importe, usuario, fecha);
    }

    static long abono(String bd, String usuario, long cuenta, double importe, int formaPago, String referencia, Timestamp fecha)
            throws Exception {
        return insertar("vta_abonos", "basedatos, Venta, Importe, Forma_Pago, Usuario, Referencia, Fecha",
                bd, cuenta, importe, formaPago, usuario, referencia, fecha);
    }

    static long gasto(String bd, String usuario, double importe, String observaciones, String tipo, Timestamp fecha) throws Exception {
        Backend.update("INSERT INTO tipos_gasto (basedatos, Descripcion) VALUES (?, ?)", bd, tipo);
        long t = Long.parseLong(Backend.one("SELECT MAX(Gasto) FROM tipos_gasto"));
        return insertar("gastos", "basedatos, Usuario, Importe, Descripcion, TipoGasto, Fecha", bd, usuario, importe, observaciones, t, fecha);
    }

    static void retiro(String bd, String usuario, double importe, String descripcion, Timestamp fecha) throws Exception {
        insertar("retiros", "basedatos, Usuario, Importe, Descripcion, Fecha", bd, usuario, importe, descripcion, fecha);
    }

    static void fondo(String bd, String usuario, double importe, String descripcion, Timestamp fecha) throws Exception {
        insertar("fondos", "basedatos, Usuario, Importe, Descripcion, Fecha", bd, usuario, importe, descripcion, fecha);
    }

    /** A goods entry (inventario.sql's movimientos, Tipo 'Entrada') with its lines (flat: product, unit cost, quantity). */
    static long entrada(String bd, long proveedor, Long almacen, double importe, Timestamp fecha, Object... lineas) throws Exception {
        long id = insertar("movimientos", "basedatos, Tipo, Usuario, Proveedor, Almacen, Importe, Fecha", bd, "Entrada", "ana", proveedor,
                almacen == null ? 0 : almacen, importe, fecha);
        for (int i = 0; i < lineas.length; i += 3) {
            insertar("movimientos_detalles", "Movimiento, Producto, Importe, Cantidad", id, lineas[i], lineas[i + 1], lineas[i + 2]);
        }
        return id;
    }

    private ReportesDatos() {
    }
}
