/*
 * A tab that loads the custom payment methods from the server in one POST request and shows every
 * returned method, in server order, through AdaptadorMetodosCobrar. Typed amounts are parsed into
 * the matching model, and the dialog is told through fragmentMetodosPersonalizadosListener. The
 * dialog's received sum counts every row of this list, with no ID left out.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragmentMetodosPersonalizados extends Fragment implements AdaptadorMetodosCobrar.OnTextChangeListener {
    /**
     * The adapter and DialogMetodosPago read this same instance. Code here only clears and appends
     * to it and never reassigns it.
     */
    public ArrayList<ModeloMetodosCobrar> modeloMetodoCobrars = new ArrayList<>();
    private fragmentMetodosPersonalizadosListener listener;

    private Activity activity;
    private AdaptadorMetodosCobrar adaptadorMetodos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metodos_pago_personalizados, container, false);
        activity = getActivity();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        adaptadorMetodos = new AdaptadorMetodosCobrar(modeloMetodoCobrars, this);
        recyclerView.setAdapter(adaptadorMetodos);
        // Reloads on every view creation, which discards amounts typed earlier.
        ObtenerMetodosPago();
        return view;
    }

    private void ObtenerMetodosPago() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared first, so a reload does not duplicate rows.
        modeloMetodoCobrars.clear();

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.backend.example/wbs/ObtenerMetodosPago.php", response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("Metodos");
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject JsonObject = jsonArray.getJSONObject(a);
                    // Rows start at amount 0. If parsing fails partway, rows added before the
                    // failure stay in the list and are still shown.
                    modeloMetodoCobrars.add(new ModeloMetodosCobrar(JsonObject.optInt("ID"), JsonObject.optString("Descripcion"), 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            // Both the success and error paths dismiss the progress dialog shown at the start.
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // The database value comes from Admin_Menu.basedatos_aux and is read when Volley
                // builds the request body.
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("modo", "1");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    @Override
    public void onTextChanged(int position, String text) {
        // An edit from a holder with no bound position is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Stored before the dialog is notified, since actualizarTotal sums this list directly.
        modeloMetodoCobrars.get(position).setImporte(Herramientas.StringParseToDouble(text));
        listener.onTextChangedPersonalizados();
    }

    public void setFragmentMetodosPersonalizadosListener(fragmentMetodosPersonalizadosListener listener) {
        this.listener = listener;
    }

    public interface fragmentMetodosPersonalizadosListener {
        void onTextChangedPersonalizados();
    }
}
