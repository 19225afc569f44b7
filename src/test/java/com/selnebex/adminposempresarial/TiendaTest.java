package com.selnebex.adminposempresarial;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.Tienda.ActivityTienda;
import com.selnebex.adminposempresarial.Tienda.FragmentCarrito;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** Shared set-up of the store's tests: an owner's store opened from the menu, its products, and a ticket printer. */
public abstract class TiendaTest extends AppTest {
    static final String MAC = "00:11:22:AA:BB:CC";

    protected Admin_Menu menu;
    protected String bd;
    /** The store screen that tiendaAbierta started, to make it again as a rotation does. */
    protected ActivityController<ActivityTienda> controlador;

    /** Signs up and logs in an owner and gives the intent with which the menu's "Tienda" tile opens the store. */
    protected Intent tiendaDesdeElMenu(String usuario) {
        menu = LoginTest.ownerMenu(usuario);
        bd = menu.getIntent().getStringExtra("basedatos");
        RecyclerView tiles = menu.findViewById(R.id.recyclerAccesos);
        idle();
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** What a test stores for the business before its store opens. */
    protected interface Datos {
        void preparar() throws Exception;
    }

    /**
     * The store, opened from the menu with the user's register already open (opening it is TiendaCajaTest's), after
     * the business's data is made, once its catalogue has come.
     */
    protected ActivityTienda tiendaAbierta(String usuario, Datos datos) throws Exception {
        Intent intent = tiendaDesdeElMenu(usuario);
        datos.preparar();
        Backend.update("INSERT INTO cortes (basedatos, Usuario, Fondo, Inicio) VALUES (?, ?, 500, CURRENT_TIMESTAMP)", bd, usuario);
        controlador = Robolectric.buildActivity(ActivityTienda.class, intent).setup();
        ActivityTienda tienda = controlador.get();
        waitFor("the catalogue", () -> tienda.findViewById(R.id.ContadorTickets) != null
                && !text(tienda.findViewById(android.R.id.content), R.id.ContadorTickets).isEmpty());
        idle();
        return tienda;
    }

    protected int clasificacion(String descripcion) throws Exception {
        Backend.update("INSERT INTO clasificaciones (basedatos, Descripcion) VALUES (?, ?)", bd, descripcion);
        return Integer.parseInt(Backend.one("SELECT MAX(ID) FROM clasificaciones"));
    }

    /** A product of the business, with its stock in the general warehouse; gives its id. */
    protected int producto(String codigo, String descripcion, double precio, double existencia, int clasificacion) throws Exception {
        Backend.update("INSERT INTO productos (basedatos, Codigo, Descripcion, Precio1, Precio2, Precio3, Precio4, Clasificacion)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", bd, codigo, descripcion, precio, precio * 0.9, precio * 0.8, precio * 0.7, clasificacion);
        int id = Integer.parseInt(Backend.one("SELECT MAX(ID) FROM productos"));
        Backend.update("INSERT INTO existencias (Producto, Almacen, Cantidad) VALUES (?, 0, ?)", id, existencia);
        return id;
    }

    protected int cliente(String alias, double limiteCredito) throws Exception {
        Backend.update("INSERT INTO clientes (basedatos, Alias, Nombre, Credito) VALUES (?, ?, ?, ?)", bd, alias, alias, limiteCredito);
        return Integer.parseInt(Backend.one("SELECT MAX(ID) FROM clientes"));
    }

    protected static double numero(String sql, Object... args) throws Exception {
        String v = Backend.one(sql, args);
        return v == null ? 0 : Double.parseDouble(v);
    }

    // ---- screens ----

    /** The dialog fragment shown under the tag, once it is there. */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialogo(FragmentManager fm, String tag) {
        waitFor("the dialog " + tag, () -> {
            Fragment f = fm.findFragmentByTag(tag);
            return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
        });
        return (T) fm.findFragmentByTag(tag);
    }

    protected static View vista(DialogFragment d) {
        return d.getDialog().getWindow().getDecorView();
    }

    /** Lets the screen draw a frame (lists lay out their rows after a change). */
    protected static void cuadro() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    protected static void escribir(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    protected static void clic(View raiz, int id) {
        raiz.findViewById(id).performClick();
        idle();
    }

    /** Picks the item with that id in the popup menu shown last (platform or AppCompat). */
    protected static void elegirDelMenu(int id) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lista = buscar(popup.getContentView(), ListView.class);
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == id) {
                lista.performItemClick(lista.getChildCount() > i ? lista.getChildAt(i) : null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("the menu has no item " + id);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T buscar(View v, Class<T> tipo) {
        if (tipo.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hallado = buscar(((ViewGroup) v).getChildAt(i), tipo);
                if (hallado != null) return hallado;
            }
        }
        return null;
    }

    /** The platform dialog on screen that shows the view with that id (the store's own android.app.Dialog). */
    protected static android.app.Dialog dialogoCon(int id) {
        waitFor("a dialog with view " + id, () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(id) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().get();
    }

    /** Types a code and its quantity in the cart and adds it, as the cart's button does. */
    protected static void porCodigo(FragmentCarrito carrito, String cantidad, String codigo) {
        carrito.cantidadManual.setText(cantidad);
        carrito.barraManual.setText(codigo);
        clic(carrito.getView(), R.id.escanear_codigo);
    }

    /** The store's tab fragment of that class. */
    protected static <T extends Fragment> T pestana(ActivityTienda tienda, Class<T> tipo) {
        return tienda.getSupportFragmentManager().getFragments().stream().filter(tipo::isInstance).map(tipo::cast).findFirst().get();
    }

    /** The closing dialog once its printer check has reached the printer. */
    protected static Caja cierre(ActivityTienda tienda) throws Exception {
        tienda.findViewById(R.id.btncerrar).performClick();
        elegirDelMenu(R.id.cerar);
        Caja caja = dialogo(tienda.getSupportFragmentManager(), "Caja");
        Field conectada = Caja.class.getDeclaredField("isPrinterConnected");
        conectada.setAccessible(true);
        waitFor("the printer check", () -> {
            try {
                return conectada.getBoolean(caja);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return caja;
    }

    /** The alert on screen whose message says that, once it shows. */
    protected static android.app.Dialog alerta(String mensaje) {
        java.util.function.Supplier<android.app.Dialog> buscarla = () -> ShadowDialog.getShownDialogs().stream().filter(d -> {
            android.widget.TextView m = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            return m != null && m.getText().toString().contains(mensaje);
        }).findFirst().orElse(null);
        waitFor("the alert \"" + mensaje + "\"", () -> buscarla.get() != null);
        return buscarla.get();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of an AppCompat alert. */
    protected static void pulsar(android.app.Dialog alerta, int boton) {
        ((androidx.appcompat.app.AlertDialog) alerta).getButton(boton).performClick();
        idle();
    }

    // ---- the ticket printer ----

    private static final ByteArrayOutputStream impreso = new ByteArrayOutputStream();
    private static Thread lector;

    /**
     * A Bluetooth ticket printer paired as the app's printer: Robolectric's Bluetooth socket stands in for it, and
     * what the app sends is collected for impreso().
     */
    protected static void impresora() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        app.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit().putString("mac", MAC).commit();
        synchronized (impreso) {
            impreso.reset();
        }
        lector = new Thread(() -> {
            Thread yo = Thread.currentThread();
            try {
                // Robolectric's device hands out one socket, kept until it is reset: each print job connects, writes
                // and closes it, and once drained it is dropped, so the next job gets a new one.
                Field actual = socketDelDispositivo();
                ShadowBluetoothDevice.reset();
                while (lector == yo) {
                    BluetoothSocket socket;
                    synchronized (ShadowBluetoothDevice.class) {
                        socket = (BluetoothSocket) actual.get(null);
                    }
                    if (socket == null) {
                        Thread.sleep(10);
                        continue;
                    }
                    InputStream entrada = shadowOf(socket).getOutputStreamSink();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = entrada.read(buf)) > 0) {
                        synchronized (impreso) {
                            impreso.write(buf, 0, n);
                        }
                    }
                    synchronized (ShadowBluetoothDevice.class) {
                        if (actual.get(null) == socket) actual.set(null, null);
                    }
                }
            } catch (Exception e) {
                // the test ended (interrupted)
            }
        }, "impresora de prueba");
        lector.setDaemon(true);
        lector.start();
    }

    /** The socket that Robolectric's Bluetooth device hands out (one, until reset). */
    private static Field socketDelDispositivo() throws NoSuchFieldException {
        Field actual = ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
        actual.setAccessible(true);
        return actual;
    }

    private static Object socketDeLaImpresora() {
        try {
            synchronized (ShadowBluetoothDevice.class) {
                return socketDelDispositivo().get(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** All that reached the printer so far, as text (ESC/POS commands included). */
    protected static String impreso() {
        synchronized (impreso) {
            return new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** What was printed with the printer commands taken out (ESC @, the drawer pulse, and ESC / GS with two bytes). */
    protected static String textoImpreso() {
        return impreso().replaceAll("\u001B@|\u001Bp[\\s\\S]{3}|[\u001B\u001D][\\s\\S]{2}", "");
    }

    protected static void esperarImpresion(String texto) {
        esperarImpresion(texto, 1);
    }

    /** Waits until the printer got the text that many times (a ticket's copies, a reprint). */
    protected static void esperarImpresion(String texto, int veces) {
        try {
            waitFor("the printer to print \"" + texto + "\" " + veces + " times",
                    () -> textoImpreso().split(java.util.regex.Pattern.quote(texto), -1).length > veces);
            // and the job is over (the printer's socket drained and dropped), so the next one gets a socket of its own
            waitFor("the print job to end", () -> socketDeLaImpresora() == null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; it printed:\n" + textoImpreso() + "\nlast toast: " + toast());
        }
    }

    @After
    public void apagarImpresora() {
        Thread t = lector;
        lector = null;
        if (t != null) t.interrupt();
    }
}
