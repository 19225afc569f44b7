package com.selnebex.adminposempresarial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Set-up shared by the sales tests: a business, its products, clients and sales, and a printer that keeps what it gets. */
final class VentasDatos {
    static final String MAC = "00:11:22:AA:BB:CC";

    /** A signed-up owner's business (its basedatos); the owner's user name is the given one, password secreto1. */
    static String negocio(String usuario) throws Exception {
        SignUpTest.signUpOwner(usuario, "secreto1");
        return Backend.one("SELECT BaseDatos FROM usuarios WHERE NombreUsuario = ?", usuario);
    }

    /** The menu's intent extras for a screen, as Admin_Menu's drawer passes them. */
    static Intent pantalla(Class<?> clase, String usuario, String basedatos) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), clase);
        i.putExtra("usuario", usuario);
        i.putExtra("basedatos", basedatos);
        i.putExtra("TipoUs", "1");
        i.putExtra("tipo", 1);
        i.putExtra("permiso", "1");
        return i;
    }

    /** A product with its stock (products area's table); its id. */
    static int producto(String basedatos, String codigo, String descripcion, double precio, double existencia) throws Exception {
        Backend.update("INSERT INTO productos (basedatos, Codigo, Descripcion, Precio1, IVA, IEPS, ClaveProdServ, ClaveUnidad)"
                + " VALUES (?, ?, ?, ?, 0.16, 0, '50161813', 'H87')", basedatos, codigo, descripcion, precio);
        int id = Integer.parseInt(Backend.one("SELECT MAX(ID) FROM productos"));
        Backend.update("INSERT INTO existencias (Producto, Almacen, Cantidad) VALUES (?, 0, ?)", id, existencia);
        return id;
    }

    /** A client (catalogues area's table) in a city, with a credit limit; its id. */
    static int cliente(String basedatos, String alias, String municipio, double credito) throws Exception {
        Backend.update("INSERT INTO clientes (basedatos, Alias, Nombre, RFC, Fis_CodigoPostal, Fis_Municipio, NumRegIdTrib, Credito)"
                + " VALUES (?, ?, ?, 'COPA800101AB1', '06000', ?, '612', ?)", basedatos, alias, alias + " SA de CV", municipio, credito);
        return Integer.parseInt(Backend.one("SELECT MAX(ID) FROM clientes"));
    }

    /**
     * A sale as the store leaves it, through its endpoints: cash (cliente 0, paid in cash) or on credit, one line per
     * product/quantity pair, at the product's price; stock falls. Its folio.
     */
    static int venta(String basedatos, String usuario, int cliente, boolean credito, Object... productoCantidad) throws Exception {
        double total = 0;
        StringBuilder carrito = new StringBuilder("[");
        for (int i = 0; i < productoCantidad.length; i += 2) {
            int producto = (Integer) productoCantidad[i];
            double cantidad = ((Number) productoCantidad[i + 1]).doubleValue(), precio = precio(producto);
            total += precio * cantidad;
            carrito.append(i == 0 ? "" : ",").append(String.format(java.util.Locale.ROOT,
                    "{\"ID\":%d,\"Titlee\":\"%s\",\"Cantidadd\":%s,\"Precioo\":%s,\"Totall\":%s}", producto,
                    Backend.one("SELECT Descripcion FROM productos WHERE ID = ?", producto), cantidad, precio, precio * cantidad));
        }
        String venta = String.format(java.util.Locale.ROOT, "{\"basedatos\":\"%s\",\"Usuario\":\"%s\",\"Cliente\":\"%d\","
                        + "\"Importe\":\"%.2f\",\"Efectivo\":\"%.2f\",\"IVA\":\"%.2f\",\"Subtotal\":\"%.2f\","
                        + "\"IDmetodospago\":\"[\\\"11\\\"]\",\"Importemetodospago\":\"[\\\"%.2f\\\"]\",\"carrito\":%s}",
                basedatos, usuario, cliente, total, credito ? 0 : total, total - total / 1.16, total / 1.16, total,
                org.json.JSONObject.quote(carrito.append("]").toString()));
        return new org.json.JSONObject(post(credito ? "Insertar_Ventas_Tienda_Ultimate_Credito3.php"
                : "Insertar_Ventas_Tienda_Ultimate2.php", venta)).getInt("insertar");
    }

    static double precio(int producto) throws Exception {
        return Double.parseDouble(Backend.one("SELECT Precio1 FROM productos WHERE ID = ?", producto));
    }

    static double existencia(int producto) throws Exception {
        return Double.parseDouble(Backend.one("SELECT SUM(Cantidad) FROM existencias WHERE Producto = ?", producto));
    }

    /**
     * The business's company profile (settings area's table), with invoicing set up: three stamps left, next folio A-7, and
     * its CSD certificate and key sent as the settings screen sends them.
     */
    static void empresa(String basedatos) throws Exception {
        Backend.update("INSERT INTO aj_empresas (BaseDatos, RFC, RazonSocial, Representante, Telefono, Domicilio, CodigoPostal,"
                + " RegimenFiscal, Serie, Folio_inicial, Clave_Fiel, Timbres) VALUES (?, 'AALA800101AB1', 'Abarrotes Ana SA de CV',"
                + " 'Ana Lopez', '5512345678', 'Av. Juarez 10', '06000', '601', 'A', '7', 'fiel', 3)", basedatos);
        String der = java.util.Base64.getEncoder().encodeToString(new byte[]{0x30, 0x03, 0x02, 0x01, 0x01});
        post("SubirCer.php", "{\"BaseDatos\":\"" + basedatos + "\",\"cer\":\"" + der + "\"}");
        post("SubirKey.php", "{\"BaseDatos\":\"" + basedatos + "\",\"key\":\"" + der + "\"}");
    }

    /** The user's register, open with a fund, through the stand-in's Abrir_Caja.php. */
    static void abrirCaja(String usuario, String basedatos) throws Exception {
        post("Abrir_Caja.php", "{\"usuario\":\"" + usuario + "\",\"caja\":\"0\",\"fondo\":\"500\",\"basedatos\":\"" + basedatos + "\"}");
    }

    /** A JSON POST to the stand-in, its answer. */
    static String post(String endpoint, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + "/wbsEmpresarial/" + endpoint)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A Bluetooth ticket printer at MAC, chosen in the app's settings: what the app sends it piles up in the returned
     * buffer (read on a thread of its own, as a printer does).
     */
    static ByteArrayOutputStream impresora() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).edit().putString("mac", MAC).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ByteArrayOutputStream impreso = new ByteArrayOutputStream();
        encender(impreso);
        return impreso;
    }

    /**
     * The printer ready for the next ticket: the app closes the link after each one, so each print needs a new one
     * (Robolectric's device hands out one socket until it is reset).
     */
    static void encender(ByteArrayOutputStream impreso) throws Exception {
        org.robolectric.shadows.ShadowBluetoothDevice.reset();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream llega = shadowOf(socket).getOutputStreamSink();
        Thread lector = new Thread(() -> {
            byte[] b = new byte[1024];
            try {
                for (int n; (n = llega.read(b)) >= 0; ) {
                    synchronized (impreso) {
                        impreso.write(b, 0, n);
                    }
                }
            } catch (Exception fin) {
                // the app closed the link
            }
        });
        lector.setDaemon(true);
        lector.start();
    }

    /** What the printer got, as text. */
    static String impreso(ByteArrayOutputStream impreso) {
        synchronized (impreso) {
            return new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Like AppTest.waitFor, for the slow jobs (the sale's printer waits seconds on purpose): 30 s at most. */
    static void esperar(String que, BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 30_000;
        while (!condicion.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > fin) fail("waited in vain for " + que);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the item with that title in the popup menu shown last (androidx's PopupMenu shows a list in a popup window). */
    static void elegir(String titulo) {
        android.widget.PopupWindow ventana = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.AdapterView<?> lista = lista(ventana.getContentView());
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (titulo.equals(String.valueOf(lista.getAdapter().getItem(i)))) {
                lista.performItemClick(null, i, lista.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + titulo);
    }

    private static android.widget.AdapterView<?> lista(android.view.View v) {
        if (v instanceof android.widget.AdapterView) return (android.widget.AdapterView<?>) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.AdapterView<?> a = lista(((android.view.ViewGroup) v).getChildAt(i));
                if (a != null) return a;
            }
        }
        return null;
    }

    /** Taps an item of the (platform) popup menu shown last. */
    static void menu(int item) {
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    /** The n-th card of a list, once laid out. */
    static android.view.View tarjeta(androidx.recyclerview.widget.RecyclerView lista, int n) {
        lista.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 4000);
        return lista.findViewHolderForAdapterPosition(n).itemView;
    }

    /** The folios a ticket list shows, blank-separated ("" while it reloads). */
    static String folios(androidx.recyclerview.widget.RecyclerView lista) {
        StringBuilder f = new StringBuilder();
        try {
            for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getItemCount(); i++) {
                f.append(i == 0 ? "" : " ").append(((android.widget.TextView) tarjeta(lista, i).findViewById(R.id.folioid1)).getText());
            }
        } catch (RuntimeException recargando) {
            return "";
        }
        return f.toString();
    }

    static void teclear(android.view.View v, int id, String texto) {
        ((android.widget.EditText) v.findViewById(id)).setText(texto);
    }

    /** The screen that the given one started next, once it has; any others started before it are skipped. */
    static Intent abierta(android.app.Activity desde, Class<?> clase) {
        Intent[] hallada = {null};
        esperar(clase.getSimpleName(), () -> {
            for (Intent i; hallada[0] == null && (i = shadowOf(desde).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName())) hallada[0] = i;
            }
            return hallada[0] != null;
        });
        return hallada[0];
    }

    /** The PDF that a screen opened in Admin_Reportes: its text as bytes read (the file exists and is a PDF). */
    static java.io.File pdf(android.app.Activity desde) throws Exception {
        java.io.File f = new java.io.File(abierta(desde, Admin_Reportes.class).getStringExtra("path"));
        byte[] inicio = java.nio.file.Files.readAllBytes(f.toPath());
        if (!new String(inicio, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) fail(f + " is no PDF");
        return f;
    }

    private VentasDatos() {
    }
}
