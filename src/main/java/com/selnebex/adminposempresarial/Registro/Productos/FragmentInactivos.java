/*
 * Fragment that lists inactive products and lets the user enable them again. obtenerWebServicePOST
 * fetches the products for the database named in Admin_Menu.basedatos_aux. It stores the full
 * result in arrayListOrigintal, and actualizarLista copies that into arrayList, which
 * AdaptadorProductos displays. BuscarProducto narrows arrayList by name, and ContadorTickets shows
 * how many rows are visible. The adapter's inhabilitar action sends an enable request, and both
 * its outcomes ask the host through ListenerFragmentInactivos to reload the fragment.
 */
package com.selnebex.adminposempresarial.Registro.Productos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorProductos;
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

public class FragmentInactivos extends Fragment implements AdaptadorProductos.IAdaptadorProductosPaquetes, Response.Listener<JSONObject>, Response.ErrorListener  {

    /**
     * arrayList is what the adapter shows, and arrayListOrigintal holds the last full server
     * result. Filtering always rebuilds the first from the second, so the full set is never lost.
     */
    private final ArrayList<Productos> arrayList = new ArrayList<>();
    private final ArrayList<Productos> arrayListOrigintal = new ArrayList<>();

    private ListenerFragmentInactivos listenerFragmentInactivos;
    private SwipeRefreshLayout swipe;
    private TextView ContadorTickets;

    private AdaptadorProductos adapter;

    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_inactivos, container, false);

        ContadorTickets = view.findViewById(R.id.ContadorTickets);
        ContadorTickets.setText("0");

        activity = getActivity();

        swipe = view.findViewById(R.id.refresh);

        RecyclerView recyclerView = view.findViewById(R.id.lista_productos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The swipe spinner is stopped at once, and the progress dialog shows the loading state
        // until the response arrives.
        swipe.setOnRefreshListener(() -> {
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            obtenerWebServicePOST();
            swipe.setRefreshing(false);
        });

        adapter = new AdaptadorProductos(activity, arrayList, false, FragmentInactivos.this);

        recyclerView.setAdapter(adapter);

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        obtenerWebServicePOST();

        return view;
    }


    /**
     * Resets the visible list to the full server result, updates the count and dismisses the
     * progress dialog. It returns early if onCreateView has not yet built the adapter. It then
     * calls actualizarBusquedaInctivos so the host can reapply any search text to the fresh list.
     */
    @SuppressLint("SetTextI18n")
    public void actualizarLista(){

        if(adapter == null) {
            return;
        }

        arrayList.clear();
        arrayList.addAll(arrayListOrigintal);
        ContadorTickets.setText("" + arrayList.size());
        adapter.notifyDataSetChanged();
        DialogUtils.dismissProgressDialog(activity);

        if(listenerFragmentInactivos != null){
            listenerFragmentInactivos.actualizarBusquedaInctivos();
        }

    }

    /**
     * Posts the database name and expects a JSON array of product objects. On success the full
     * list is replaced. On a network error it is left unchanged and shown again.
     */
    public void obtenerWebServicePOST() {

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.empresa.example/wbsEmpresarial/Select_Productos_Inactivos.php",
                response -> {

                    // Cleared before parsing so that a reload does not duplicate products. On a
                    // parse error, the products read before the bad element are kept.
                    arrayListOrigintal.clear();

                    try {
                        JSONArray aux = new JSONArray(response);

                        if (aux.length() == 0) {
                            Toast.makeText(activity, "No existen productos ", Toast.LENGTH_SHORT).show();
                        }

                        for (int i = 0; i < aux.length(); i++) {

                            JSONObject jsonObject = aux.getJSONObject(i);

                            // "ID" is required, because getString throws if it is missing, which
                            // leads to the error toast. The other fields fall back to empty
                            // strings. The image URL is built from the database name and the ID.
                            // Stock and price are formatted with
                            // Herramientas.StringFormatterNumber, and the price gets a "$" prefix.
                            arrayListOrigintal.add(new Productos(jsonObject.getString("ID"),
                                    "https://www.empresa.example/imgNegocios/" + Admin_Menu.basedatos_aux + "-" + jsonObject.getString("ID") + ".png",
                                    jsonObject.optString("Descripcion"),
                                    jsonObject.optString("Marca"),
                                    jsonObject.optString("Proveedor"),
                                    Herramientas.StringFormatterNumber(jsonObject.optString("Existencia")),
                                    "$" + Herramientas.StringFormatterNumber(jsonObject.optString("Precio")),
                                    jsonObject.optString("Codigo")
                            ));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Error al cargar los productos", Toast.LENGTH_SHORT).show();
                    }

                    actualizarLista();
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
                    actualizarLista();
                    DialogUtils.dismissProgressDialog(activity);
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Case-insensitive substring match on the product name, done against the full list. An empty
     * search matches every product, because contains("") is true. The list is filtered even when
     * the adapter is null, and only the refresh and count are skipped.
     */
    public void BuscarProducto(String Busqueda){

        arrayList.clear();
        for (Productos pro: arrayListOrigintal) {
            if(pro.getNombre().toLowerCase().contains(Busqueda.toLowerCase())){
                arrayList.add(pro);
            }
        }

        if(adapter == null) {
            return;
        }

        adapter.notifyDataSetChanged();

        ContadorTickets.setText("" + arrayList.size());

    }

    @Override
    public void editar(int position, View v) {

    }

    /**
     * Sends the enable request for the product at this position in arrayList, the filtered list
     * the user sees. Since the request body is null, Volley sends it as a GET with the ID in the
     * query string. The fragment acts as both the success and the error callback.
     */
    @Override
    public void inhabilitar(int position, View v) {

        JsonObjectRequest peticion = new JsonObjectRequest("https://www.empresa.example/wbsEmpresarial/habilitar_productos.php?Producto=" + arrayList.get(position).getId(), null, this, this);
        VolleySingleton.getInstance(activity).addToRequestQueue(peticion);
    }

    @Override
    public void historial(int position, View v) {

    }

    /**
     * Both outcomes call actualizarInactivos so the host can reload. setActivityListener needs to
     * be called before any enable request completes.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        listenerFragmentInactivos.actualizarInactivos();
        Toast.makeText(activity, "Error al habilitar el producto", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(JSONObject response) {
        listenerFragmentInactivos.actualizarInactivos();
        Toast.makeText(activity, "Producto habilitado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by the host. actualizarBusquedaInctivos reapplies the search after a reload, and
     * actualizarInactivos asks for the list to be fetched again.
     */
    public interface ListenerFragmentInactivos{
        void actualizarBusquedaInctivos();
        void actualizarInactivos();
    }

    public void setActivityListener(final ListenerFragmentInactivos listenerFragmentInactivos) {
        this.listenerFragmentInactivos = listenerFragmentInactivos;
    }
}
