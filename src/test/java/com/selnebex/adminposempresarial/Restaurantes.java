package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared set-up of the restaurant and services tests: a business, its data and ways into its screens. */
final class Restaurantes {
    private static Admin_Menu menu;

    /** The signed-up owner "ana", logged in: the menu. */
    static Admin_Menu menu() {
        return menu = LoginTest.ownerMenu("ana");
    }

    static String bd() {
        return Admin_Menu.basedatos_aux;
    }

    /** Opens the screen of the menu's drawer item, as a tap on it does. */
    static <T extends Activity> T desdeMenu(Admin_Menu menu, int item, Class<T> pantalla) {
        menu.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) menu.findViewById(R.id.nav_view))
                .getMenu().findItem(item));
        Intent abierto = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        org.junit.Assert.assertEquals(pantalla.getName(), abierto.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, abierto).setup().get();
    }

    /** The intent of a screen with the extras that the menu gives it, to build it kept for a turn. */
    static Intent conSesion(Class<? extends Activity> pantalla) {
        return new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra("usuario", "ana").putExtra("basedatos", bd());
    }

    /** Opens the screen of the last menu's drawer item. */
    static <T extends Activity> T pantalla(int item, Class<T> pantalla) {
        return desdeMenu(menu, item, pantalla);
    }

    /** The fragment of that class the screen holds (a tab of its pager). */
    static <T extends androidx.fragment.app.Fragment> T fragmento(FragmentActivity a, Class<T> clase) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (clase.isInstance(f)) return clase.cast(f);
        }
        throw new AssertionError("no " + clase.getSimpleName());
    }

    /** The row's view at the position, laying the list out first when it has not been yet. */
    static View fila(RecyclerView lista, int posicion) {
        RecyclerView.ViewHolder h = lista.findViewHolderForAdapterPosition(posicion);
        if (h == null) {
            lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 1080, 4000);
            h = lista.findViewHolderForAdapterPosition(posicion);
        }
        if (h == null) {
            // a horizontal list shows one card at a time
            lista.scrollToPosition(posicion);
            lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 1080, 4000);
            h = lista.findViewHolderForAdapterPosition(posicion);
        }
        assertNotNull("row " + posicion + " of " + filas(lista) + ", shown " + lista.getChildCount() + " " + lista.getWidth()
                + (lista.getChildCount() > 0 ? " " + lista.getChildAt(0).getWidth() : ""), h);
        return h.itemView;
    }

    static void tocar(RecyclerView lista, int posicion) {
        fila(lista, posicion).performClick();
        AppTest.idle();
    }

    static int filas(RecyclerView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getItemCount();
    }

    /** The dialog of the fragment shown under the tag, once it is there. */
    static Dialog dialogo(FragmentActivity a, String tag) {
        AppTest.idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog();
    }

    static void escribir(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    static void escribir(View v, int id, String texto) {
        ((EditText) v.findViewById(id)).setText(texto);
    }

    static void esperar(String que, BooleanSupplier cond) {
        AppTest.waitFor(que, cond);
    }

    /** The product's stock, over all warehouses. */
    static String existencia(String descripcion) {
        return valor("SELECT CAST(SUM(e.Cantidad) AS DECIMAL(18, 3)) FROM existencias e JOIN productos p ON p.ID = e.Producto WHERE p.Descripcion = ?",
                descripcion);
    }

    /** The first value the query gives, or null (for waiting on the store). */
    static String valor(String sql, Object... args) {
        try {
            return Backend.one(sql, args);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the item of the popup menu shown last. */
    static void elegir(int item) {
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("a popup menu", menu);
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        AppTest.idle();
    }

    /** Picks the item of the AppCompat popup menu shown last (it shows as a list in a popup window). */
    static void elegirX(int item) {
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup window", w);
        android.widget.ListView lista = buscarLista(w.getContentView());
        assertNotNull("the popup's list", lista);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Object o = lista.getAdapter().getItem(i);
            if (o instanceof android.view.MenuItem && ((android.view.MenuItem) o).getItemId() == item) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getAdapter().getItemId(i));
                AppTest.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in the popup menu");
    }

    private static android.widget.ListView buscarLista(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = buscarLista(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    static boolean lista(Spinner s) {
        return s.getAdapter() != null && s.getAdapter().getCount() > 0;
    }

    // ---- data of other areas (brands, products, cooks...), put straight into the store ----

    static int clasificacion(String nombre) throws Exception {
        Backend.update("INSERT INTO clasificaciones (basedatos, Descripcion, Usuario) VALUES (?, ?, 'ana')", bd(), nombre);
        return Integer.parseInt(Backend.one("SELECT MAX(ID) FROM clasificaciones"));
    }

    /** A product with price list 1, 16 % IVA, stock in the general warehouse and the kitchen that prepares it. */
    static int producto(String nombre, int clasificacion, String codigo, double precio, double existencia, int cocina) throws Exception {
        Backend.update("INSERT INTO productos (basedatos, Codigo, Descripcion, Clasificacion, Precio1, Precio2, IVA, Cocina)"
                + " VALUES (?, ?, ?, ?, ?, ?, 0.16, ?)", bd(), codigo, nombre, clasificacion, precio, precio * 0.9, cocina);
        int id = Integer.parseInt(Backend.one("SELECT MAX(ID) FROM productos"));
        Backend.update("INSERT INTO existencias (Producto, Almacen, Cantidad) VALUES (?, 0, ?)", id, existencia);
        return id;
    }

    /** A cook (a user of profile 5) of the business, with the device token pushes go to. */
    static int cocinero(String nombre, String token) throws Exception {
        Backend.update("INSERT INTO usuarios (Cuenta, NombreUsuario, Contrasena, BaseDatos, Permisos, Vinculado, Token)"
                + " VALUES ('Secundaria', ?, 'x', ?, '5', '1', ?)", nombre, bd(), token);
        return Integer.parseInt(Backend.one("SELECT MAX(ID) FROM usuarios"));
    }

    static int cliente(String alias) throws Exception {
        Backend.update("INSERT INTO clientes (basedatos, Alias, Nombre) VALUES (?, ?, ?)", bd(), alias, alias);
        return Integer.parseInt(Backend.one("SELECT MAX(ID) FROM clientes"));
    }

    static int seccionReparto(String nombre) throws Exception {
        Backend.update("INSERT INTO serv_delivers (BaseDatos, DeliverName, Usuario) VALUES (?, ?, 'ana')", bd(), nombre);
        return Integer.parseInt(Backend.one("SELECT MAX(IdDeliver) FROM serv_delivers"));
    }

    static int area(String nombre) throws Exception {
        Backend.update("INSERT INTO rest_areas (BaseDatos, Descripcion, Modifico) VALUES (?, ?, 'ana')", bd(), nombre);
        return Integer.parseInt(Backend.one("SELECT MAX(Area) FROM rest_areas"));
    }

    static int mesa(int area, String nombre) throws Exception {
        Backend.update("INSERT INTO rest_mesas (BaseDatos, Area, Descripcion) VALUES (?, ?, ?)", bd(), area, nombre);
        return Integer.parseInt(Backend.one("SELECT MAX(Mesa) FROM rest_mesas"));
    }

    /** Posts a JSON body to an endpoint of the stand-in, as the app does, and gives the reply. */
    static String post(String endpoint, String... kv) throws Exception {
        org.json.JSONObject cuerpo = new org.json.JSONObject();
        for (int i = 0; i < kv.length; i += 2) cuerpo.put(kv[i], kv[i + 1]);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + Backend.port() + "/wbsEmpresarial/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream os = c.getOutputStream()) {
            os.write(cuerpo.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * An order on the table as a waiter's screen sends it: lines {persona, cantidad, producto}; gives the comanda.
     */
    static String comanda(int mesa, int[]... lineas) throws Exception {
        String comanda = new org.json.JSONObject(post("CrearComanda.php", "cliente", "0", "mesa", "" + mesa, "usuario", "ana",
                "basedatos", bd())).getJSONArray("Comanda").getJSONObject(0).getString("Mensaje");
        for (int[] l : lineas) {
            String nombre = valor("SELECT Descripcion FROM productos WHERE ID = ?", l[2]);
            double precio = Double.parseDouble(valor("SELECT Precio1 FROM productos WHERE ID = ?", l[2]));
            post("CrearComandaDetalles.php", "comanda", comanda, "persona", "" + l[0], "cantidad", "" + l[1], "producto", "" + l[2],
                    "importe", String.format(java.util.Locale.US, "%.2f", l[1] * precio), "descripcion", nombre, "observaciones", " ",
                    "basedatos", bd(), "precio", String.format(java.util.Locale.US, "%.2f", precio));
        }
        return comanda;
    }

    /** A service order as the service screen sends it: its stand-in table, its comanda and one line; gives the comanda. */
    static String servicio(int deliver, String nombre, int producto, int cantidad) throws Exception {
        String mesa = new org.json.JSONObject(post("CrearMesaDeliverVoley.php", "descripcion", nombre, "deliver", "" + deliver,
                "usuario", "ana", "basedatos", bd())).getJSONArray("Mesas").getJSONObject(0).getString("Mensaje");
        String comanda = new org.json.JSONObject(post("CrearComandaVolley.php", "cliente", "0", "mesa", mesa, "usuario", "ana",
                "basedatos", bd())).getJSONArray("Comanda").getJSONObject(0).getString("Mensaje");
        double precio = Double.parseDouble(valor("SELECT Precio1 FROM productos WHERE ID = ?", producto));
        org.json.JSONObject l = new org.json.JSONObject().put("comanda", comanda).put("persona", "1").put("cantidad", "" + cantidad)
                .put("producto", "" + producto).put("importe", "" + cantidad * precio)
                .put("descripcion", valor("SELECT Descripcion FROM productos WHERE ID = ?", producto)).put("observaciones", "picante")
                .put("basedatos", bd()).put("precio", "" + precio).put("usuario", "ana").put("pedido", "1");
        post("CrearComandaDetallesVoleyJson.php", "pedidos", new org.json.JSONArray().put(l).toString());
        return comanda;
    }

    /**
     * The Bluetooth ticket printer saved in the settings (Robolectric's Bluetooth): what the app sends it piles up in the
     * stream given back.
     */
    static java.io.ByteArrayOutputStream impresora() throws Exception {
        String mac = "00:11:22:33:44:55";
        RuntimeEnvironment.getApplication().getSharedPreferences("usuarioPreferencias", android.content.Context.MODE_PRIVATE)
                .edit().putString("mac", mac).commit();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adaptador = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        org.robolectric.Shadows.shadowOf(adaptador).setEnabled(true);
        android.bluetooth.BluetoothSocket socket = adaptador.getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        java.io.PipedInputStream entrada = org.robolectric.Shadows.shadowOf(socket).getOutputStreamSink();
        java.io.ByteArrayOutputStream impreso = new java.io.ByteArrayOutputStream();
        Thread lector = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = entrada.read(b)) != -1; ) {
                    synchronized (impreso) {
                        impreso.write(b, 0, n);
                    }
                }
            } catch (java.io.IOException e) {
                // the app closed the socket
            }
        });
        lector.setDaemon(true);
        lector.start();
        return impreso;
    }

    static String impreso(java.io.ByteArrayOutputStream impresora) {
        synchronized (impresora) {
            return new String(impresora.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    private Restaurantes() {
    }
}
