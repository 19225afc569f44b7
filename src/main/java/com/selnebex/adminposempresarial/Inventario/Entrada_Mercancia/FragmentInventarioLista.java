/*
 * Shows the stored goods entries in a list that reloads on swipe, and opens a details dialog for
 * the entry whose row the user picks. obtenerDatosListaEntradas empties the list, shows a progress
 * dialog and posts to the server. It turns the reply's Entrada rows into ModeloListaEntradas items
 * in listaEntradas, which the adapter displays. Tapping a row opens a popup menu whose details
 * item passes that entry's movement number to DialogDetallesListaEntrada. The load method is
 * public, so callers outside this class can also trigger a reload.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class FragmentInventarioLista extends Fragment implements AdaptadorListaEntradas.Onclick_EntradaMer {
    private Activity activity;
    private SwipeRefreshLayout refresh;
    private AdaptadorListaEntradas adapter;
    /**
     * Shared with the adapter and refilled in place, so the adapter always sees the same list
     * object.
     */
    private final ArrayList<ModeloListaEntradas> listaEntradas = new ArrayList<>();
    public FragmentInventarioLista() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_inventario_lista, container, false);
        activity = getActivity();
        RecyclerView listaEntradasRecycler = vista.findViewById(R.id.listaentrada);
        listaEntradasRecycler.setLayoutManager(new GridLayoutManager(activity,1));
        refresh = vista.findViewById(R.id.refreshentradas);

        refresh.setOnRefreshListener(this::obtenerDatosListaEntradas);

        adapter = new AdaptadorListaEntradas(listaEntradas,this);
        listaEntradasRecycler.setAdapter(adapter);

        obtenerDatosListaEntradas();

        return vista;
    }
    /**
     * Anchors the popup at the tapped row's view. Only the details item is handled; any other item
     * returns false.
     */
    @Override
    public void onNoteClick(int position, View anchor) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.detalleslista, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.Detalleslista) {
                DialogDetallesListaEntrada dialog = new DialogDetallesListaEntrada(listaEntradas.get(position).getMovimiento());
                dialog.show(getFragmentManager(), "DialogoCodigoBarras");
                return true;
            } else {
                return false;
            }
        });
        popupMenu.show();
    }
    /**
     * Clearing and notifying first empties the screen while the request runs, so stale rows are
     * not left showing if it fails. Both the success and error paths stop the refresh indicator
     * and close the progress dialog, so neither stays up after the reply.
     */
    public void obtenerDatosListaEntradas() {
        listaEntradas.clear();
        adapter.notifyDataSetChanged();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        String URL = "https://www.servidor-pos.example/wbsEmpresarial/Select_lista_entrada.php?basedatos=" + Admin_Menu.basedatos_aux;
        // Sent as a POST with no body parameters; the database goes in the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {
            try {
                JSONObject jsonObj = new JSONObject(response);
                // estado is 0 when missing, so rows are read only when the reply explicitly says
                // 1.
                int estado = jsonObj.optInt("estado");
                if (estado == 1) {
                    JSONArray jsonArray = jsonObj.getJSONArray("Entrada");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        int Movimiento = object.getInt("Movimiento");
                        String Fecha = object.getJSONObject("Fe").getString("date");
                        // Drops everything from the first dot onward, so a date string ending in
                        // fractional seconds keeps only the part before the dot. A value with no
                        // dot is kept whole.
                        Fecha = Fecha.split("\\.")[0];
                        String Almacen = object.getString("Almacen");
                        String Proveedor = object.getString("Proveedor");
                        // Every field is required: a missing one throws JSONException, which ends
                        // the loop and keeps only the rows already added.
                        Double Importe = object.getDouble("Importe");
                        String Observaciones = object.getString("Observaciones");
                        String Usuario = object.getString("Usuario");
                        listaEntradas.add(new ModeloListaEntradas(Movimiento, Fecha, Almacen,
                                Proveedor, Importe, Observaciones, Usuario));
                    }
                } else {
                    Toast.makeText(activity, "No hay datos", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            refresh.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            adapter.notifyDataSetChanged();
            refresh.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
