/*
 * Lists past warehouse transfers and lets the user open the details of one. onCreateView binds a
 * RecyclerView to listaTraspasos and loads the list with a GET request that names the database in
 * its query string. Tapping a row opens a popup menu, and its only handled entry opens
 * DialogDetallesListaTraspaso with that row's transfer id. obtenerTraspasos is public and clears
 * the list before each load, so repeated calls replace the rows instead of appending to them.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLista extends Fragment implements AdaptadorTraspasoLista.OnNoteListener {

    /**
     * Shared by the adapter and the response callback; both the popup and the details dialog read
     * from it.
     */
    private final ArrayList<ModeloListaTraspaso> listaTraspasos = new ArrayList<>();
    private Activity activity;
    private AdaptadorTraspasoLista adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_traspaso_lista, container, false);
        RecyclerView list_prod = rootView.findViewById(R.id.list_lista);
        list_prod.setLayoutManager(new GridLayoutManager(activity, 1));
        // The adapter is created before obtenerTraspasos runs, because that method calls
        // adapter.notifyDataSetChanged right away.
        list_prod.setAdapter(adapter = new AdaptadorTraspasoLista(listaTraspasos, this));
        obtenerTraspasos();
        return rootView;
    }

    @Override
    public void onNoteClick(int position, View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.detalleslista, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            // Any other menu item returns false, so default handling continues.
            if (id == R.id.Detalleslista) {
                DialogDetallesListaTraspaso localListTraspasoDialog = new DialogDetallesListaTraspaso(listaTraspasos.get(position).getID());
                localListTraspasoDialog.show(getFragmentManager(), "DialogoCodigoBarras");
                return true;
            }
            return false;
        });
        popup.show();
    }

    public void obtenerTraspasos() {
        // Clearing and notifying first removes the old rows from the screen while the new load is
        // running.
        listaTraspasos.clear();
        adapter.notifyDataSetChanged();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The database is chosen through the basedatos query parameter taken from
        // Admin_Menu.basedatos_aux.
        String URL = "https://www.tienda-central.example/wbsEmpresarial/Select_lista_traspaso.php?basedatos=" + Admin_Menu.basedatos_aux;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Traspaso");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objeto = jsonArray.getJSONObject(i);
                            // optInt and optString fall back to defaults for missing fields, but
                            // "Fe" and its "date" are required and throw if absent. The date text
                            // keeps only what comes before the first dot, so "12:30:45.500"
                            // becomes "12:30:45".
                            listaTraspasos.add(new ModeloListaTraspaso(
                                    objeto.optInt("Entrada"),
                                    objeto.getJSONObject("Fe").getString("date").split("\\.")[0],
                                    objeto.optString("Origen"),
                                    objeto.optString("Almacen"),
                                    objeto.optString("Usuario"))
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows parsed before the error stay in the list and are still shown after
                        // the notify below.
                        Toast.makeText(activity, "Error al leer los traspasos", Toast.LENGTH_LONG).show();
                    }
                    adapter.notifyDataSetChanged();
                    DialogUtils.dismissProgressDialog(activity);
                }, error -> {
            adapter.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // GET request with no body parameters; every input travels in the URL.
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
