/*
 * Shows the active products as a searchable list with a counter, loaded by a server request, with
 * edit, disable, history and add actions. Two lists are kept: arrayListOrigintal holds everything
 * from the last load, and arrayList, which the adapter displays, holds the subset whose name
 * contains the current query. After each load, actualizarLista copies the full list across and
 * asks the host activity to apply its search text again, which comes back through BuscarProducto.
 * Barcode lookups from DialogBusquedaCodigoBarras are matched against the full list and sent to
 * the activity as a product name to search for. Returning from the add, edit or history screens
 * reloads the list.
 */
package com.selnebex.adminposempresarial.Registro.Productos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorProductos;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.Productos;
import com.selnebex.adminposempresarial.HistorialProductos.HistorialProductos;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos.ActivityRegistrarActualizarProducto;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentActivos extends Fragment implements AdaptadorProductos.IAdaptadorProductosPaquetes, DialogBusquedaCodigoBarras.CodigoBarrasListener {

    /**
     * Shared with the adapter by reference. It is cleared and refilled in place, never replaced,
     * so notifyDataSetChanged sees the new content.
     */
    private final ArrayList<Productos> arrayList = new ArrayList<>();
    /**
     * Full result of the last load. Filtering reads from it and never changes it.
     */
    private final ArrayList<Productos> arrayListOrigintal = new ArrayList<>();
    /**
     * historial also starts its screen with request code 1, so returning from HistorialProductos
     * reloads the list too.
     */
    private static final int REQUEST_CODE_CREAR_PAQUETE = 1;
    private SwipeRefreshLayout swipe;
    private TextView ContadorTickets;
    private AdaptadorProductos adapter;
    private Activity activity;
    private ListenerFragmentActivos listenerFragmentActivos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_view_activos,container,false);
        activity = getActivity();

        ContadorTickets=v.findViewById(R.id.ContadorTickets);
        ContadorTickets.setText("0");
        swipe=v.findViewById(R.id.refresh);
        RecyclerView lista = v.findViewById(R.id.lista_productos);
        ImageButton btngregarProducto = v.findViewById(R.id.agregarProducto);
        ImageButton btnCodigoBarras = v.findViewById(R.id.codigodebarras);
        lista.setLayoutManager(new LinearLayoutManager(activity));
        adapter=new AdaptadorProductos(activity,arrayList,true,this);
        lista.setAdapter(adapter);

        // Only the permission values "1" and "7" may add products. INVISIBLE keeps the button's
        // space in the layout.
        if (Admin_Menu.permiso_aux.equals("1") || Admin_Menu.permiso_aux.equals("7")){
            btngregarProducto.setVisibility(View.VISIBLE);
        }
        else {
            btngregarProducto.setVisibility(View.INVISIBLE);
        }

        btngregarProducto.setOnClickListener(view -> {
            Intent a = new Intent(activity, ActivityRegistrarActualizarProducto.class);

            // An id of "0" asks the registration screen for a new product, while editar passes a
            // real ID.
            a.putExtra("id", "0");

            startActivityForResult(a,REQUEST_CODE_CREAR_PAQUETE);
        });

        btnCodigoBarras.setOnClickListener(view -> {
            DialogBusquedaCodigoBarras dialog = new DialogBusquedaCodigoBarras();
            // Codes scanned or typed in the dialog come back to buscarCodigo below.
            dialog.setListener(this);
            dialog.show(getChildFragmentManager(), "CODIGO DE BARRAS");
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        1000);
            }
        });

        swipe.setOnRefreshListener(() -> {
            obtenerWebServicePOST();
            // The swipe spinner stops at once; the progress dialog shown by obtenerWebServicePOST
            // marks the loading instead.
            swipe.setRefreshing(false);
        });

        // Loads on every view creation, so a recreated view fetches the data again.
        obtenerWebServicePOST();

        return v;

    }

    public void actualizarLista(){
        // Before onCreateView there is no adapter or counter, so nothing is shown yet.
        if(adapter==null){return;}
        arrayList.clear();
        arrayList.addAll(arrayListOrigintal);
        ContadorTickets.setText(""+arrayList.size());
        adapter.notifyDataSetChanged();
        if (listenerFragmentActivos != null) {
            // The activity responds by calling BuscarProducto with the search-box text on both
            // fragments, so the list on screen is filtered again.
            listenerFragmentActivos.actualizarBusquedaActivos();
        }
    }

    public void obtenerWebServicePOST() {
        String URL="https://www.pos-backend.example/wbsEmpresarial/Select_Productos_Activos.php";
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");

        // Cleared before the request is sent, so a search made before the response arrives sees an
        // empty list.
        arrayListOrigintal.clear();
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        //converting the string to json array object
                        JSONArray array = new JSONArray(response);
                        // An empty array still reaches actualizarLista, which empties the list on
                        // screen.
                        if(array.length()==0){
                            Toast.makeText(activity,"No existen productos ",Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            //getting product object from json array
                            JSONObject productos = array.getJSONObject(i);

                            // Only ID is required; the other fields fall back to optString's empty
                            // string when missing. Stock and price go through
                            // StringFormatterNumber, and price gets a "$" prefix.
                            arrayListOrigintal.add(new Productos(
                                    productos.getString("ID"),
                                    "https://www.pos-backend.example/imgNegocios/" + Admin_Menu.basedatos_aux+ "-"+productos.getString("ID")+".png",
                                    productos.optString("Descripcion"),
                                    productos.optString("Marca"),
                                    productos.optString("Proveedor"),
                                    Herramientas.StringFormatterNumber(productos.optString("Existencia")),
                                    "$"+Herramientas.StringFormatterNumber(productos.optString("Precio")),
                                    productos.optString("Codigo")
                            ));
                        }
                    } catch (JSONException e) {
                        // On a parse error, products added before the bad element are kept, the
                        // user is told, and the list is still refreshed.
                        e.printStackTrace();
                        Toast.makeText(activity, "Error al cargar los productos", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both a full and a partial parse, so the list shows whatever was
                    // read.
                    actualizarLista();
                    DialogUtils.dismissProgressDialog(activity);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", String.valueOf(error));
                    System.out.println("Error.Response, " + String.valueOf(error));
                    DialogUtils.dismissProgressDialog(activity);
                    // On a network error the cleared full list is copied across, which leaves the
                    // screen empty.
                    actualizarLista();
                }
            }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The server picks its data by the current database name.
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    @Override
    public void editar(int position, View v) {
        // A product without an ID cannot be opened for editing.
        if (!arrayList.get(position).getId().isEmpty()) {
            Intent a = new Intent(activity, ActivityRegistrarActualizarProducto.class);

            a.putExtra("id", arrayList.get(position).getId());

            startActivityForResult(a, REQUEST_CODE_CREAR_PAQUETE);
        } else {
            Toast.makeText(activity, "No se pudo abrir por falta de ID del producto " + arrayList.get(position).getId(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void inhabilitar(int position, View v) {
        // Stock is parsed from the formatted Existencia string. Only products with zero or
        // negative stock go on to be disabled.
        if (Double.parseDouble(arrayList.get(position).getExistencia())>0) {
            Toast.makeText(activity, "El producto no se puede deshabilitar por que aún tiene existencias", Toast.LENGTH_SHORT).show();
        } else {
            inhabilitar_productos(position);
        }
    }

    @Override
    public void historial(int position, View v) {
        Intent a = new Intent(activity, HistorialProductos.class);
        // The ID is sent as an int, so it has to be numeric.
        a.putExtra("ID", Integer.parseInt(arrayList.get(position).getId()));
        a.putExtra("nombreProducto", arrayList.get(position).getNombre());
        startActivityForResult(a, 1);
    }

    private void inhabilitar_productos(int position) {
        // The product ID travels in the query string of a GET request.
        String URL = "https://www.pos-backend.example/wbsEmpresarial/inhabilitar_productos.php?Producto=" + arrayList.get(position).getId();

        StringRequest postRequest = new StringRequest(Request.Method.GET, URL,
                response -> {
                    // Success and failure both reload through the activity, which refreshes both
                    // tabs.
                    listenerFragmentActivos.actualizarActivos();
                    Toast.makeText(activity, "Producto inhabilitado", Toast.LENGTH_SHORT).show();
                }, error -> {
                    listenerFragmentActivos.actualizarActivos();
                    Toast.makeText(activity, "Error al inhabilitar el producto", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("basedatos", Admin_Menu.basedatos_aux);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
    }

    public void BuscarProducto(String query) {
        // Positions passed to editar, inhabilitar and historial index this filtered list, not the
        // full one.
        arrayList.clear();
        for (Productos item : arrayListOrigintal) {
            // Case-insensitive substring match on the name. An empty query matches every product,
            // and "CAF" matches "Cafetera".
            if (item.getNombre().toLowerCase().contains(query.toLowerCase())) {
                arrayList.add(item);
            }
        }
        // The filter runs even before the view exists; only the display update waits for the
        // adapter.
        if(adapter==null){return;}
        adapter.notifyDataSetChanged();
        ContadorTickets.setText("" + arrayList.size());
    }

    public interface ListenerFragmentActivos {
        void actualizarActivos();
        void actualizarBusquedaActivos();
        void buscarCodigoBarrasNombreProducto(String nombreBarras);
    }

    public void setActivityListener(ListenerFragmentActivos listener) {
        listenerFragmentActivos = listener;
    }

    @Override
    public void buscarCodigo(String codigo) {
        boolean seEncontro = false;
        int posicionEncontrado = 0;
        for (int i = 0; i < arrayListOrigintal.size(); i++) {
            // Compared case-insensitively against the full list, so a product hidden by the
            // current search is still found. The first match wins.
            if (arrayListOrigintal.get(i).getCodigoBarras().equalsIgnoreCase(codigo)) {
                seEncontro = true;
                posicionEncontrado = i;
                break;
            }
        }
        if (seEncontro) {
            // The activity puts this name in its search box, which filters both tabs by it.
            listenerFragmentActivos.buscarCodigoBarrasNombreProducto(arrayListOrigintal.get(posicionEncontrado).getNombre());
        } else {
            Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, including a screen the user backed out of.
        if (requestCode == REQUEST_CODE_CREAR_PAQUETE) {
            obtenerWebServicePOST();
        }
    }
}
