/*
 * Loads the active products from a web service and shows them in a searchable list from which the
 * user picks items to transfer. The full result is kept in listaProductosOriginal, and
 * listaProductos is the copy on display, refilled after each load and filtered by BuscarProducto.
 * Tapping a product opens DialogCantidadTraspaso with this fragment as its listener. The accepted
 * product and amount are then passed on to the ListenerFragmentProductos set through setListener.
 * The first onCreateView and each swipe-to-refresh run the same load.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Productos;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.AdaptadorListaProductos;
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

public class FragmentProductos extends Fragment implements
        AdaptadorListaProductos.OnNoteListener,
        DialogCantidadTraspaso.ListenerdialogCantidadTraspaso {

    private final String IP = "https://www.tienda-central.example/wbsEmpresarial";
    private final String GET_Activos = IP + "/Select_Productos_Activos.php";
    /**
     * Full result of the last load. Only obtenerWebServicePOST fills it; it is read when copying
     * into listaProductos and when BuscarProducto filters.
     */
    private final ArrayList<Productos> listaProductosOriginal = new ArrayList<>();
    /**
     * List held by the adapter, holding either a full copy of the original or the search matches.
     */
    private final ArrayList<Productos> listaProductos = new ArrayList<>();
    private AdaptadorListaProductos adapter;
    private ListenerFragmentProductos listener;
    private Activity activity;
    private SwipeRefreshLayout swip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_traspaso__productos, container, false);
        activity = getActivity();
        RecyclerView list_prod = rootView.findViewById(R.id.list_prod);
        swip = rootView.findViewById(R.id.swiptraspasoproducto);
        list_prod.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        list_prod.setAdapter(adapter = new AdaptadorListaProductos(listaProductos, this));
        // A pull reloads the list, and both callbacks stop the refresh indicator.
        swip.setOnRefreshListener(this::obtenerWebServicePOST);
        obtenerWebServicePOST();
        return rootView;
    }

    public void obtenerWebServicePOST() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared before the request is sent, so if the request fails, the error path copies an
        // empty list and the screen shows no products.
        listaProductosOriginal.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_Activos,
                response -> {
                    try {
                        // The response must be a top-level JSON array; an empty array shows a
                        // notice and leaves the list empty.
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() == 0) {
                            Toast.makeText(activity, "No existen productos ", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject objeto = jsonArray.getJSONObject(i);
                            // The image path is built from the database name and the product ID.
                            // Stock and price are formatted, and the price is prefixed with "$".
                            listaProductosOriginal.add(new Productos(
                                    objeto.getString("ID"),
                                    "https://www.tienda-central.example/imgNegocios/" + Admin_Menu.basedatos_aux + "-" + objeto.getString("ID") + ".png",
                                    objeto.optString("Descripcion"),
                                    objeto.optString("Marca"),
                                    objeto.optString("Proveedor"),
                                    Herramientas.StringFormatterNumber(objeto.optString("Existencia")),
                                    "$" + Herramientas.StringFormatterNumber(objeto.optString("Precio")),
                                    objeto.optString("Codigo"),
                                    objeto.optDouble("Costo")
                            ));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A partial list is not shown as if it were complete.
                        Toast.makeText(activity, "Error al cargar los productos", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after success or after a parse failure, so the spinner and progress
                    // dialog always close.
                    swip.setRefreshing(false);
                    // Replacing the displayed list with the full result drops any search filter
                    // that was in effect.
                    listaProductos.clear();
                    listaProductos.addAll(listaProductosOriginal);
                    adapter.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            listaProductos.clear();
            listaProductos.addAll(listaProductosOriginal);
            adapter.notifyDataSetChanged();
            swip.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The database name goes in the POST body as "basedatos".
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Returns early if called before the view and adapter exist. The match is a case-insensitive
     * substring test on the name: "ca" matches "Caja", and empty text matches every product.
     */
    public void BuscarProducto(String newText) {
        if (adapter == null)
            return;
        listaProductos.clear();
        for (Productos producto : listaProductosOriginal) {
            if (producto.getNombre().toLowerCase().contains(newText.toLowerCase())) {
                listaProductos.add(producto);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoteClick(int position) {
        // position indexes the filtered list, so the product picked is the one on screen.
        DialogCantidadTraspaso dialog = new DialogCantidadTraspaso(listaProductos.get(position));
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "Cantidad_traspaso");
    }

    @Override
    public void cantidadTraspasoProductos(Productos producto, double cantidad) {
        // Needs setListener to have been called before the user accepts a quantity.
        listener.ActualizarLista(producto, cantidad);
    }

    public void setListener(ListenerFragmentProductos listener) {
        this.listener = listener;
    }

    /**
     * Callback implemented by the host to receive each product and amount the user accepts.
     */
    public interface ListenerFragmentProductos {
        void ActualizarLista(Productos producto, double cantidad);
    }
}
