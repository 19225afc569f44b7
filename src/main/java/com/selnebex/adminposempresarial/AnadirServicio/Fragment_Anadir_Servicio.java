/*
 * Lists the services for one BaseDatos value, taken from the host activity's intent extras, and
 * lets the user add a service or rename one. onCreateView starts a POST whose JSON reply fills the
 * shared Delivers list, after which LlenarLista attaches a fresh AdaptadorServicios over it. The
 * add button opens DialogServicioAdd. A row tap opens a popup whose Actualizar item opens
 * DialogDeliverMod for that row's id. Both dialogs lead back here through the activity calling
 * Actualizar, as do pull-to-refresh and the activity's refresh button. The Volley queue is
 * cancelled and stopped when the view is destroyed.
 */
package com.selnebex.adminposempresarial.AnadirServicio;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Anadir_Servicio extends Fragment implements AdaptadorServicios.DeliverListener {
    RecyclerView List;
    FloatingActionButton Add;
    ProgressDialog progress;
    RequestQueue request;
    AdaptadorServicios adapter;
    /**
     * Shared by the adapter and the click handler: the adapter reads it on bind and DeliverClick
     * indexes it by adapter position, so its contents must match what is on screen when a row is
     * tapped.
     */
    ArrayList<DeliverModel> Delivers = new ArrayList<DeliverModel>();
    SwipeRefreshLayout swipe;
    String Usuario, BaseDatos;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agregar_servicio,container, false);


        // Requires the launching intent to carry the usuario and basedatos extras; with no extras
        // at all, getExtras returns null and this line throws.
        Usuario = getActivity().getIntent().getExtras().getString("usuario");
        BaseDatos = getActivity().getIntent().getExtras().getString("basedatos");

        List = view.findViewById(R.id.listaServicio);
        List.setLayoutManager(new LinearLayoutManager(view.getContext()));

        swipe = view.findViewById(R.id.refreshServicio);

        // Owned by this fragment and shut down in onDestroyView.
        request = Volley.newRequestQueue(getActivity());

        Add = view.findViewById(R.id.agregarServicio);
        Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogServicioAdd dialog = new DialogServicioAdd(BaseDatos, Usuario);
                dialog.show(getActivity().getSupportFragmentManager(), "Dialog Add Servicio");
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Actualizar();
            }
        });
        // First load; the list stays empty until the reply arrives.
        ObtenerDelivers();
        return view;
    }

    public void Cargar() {
        progress = ProgressDialog.show(getContext(), "Cargando", "Espere...",true);
    }

    /**
     * LlenarLista runs before the clear, so its toast fires only if the list was already empty;
     * the rows are then cleared and the adapter detached until the new reply refills them.
     * setRefreshing(false) runs at once, not when the reply arrives.
     */
    public void Actualizar() {
        LlenarLista();
        Delivers.clear();
        List.setAdapter(null);
        ObtenerDelivers();
        swipe.setRefreshing(false);

    }

    private void ObtenerDelivers()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/wbsEmpresarial/Obtener_Delivers_Filtradas.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // Ignores replies that arrive after the view is gone, since the list views would
                // no longer be valid.
                if (getView() == null)
                    return;
                JSONArray jsonArray2;
                JSONObject json = null;
                // Cleared again here so a reply never adds onto rows from an earlier load.
                Delivers.clear();

                try {
                    json = new JSONObject(string);
                    jsonArray2 = json.getJSONArray("Deliver");

                    // An empty array returns before LlenarLista, so the list keeps whatever
                    // adapter it had, which is none after Actualizar.
                    if(jsonArray2.length() == 0)
                    {
                        Toast.makeText(getContext(), "No existen delivers",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(i);

                        // Each entry needs IdDeliver and BaseDatos as ints and DeliverName and
                        // Usuario as strings; a bad entry throws, and the rows added before it are
                        // kept.
                        Delivers.add(new DeliverModel(jsonObject2.getInt("IdDeliver"), jsonObject2.getString("DeliverName"), jsonObject2.getInt("BaseDatos"), jsonObject2.getString("Usuario")));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Also reached after a JSONException, so whatever rows were parsed before the
                // error are shown.
                LlenarLista();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d( "Error.Response", String.valueOf(volleyError) );
                System.out.println("Error.Response, " + volleyError);
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> parametros = new HashMap<String, String>();
                // The field is named basededatos here, not BaseDatos as in the dialogs; interno is
                // always sent as 0.
                parametros.put("basededatos", BaseDatos);
                parametros.put("interno", "0");
                return parametros;
            }
        };
        request.add(stringRequest);
    }

    private void LlenarLista() {

        // The toast only informs; the adapter is still attached, so an empty list clears the rows
        // on screen.
        if(Delivers.isEmpty())
            Toast.makeText(getActivity(), "No tienes secciones de reparto", Toast.LENGTH_SHORT).show();

        // Builds a new adapter over the same Delivers instance each time instead of notifying the
        // old one.
        adapter = new AdaptadorServicios(Delivers, getContext(), this);
        List.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The filter accepts every request, so all pending requests are cancelled before the queue
        // stops, and Volley delivers no response for a cancelled request.
        request.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> r) {
                return true;
            }
        });
        request.stop();
    }

    @Override
    public void DeliverClick(int position, View view) {
        // The popup is anchored to the tapped row view.
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenuInflater().inflate(R.menu.menu_deliver_aplicacion, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.Actualizar) {
                    // position is the value captured at tap time, not re-read when the menu item
                    // is chosen; the numeric id is turned into a string for the dialog.
                    DialogDeliverMod dialog = new DialogDeliverMod(""+Delivers.get(position).getIdDeliver(), BaseDatos,Usuario);
                    dialog.show(getActivity().getSupportFragmentManager(), "Dialog Add Deliver");
                    return true;
                }
                // Other menu items are not handled here.
                return false;
            }
        });
        menu.show();
    }
}
