/*
 * A tab that loads the fixed payment methods from the server, keeps only a chosen set of IDs in a
 * set order, and shows them through AdaptadorMetodosCobrar for amount entry. Loading is two
 * chained POST requests. ObtenerMetodosPago fills and reorders the list, and its success path then
 * calls obtenerOMP, which removes some IDs when a server flag is 1. Typed amounts are parsed into
 * the matching model and reported to the dialog through fragmentMetodosFijosListener, which must
 * be set before the first edit.
 */
package com.selnebex.adminposempresarial.Tienda.DialogMetodosPago;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragmentMetodosFijos extends Fragment implements AdaptadorMetodosCobrar.OnTextChangeListener {

    /**
     * Shared: the adapter renders this list, and DialogMetodosPago reads it directly to sum and
     * collect amounts. Code here only clears and refills it in place, so every holder keeps seeing
     * the same instance.
     */
    public ArrayList<ModeloMetodosCobrar> modeloMetodoCobrars = new ArrayList<>();
    private fragmentMetodosFijosListener listener;
    private Activity activity;
    private AdaptadorMetodosCobrar adaptadorMetodos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metodos_fijos, container, false);
        activity = getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        adaptadorMetodos = new AdaptadorMetodosCobrar(modeloMetodoCobrars, this);
        recyclerView.setAdapter(adaptadorMetodos);
        // Runs on every view creation. The list is cleared first, so amounts typed earlier are
        // lost when the view is rebuilt.
        ObtenerMetodosPago();
        return view;
    }

    private void ObtenerMetodosPago() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared before the request, so a reload does not leave duplicate rows.
        modeloMetodoCobrars.clear();

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.backend.example/wbs/ObtenerMetodosPago.php", response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("Metodos");

                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject JsonObject = jsonArray.getJSONObject(a);
                    // Every method starts at amount 0. optInt and optString fall back to defaults
                    // instead of throwing when a key is missing.
                    modeloMetodoCobrars.add(new ModeloMetodosCobrar(JsonObject.optInt("ID"), JsonObject.optString("Descripcion"), 0));
                }

                // Solo se muestran estos métodos y en este orden
                List<Integer> idsOrdenados = Arrays.asList(11, 15, 18, 14, 19, 12, 13, 99, 20);
                List<ModeloMetodosCobrar> modelosOrdenados = new ArrayList<>();

                // For each wanted ID in turn, the first model with that ID is taken. IDs the
                // server did not return are skipped, and models with any other ID are dropped.
                // Example: the server returns 20, 11, 50, and the list becomes 11, 20.
                for (int idMetodo : idsOrdenados) {
                    for (ModeloMetodosCobrar modelo : modeloMetodoCobrars) {
                        if (modelo.getID() == idMetodo) {
                            // Rows 18 and 19 get a leading indent and an asterisk in their name.
                            // These are the same IDs that actualizarTotal in DialogMetodosPago
                            // leaves out of the received sum.
                            if(modelo.getID()==18 || modelo.getID()==19){
                                modelo.setNombre("      *"+modelo.getNombre());
                            }
                            modelosOrdenados.add(modelo);
                            break;
                        }
                    }
                }

                // Replaced in place rather than reassigned, because the adapter and the dialog
                // hold this list instance.
                modeloMetodoCobrars.clear();
                modeloMetodoCobrars.addAll(modelosOrdenados);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called after the list is final, so its filter works on the ordered rows. It also
            // runs when parsing fails.
            obtenerOMP();
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            // On a network error the list stays empty, since it was cleared before the request,
            // and obtenerOMP is not called.
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // This request sends a fixed basedatos value, while obtenerOMP and the custom tab
                // send Admin_Menu.basedatos_aux.
                parametros.put("basedatos", "-1");
                parametros.put("modo", "1");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void obtenerOMP() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.backend.example/wbs/Obtener_OMP.php", response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("OMP");

                int bandera = 0;
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(a);
                    // Each pass overwrites bandera, so only the last element's OMP value counts.
                    // With an empty array bandera stays 0 and nothing is removed.
                    bandera = jsonObject.optInt("OMP");

                }

                // When the flag is 1, IDs 12, 13 and 99 are removed. The index steps back after
                // each removal because remove shifts later items left; without a-- the item after
                // a removed one would be skipped.
                if (bandera == 1) {
                    for (int a = 0; a < modeloMetodoCobrars.size(); a++) {
                        if (modeloMetodoCobrars.get(a).getID() == 12 || modeloMetodoCobrars.get(a).getID() == 13 || modeloMetodoCobrars.get(a).getID() == 99) {
                            modeloMetodoCobrars.remove(a);
                            a--;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list is refreshed whether parsing succeeded or not.
            adaptadorMetodos.notifyDataSetChanged();

        }, error -> adaptadorMetodos.notifyDataSetChanged()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    @Override
    public void onTextChanged(int position,String text) {
        // NO_POSITION comes from a holder whose text changes while it is not bound to a row;
        // ignoring it avoids a get(-1).
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The amount is stored before the dialog is told, because actualizarTotal reads it
        // straight from this list.
        modeloMetodoCobrars.get(position).setImporte(Herramientas.StringParseToDouble(text));
        listener.onTextChangedFijos();
    }

    public void setFragmentMetodosFijosListener(fragmentMetodosFijosListener listener) {
        this.listener = listener;
    }

    public interface fragmentMetodosFijosListener {
        void onTextChangedFijos();
    }
}
