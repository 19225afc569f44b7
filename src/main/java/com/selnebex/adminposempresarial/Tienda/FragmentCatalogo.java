/*
 * Shows the store's active products as a grid and passes taps on them to a host listener.
 * obtenerProductosActivos posts the database name to a web service, parses the returned JSON array
 * into OriginalcatalogoList, then refreshes the counter and adapter.
 * filtrarProductosPorClasificacion and BuscarProducto copy matching items from that master list
 * into catalogoList, which the adapter and the counter read. The listener set through setListener
 * gets item clicks, long clicks, the switch to the payment view and a notice after a load.
 * ObtenerWebService is a separate background call that reads an Estado value for a user and, when
 * it is 1, offers to open the Caja dialog.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.Dialogo.Caja;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCatalogo extends Fragment implements AdaptadorListaCatalogo.OnNoteListener {
    /**
     * List shown by the grid and counted by ContadorTickets; in this class it is refilled only
     * from OriginalcatalogoList by the two filter methods.
     */
    public List<ModeloCatalogo> catalogoList = new ArrayList<>();
    /**
     * Full product list from the last load; it is cleared at the start of each
     * obtenerProductosActivos call, so it stays empty until the response arrives.
     */
    public List<ModeloCatalogo> OriginalcatalogoList = new ArrayList<>();
    public AdaptadorListaCatalogo AdaptadorCatalogo;
    public GridLayoutManager gridLayoutManager3;
    public Button widget;
    public RecyclerView recyclerView;
    private Activity activity;
    private TextView ContadorTickets;
    private listenerFragmentCatalogo listener;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalogo, container, false);
        activity = getActivity();
        widget = view.findViewById(R.id.widget);
        recyclerView = view.findViewById(R.id.recyclerview_id);
        ContadorTickets = view.findViewById(R.id.ContadorTickets);

        int numero_columnas;
        int orientation = this.getResources().getConfiguration().orientation;

        // Five columns in landscape and three otherwise; the orientation is read once, when the
        // view is created.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numero_columnas = 5;
        } else {
            numero_columnas = 3;
        }

        gridLayoutManager3 = new GridLayoutManager(activity, numero_columnas);

        AdaptadorCatalogo = new AdaptadorListaCatalogo(activity, catalogoList);
        AdaptadorCatalogo.setListener(this);
        recyclerView.setLayoutManager(gridLayoutManager3);
        recyclerView.setAdapter(AdaptadorCatalogo);


        // Hides the button before asking the host to switch to payment; nothing in this class
        // makes it visible again.
        widget.setOnClickListener(view1 -> {
            widget.setVisibility(View.GONE);
            listener.CatalogoCambiarAFragmentPagar();

        });
        // Runs on every view creation, so the catalog is fetched again each time the view is
        // rebuilt.
        obtenerProductosActivos();
        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void obtenerProductosActivos() {

        // Dismissed again in both the success callback and the error callback.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        OriginalcatalogoList.clear();
        String URLPrincipal = "https://www.tienda-pos.example/wbsEmpresarial/Select_Productos_Activos.php";
        // Volley delivers these callbacks on the main thread, so the lists and views are updated
        // directly from them.
        StringRequest strRequest = new StringRequest(Request.Method.POST, URLPrincipal, respuesta -> {

            JSONArray jsonArray;

            try {
                jsonArray = new JSONArray(respuesta);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);


                    // Constructor arguments go by position: the JSON field idClaveMedida lands in
                    // the parameter claveMedidaDescripcion, and ClaveMedida lands in
                    // idClaveMedida. The image path is the imgNegocios folder plus the database
                    // name, a hyphen, the product ID and .png; for database tienda1 and ID 42 it
                    // ends in tienda1-42.png.
                    OriginalcatalogoList.add(new ModeloCatalogo(
                            jsonObject.getInt("ID"),
                            jsonObject.getInt("idClasificacion"),
                            jsonObject.getInt("idMarca"),
                            jsonObject.getString("Descripcion"),
                            jsonObject.getString("Marca"),
                            jsonObject.getString("Codigo"),
                            jsonObject.getString("Proveedor"),
                            jsonObject.getString("idClaveMedida"),
                            jsonObject.getDouble("Existencia"),
                            jsonObject.getDouble("Precio"),
                            jsonObject.getDouble("Iva"),
                            jsonObject.getDouble("Ieps"),
                            jsonObject.getDouble("Costo"),
                            jsonObject.getString("ClaveMedida"),
                            "https://www.tienda-pos.example/imgNegocios/" + Admin_Menu.basedatos_aux + "-" + jsonObject.getString("ID") + ".png"));
                }
            } catch (JSONException e) {
                // A missing or mistyped field stops parsing at that element; items added before it
                // stay in OriginalcatalogoList, and the refresh below still runs.
                e.printStackTrace();
            }
                actualizarLista();
                DialogUtils.dismissProgressDialog(activity);
                // Reached after any response, parsed or not; after a network error the host gets
                // no inicializarLista call.
                if (listener != null) {
                listener.inicializarLista();
                }



        }, errorParam -> {
            // OriginalcatalogoList stays empty here because it was cleared before the request was
            // queued.
            actualizarLista();
            DialogUtils.dismissProgressDialog(activity);
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // Sent as the POST form field basedatos; the same value also forms the image paths
                // built above.
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(strRequest);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filtrarProductosPorClasificacion(int idClasificacion) {
        // Exact match on idClasificacion; an ID with no products leaves the grid empty and the
        // counter at 0.
        catalogoList.clear();
        for (int i = 0; i< OriginalcatalogoList.size(); i++)
        {
            if (OriginalcatalogoList.get(i).getIdClasificacion() == idClasificacion)
            {
                catalogoList.add(OriginalcatalogoList.get(i));
            }
        }
        actualizarLista();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void BuscarProducto(String textoA) {
        catalogoList.clear();
        for (int i = 0; i < OriginalcatalogoList.size(); i++) {
            // Case-insensitive substring match on the description, lowercased with the default
            // locale. An empty search text matches every product, and coca matches Coca Cola
            // 600ml.
            if (OriginalcatalogoList.get(i).getDescripcion().toLowerCase().contains(textoA.toLowerCase())) {
                catalogoList.add(OriginalcatalogoList.get(i));
            }
        }
        actualizarLista();

    }

    @SuppressLint("NotifyDataSetChanged")
    private void actualizarLista() {
        // Returns silently until onCreateView has set the counter and adapter, so a load or filter
        // that finishes earlier leaves the screen untouched.
        if (ContadorTickets == null || AdaptadorCatalogo == null || catalogoList == null) {
            return;
        }
        try {
            // Shows the size of the filtered list, not of the full catalog.
            ContadorTickets.setText(String.valueOf(catalogoList.size()));
            AdaptadorCatalogo.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("FragmentCatalogo", "Error al actualizar lista", e);
        }
    }

    @Override
    public void onNoteClick(int position, View itemView, ModeloCatalogo modeloCatalogo) {
        // Passes the adapter's position, view and item through unchanged; setListener must have
        // been called before any item is tapped.
        listener.AgregarCarritoClick(position, itemView, modeloCatalogo);
    }

    @Override
    public void onNoteLongClick(int position, View itemView, ModeloCatalogo modeloCatalogo) {
        listener.AgregarCarritoLongClick(position, itemView, modeloCatalogo);
    }

    public void setListener(listenerFragmentCatalogo listener) {
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        int opc;
        int estado;

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            URL url;
            HttpURLConnection urlConnection = null;

            if (Integer.parseInt(strings[1]) == 2) {

                try {
                    StringBuilder result = new StringBuilder();
                    url = new URL(cadena);
                    // Firebase Performance wraps the connection so the request is measured; the
                    // wrapped object is still used as an HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    // The body is a single JSON object whose usuario field holds the third
                    // argument.
                    jsonParam.put("usuario", strings[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    //obtenemos respuesta
                    int HttpResult = urlConnection.getResponseCode();

                    // Any answer other than 200 leaves opc at 0, so onPostExecute only dismisses
                    // the progress dialog.
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject json = new JSONObject(result.toString());
                        JSONArray arrayProductos = json.getJSONArray("Producto");
                        // opc becomes 2 only after the response has been parsed and holds a
                        // Producto array.
                        opc = 2;

                        for (int i = 0; i < arrayProductos.length(); i++) {
                            JSONObject jsonObject = arrayProductos.getJSONObject(i);
                            // Each element overwrites estado, so only the last product's Estado
                            // counts; an empty array leaves it at 0, and no prompt appears.
                            estado = jsonObject.getInt("Estado");
                        }
                    }


                } catch (IOException | JSONException ex) {
                    ex.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

                // Returns an empty string whether or not the request worked; the outcome reaches
                // onPostExecute through opc and estado.
                return "";


            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {

            if (!s.isEmpty()) {
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
            } else if (opc == 2) {

                // Estado 1 shows the prompt; answering No finishes the whole activity.
                if (estado == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("No existe caja abierta!. \n¿Desea abrir caja?")
                            .setCancelable(false)
                            .setPositiveButton("Si", (dialogo, especificacionId) -> {
                                // Caja gets mode 1 and the title ABRIR CAJA, and
                                // setCancelable(false) stops it being dismissed with back or an
                                // outside tap.
                                Bundle bundle = new Bundle();
                                bundle.putString("titulo", "ABRIR CAJA");
                                bundle.putInt("opc", 1);

                                Caja caja = new Caja();
                                caja.setCancelable(false);
                                caja.setArguments(bundle);

                                caja.show(getFragmentManager(), "Caja");


                            })
                            .setNegativeButton("No", (dialogo, especificacionId) -> activity.finish());
                    builder.create().show();

                }

            } else {
                DialogUtils.dismissProgressDialog(activity);
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Host callbacks: click and long click on a grid item, the switch to the payment view from the
     * widget button, and a notice after each product response that reaches the success callback.
     */
    public interface listenerFragmentCatalogo {

        void AgregarCarritoClick(int position, View itemView, ModeloCatalogo modeloCatalogo);

        void AgregarCarritoLongClick(int position, View vie, ModeloCatalogo modeloCatalogo);

        void CatalogoCambiarAFragmentPagar();

        void inicializarLista();

    }

}
