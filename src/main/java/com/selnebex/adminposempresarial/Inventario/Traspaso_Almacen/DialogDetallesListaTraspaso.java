/*
 * Shows the item lines of one warehouse transfer as a list inside a dialog. onCreateDialog builds
 * the view and an adapter over listadatos, then starts a POST request keyed by the transfer id.
 * The response handler fills the list from the "Entrada" array and refreshes the adapter. Both the
 * success path and the error path hide the progress dialog that the request opened. FragmentLista
 * opens this dialog with the id of the transfer the user tapped.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDetallesListaTraspaso extends DialogFragment {

    /**
     * Transfer id sent as the "Entrada" POST parameter; it is 0 when the no-argument constructor
     * is used.
     */
    private final int idTraspaso;
    private Activity activity;
    /**
     * Shared by the adapter and the response callback: the adapter holds this same list, so items
     * added here appear after notifyDataSetChanged.
     */
    private final ArrayList<ModeloTraspasoDetalles> listadatos = new ArrayList<>();
    private AdaptadorTraspasoDetalles adapter;

    public DialogDetallesListaTraspaso(int idTraspaso) {
        this.idTraspaso = idTraspaso;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogDetallesListaTraspaso() {
        this(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        activity = getActivity();
        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_detalles, null);
        TextView tvTitulo = view.findViewById(R.id.tvTitulo);
        tvTitulo.setText("DETALLES TRASPASO MERCANCIA");
        Button btnmhome_detalles = view.findViewById(R.id.btnmhome_detalles);
        RecyclerView movimientosEntradas = view.findViewById(R.id.movimientosEntradas);
        movimientosEntradas.setLayoutManager(new GridLayoutManager(activity, 1));
        // The adapter must exist before obtenerTraspasoDetalles runs, because both callbacks call
        // adapter.notifyDataSetChanged.
        movimientosEntradas.setAdapter(adapter = new AdaptadorTraspasoDetalles(listadatos));
        btnmhome_detalles.setOnClickListener(view1 -> getDialog().dismiss());
        obtenerTraspasoDetalles();
        alerta.setView(view);
        AlertDialog alertDialog = alerta.create();
        // Touching outside does not close the dialog, so the button is the way to close it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    private void obtenerTraspasoDetalles() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-central.example/wbsEmpresarial/obtenerTraspasosDetalles2.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Entrada");
                        // Each element becomes a line of description, amount, origin, destination
                        // and quantity. getString and getDouble throw on a missing key, which ends
                        // the loop, but lines already added stay in the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objeto = jsonArray.getJSONObject(i);
                            listadatos.add(new ModeloTraspasoDetalles(objeto.getString("Descripcion"),
                                    objeto.getDouble("Importe"),
                                    objeto.getString("Origen"),
                                    objeto.getString("Destino"),
                                    objeto.getDouble("Cantidad"))
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch, so the list refreshes and the progress dialog closes
                    // even when parsing fails partway.
                    adapter.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            // On a network error the list stays as it was and only the progress dialog is closed.
            adapter.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id is sent as decimal text, so 42 becomes "42".
                params.put("Entrada", String.valueOf(idTraspaso));
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
