/*
 * Loads the active products of the current database from a web service and shows them in a
 * one-column list. The full download is kept in listaProductosOriginal, and listaProductos holds
 * the rows on screen. Only name searches change which rows are shown. A barcode scan is matched
 * against the full list, while tapping a row picks from the shown list. Either way a quantity
 * dialog opens, and the product and confirmed quantity go to the registered
 * ListenerFragmentInventarioProductos, so setListener must be called before a quantity is
 * confirmed.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Productos;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInventarioProductos extends Fragment implements AdaptadorListaProductos.OnNoteListener, DialogCodigodeBarras.DialogoCodigoBarrasListener, DialogCantidadEntradas.ListenerdialogCantidadEntradas {
    private final String IP = "https://www.tienda.example/wbsEmpresarial";
    private final String GET_Activos = IP + "/Select_Productos_Activos.php";
    /**
     * Full result of the last download, cleared at the start of every request. Barcode lookups and
     * name searches read from this list, never from the filtered one.
     */
    private final ArrayList<Productos> listaProductosOriginal = new ArrayList<>();
    /**
     * Rows shown on screen. The adapter holds this exact instance, so it is only ever cleared and
     * refilled in place and then followed by notifyDataSetChanged.
     */
    private final ArrayList<Productos> listaProductos = new ArrayList<>();
    private AdaptadorListaProductos adapter;
    private int contador = 0;
    /**
     * Receives each confirmed quantity. It is set only through setListener and is called without a
     * null check.
     */
    private ListenerFragmentInventarioProductos listener;
    private Activity activity;
    private SwipeRefreshLayout swip;

    public FragmentInventarioProductos() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventario__productos, container, false);
        // Kept for the Toasts, the progress dialog and the Volley queue used later in the
        // callbacks.
        activity = getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.list_prod);
        // A span count of 1 lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        swip = view.findViewById(R.id.recargardatos);
        ImageView scan = view.findViewById(R.id.codigodebarras);
        scan.setOnClickListener(v -> {
            DialogCodigodeBarras codigoDeBarras = new DialogCodigodeBarras();
            codigoDeBarras.setDialogListener(this);
            codigoDeBarras.show(getFragmentManager(), "DialogoCodigoBarras");
        });
        // Ensures the counter is at least 1 once the view has been created
        do {
            if (contador > 0) {
                break;
            }
            contador++;
        } while (true);

        // The adapter is stored in a field so that the download callbacks and BuscarProducto can
        // notify it after they change listaProductos.
        recyclerView.setAdapter(adapter = new AdaptadorListaProductos(listaProductos, this));
        // Pull-to-refresh reruns the whole download. The swipe indicator is turned off in both the
        // success and error callbacks.
        swip.setOnRefreshListener(this::obtenerWebServicePOST);
        obtenerWebServicePOST();
        return view;
    }



    @Override
    public void onNoteClick(int position) {
        // The position indexes listaProductos, so the product picked is the one shown in the
        // current filtered view.
        DialogCantidadEntradas cantidadEntradas = new DialogCantidadEntradas(listaProductos.get(position));
        cantidadEntradas.setListener(this);
        cantidadEntradas.show(getFragmentManager(), "Cantidad_Entradas");
    }


    @Override
    public void ObtenerCodigo(String cod) {
        // The value -1 means no match. The search walks the full list, so a scan finds a product
        // even when a name filter hides it. The first product whose barcode equals cod wins.
        int indice = -1;
        for (int i = 0; i < listaProductosOriginal.size(); i++) {
            String codigodebarras = listaProductosOriginal.get(i).getCodigoBarras();
            if (codigodebarras.equals(cod)) {
                indice = i;
                break;
            }
        }
        if (indice == -1) {
            Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Producto encontrado", Toast.LENGTH_SHORT).show();
            DialogCantidadEntradas cantidadEntradas = new DialogCantidadEntradas(listaProductosOriginal.get(indice));
            cantidadEntradas.setListener(this);
            cantidadEntradas.show(getFragmentManager(), "Cantidad_Entradas");
        }
    }

    public void obtenerWebServicePOST() {
        // The progress dialog is dismissed at the end of both the success and error callbacks.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The list is cleared before the request is sent. If the request fails, the error callback
        // copies this now-empty list, and the screen ends up with no products.
        listaProductosOriginal.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_Activos,
                response -> {
                    try {

                        // The body must be a JSON array of product objects. A parse error is
                        // caught below; any products added before it are kept, and the UI reset
                        // still runs.
                        JSONArray json = new JSONArray(response);
                        if (json.length() == 0) {
                            Toast.makeText(activity, "No existen productos ", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            Productos productos;
                            // getString("ID") throws when ID is missing, which stops the loop. The
                            // other fields fall back to the optString defaults, and Costo becomes
                            // NaN when absent. The image address joins basedatos_aux and the ID.
                            // Existencia and Precio are formatted, and Precio gets a "$" prefix.
                            productos = new Productos(jsonObject.getString("ID"), "https://www.tienda.example/imgNegocios/" + Admin_Menu.basedatos_aux + "-" + jsonObject.getString("ID") + ".png", jsonObject.optString("Descripcion"), jsonObject.optString("Marca"), jsonObject.optString("Proveedor"), Herramientas.StringFormatterNumber(jsonObject.optString("Existencia")), "$" + Herramientas.StringFormatterNumber(jsonObject.optString("Precio")), jsonObject.optString("Codigo"), jsonObject.optDouble("Costo"));

                            listaProductosOriginal.add(productos);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs whether or not parsing succeeded, so the shown list always ends up
                    // as a copy of whatever was parsed.
                    swip.setRefreshing(false);
                    listaProductos.clear();
                    listaProductos.addAll(listaProductosOriginal);
                    adapter.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + error);
            listaProductos.clear();
            listaProductos.addAll(listaProductosOriginal);
            adapter.notifyDataSetChanged();
            swip.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            // Sends the current database name as the form field "basedatos" in the POST body.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("basedatos", Admin_Menu.basedatos_aux);
                //returning parameters
                return params;
            }
        };
        // Volley runs the request on its own queue and delivers both callbacks on the main thread,
        // so they can touch the views directly.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Rebuilds the shown list from the full list using a case-insensitive substring match on the
     * name. For example, "coca" keeps "Coca Cola 600ml". An empty query matches every product,
     * which restores the full list.
     */
    public void BuscarProducto(String query) {

        listaProductos.clear();
        for (Productos s : listaProductosOriginal) {
            String nombre = s.getNombre();

            if (nombre.toLowerCase().contains(query.toLowerCase())) {
                listaProductos.add(s);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void cantidadEntradaProductos(Productos productos, double cantidad) {
        // Only forwards the product and quantity. Merging them into a cart is left to the
        // listener.
        listener.ActualizarLista(productos, cantidad);
    }

    public void setListener(ListenerFragmentInventarioProductos listener) {
        this.listener = listener;
    }


    public interface ListenerFragmentInventarioProductos {
        void ActualizarLista(Productos productos, double cantidad);
    }
}
