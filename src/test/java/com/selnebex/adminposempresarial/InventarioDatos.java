package com.selnebex.adminposempresarial;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/**
 * Set-up shared by the products and inventory tests: an owner's business, the catalogue rows its products point to
 * (brands, classifications, suppliers, warehouses belong to the catalogues' screens, so they are stored directly), products
 * sent through the product endpoint, and ways to reach the screens' rows.
 */
final class InventarioDatos {
    final Admin_Menu menu;
    final String bd;

    /** A signed-up owner's menu. */
    InventarioDatos() {
        this(LoginTest.ownerMenu("ana"));
    }

    /** The screens of a menu that is already open. */
    InventarioDatos(Admin_Menu menu) {
        this.menu = menu;
        bd = menu.getIntent().getStringExtra("basedatos");
    }

    int marca(String nombre) throws SQLException {
        Backend.update("INSERT INTO marcas (basedatos, Descripcion, Usuario) VALUES (?, ?, 'ana')", bd, nombre);
        return ultimo("marcas");
    }

    int clasificacion(String nombre) throws SQLException {
        Backend.update("INSERT INTO clasificaciones (basedatos, Descripcion, Usuario) VALUES (?, ?, 'ana')", bd, nombre);
        return ultimo("clasificaciones");
    }

    int proveedor(String alias) throws SQLException {
        Backend.update("INSERT INTO clientes (basedatos, Proveedor, Alias, Nombre) VALUES (?, 1, ?, ?)", bd, alias, alias + " S.A.");
        return ultimo("clientes");
    }

    int almacen(String nombre) throws SQLException {
        Backend.update("INSERT INTO almacenes (basedatos, Descripcion, Creo) VALUES (?, ?, 'ana')", bd, nombre);
        return ultimo("almacenes");
    }

    private static int ultimo(String tabla) throws SQLException {
        return Integer.parseInt(Backend.one("SELECT MAX(ID) FROM " + tabla));
    }

    /** A product sent to the stand-in as the product form sends it; its first stock goes to the first warehouse. */
    int producto(String codigo, String descripcion, double costo, double precio, double existencia, int marca, int proveedor)
            throws Exception {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("id", "0");
        f.put("basedatos", bd);
        f.put("Usuario", "ana");
        f.put("Codigo", codigo);
        f.put("Descripcion", descripcion);
        f.put("Costo", String.valueOf(costo));
        f.put("Precio1", String.valueOf(precio));
        f.put("Existencia", String.valueOf(existencia));
        f.put("Marca", String.valueOf(marca));
        f.put("Proveedor", String.valueOf(proveedor));
        f.put("Activo", "1");
        f.put("ClaveUnidad", "H87");
        JSONObject r = new JSONObject(post("actualizar_productos6.php", f));
        return Integer.parseInt(r.getString("Producto"));
    }

    static String post(String endpoint, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + "/wbsEmpresarial/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The stock of a product in one warehouse. */
    static double existencia(int producto, int almacen) throws SQLException {
        String s = Backend.one("SELECT Cantidad FROM existencias WHERE Producto = ? AND Almacen = ?", producto, almacen);
        return s == null ? 0 : Double.parseDouble(s);
    }

    /** Opens a screen from the menu's drawer, as a user does: the activity that the menu starts. */
    <T extends Activity> T abrir(int opcion, Class<T> pantalla) {
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(drawer.getMenu().findItem(opcion));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** The view of row i of a list, once laid out. */
    static View fila(RecyclerView lista, int i) {
        // tall enough for every row, even rows whose picture has not come yet (height 0)
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder h = lista.findViewHolderForAdapterPosition(i);
        assertNotNull("row " + i, h);
        return h.itemView;
    }

    static int filas(RecyclerView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getItemCount();
    }

    /** The first fragment of the given class in the activity (its pages). */
    static <F extends Fragment> F fragmento(FragmentActivity a, Class<F> clase) {
        return fragmento(a.getSupportFragmentManager(), clase);
    }

    static <F extends Fragment> F fragmento(androidx.fragment.app.FragmentManager fm, Class<F> clase) {
        for (Fragment f : fm.getFragments()) if (clase.isInstance(f)) return clase.cast(f);
        throw new AssertionError("no " + clase.getSimpleName());
    }

    /** What a dialog fragment shows. */
    static View vista(androidx.fragment.app.DialogFragment dialogo) {
        return dialogo.getDialog().getWindow().getDecorView();
    }

    static void escribir(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    /** Picks the spinner item whose text is the given one. */
    static void elegir(Spinner s, String texto) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (texto.equals(String.valueOf(s.getAdapter().getItem(i)))) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no item " + texto);
    }

    static boolean cargado(Spinner s) {
        return s.getAdapter() != null && s.getAdapter().getCount() > 0;
    }

    /** Picks an item of the AppCompat popup menu shown last: it shows as a list in a popup window. */
    static void opcion(int item) {
        android.widget.PopupWindow w = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a popup menu", w);
        android.widget.ListView lista = lista(w.getContentView());
        for (int i = 0; lista != null && i < lista.getAdapter().getCount(); i++) {
            Object o = lista.getAdapter().getItem(i);
            if (o instanceof android.view.MenuItem && ((android.view.MenuItem) o).getItemId() == item) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getAdapter().getItemId(i));
                AppTest.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in the popup menu");
    }

    private static android.widget.ListView lista(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView l = lista(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
