/*
 * Shows the visit list from the server in a one-column RecyclerView with pull-to-refresh.
 * refrescar clears the fragment's own list, sends a Volley POST and shows a progress dialog. The
 * response callback rebuilds the list from the "busqueda" array, reattaches the adapter, which
 * wraps that same list object, and stops both the swipe spinner and the dialog. On a network
 * error, the adapter is left detached.
 */
package com.selnebex.adminposempresarial.Fragment_Visitas;

import android.app.Activity;
import android.os.Bundle;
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
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorVisitasClientes;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosvisitasclientes;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vervisitas extends Fragment {

    private Activity activity;
    private RecyclerView lista_visitas;
    private AdaptadorVisitasClientes adapter;
    /**
     * Owned by this fragment and handed to the adapter by reference, so filling it changes what
     * the adapter shows without building a new adapter.
     */
    private final ArrayList<datosvisitasclientes> listadatosvisitas = new ArrayList<>();
    private SwipeRefreshLayout refrescar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vervisitas, container, false);
        activity = getActivity();

        lista_visitas = view.findViewById(R.id.lista_Visitas);
        refrescar = view.findViewById(R.id.refrescarvisitas);

        // A grid with a span count of 1 lays out rows as a single vertical column.
        lista_visitas.setLayoutManager(new GridLayoutManager(activity, 1));

        refrescar.setOnRefreshListener(this::refrescar);

        // The request is only queued here. Its response callback runs on the main thread after
        // onCreateView has returned, by which time the adapter below has been created.
        refrescar();

        // Inicializar el adaptador
        adapter = new AdaptadorVisitasClientes(listadatosvisitas);

        return view;
    }

    public void refrescar() {
        listadatosvisitas.clear();
        ObtenerVisitas();
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
    }

    private void ObtenerVisitas() {
        // Detaching the adapter keeps the just-cleared list from being drawn while the request is
        // in flight.
        lista_visitas.setAdapter(null);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.service.example/wbsEmpresarial/consultarVisitas.php", response -> {
            try {
                JSONObject root = new JSONObject(response);
                JSONArray busquedaArray = root.getJSONArray("busqueda");
                // Cleared again on arrival, so if two refreshes overlap, each response replaces
                // the rows rather than appending to those of the other one.
                listadatosvisitas.clear();

                for (int i = 0; i < busquedaArray.length(); i++) {
                    // Obtener la fecha desde el objeto JSON anidado
                    String fecha = busquedaArray.getJSONObject(i).getJSONObject("Fecha").getString("date").split("\\.")[0];
                    String nombre = busquedaArray.getJSONObject(i).getString("Nombre");
                    String alias = busquedaArray.getJSONObject(i).getString("Alias");
                    String usuario = busquedaArray.getJSONObject(i).getString("Usuario");
                    // Crear el objeto datosvisitasclientes y agregarlo a la lista
                    listadatosvisitas.add(new datosvisitasclientes(fecha, nombre, alias, usuario));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Mostrar un mensaje de error
                Toast.makeText(activity, "Hubo un error", Toast.LENGTH_SHORT).show();
            }
            // Detener animacion de refrescar y asignar el adapter
            refrescar.setRefreshing(false);
            // This also runs after a parse error, so the list shows whatever rows were added
            // before the exception.
            lista_visitas.setAdapter(adapter);
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            // Manejar el error de la petición
            Toast.makeText(activity, "Hubo un error", Toast.LENGTH_SHORT).show();
            // On a network error, the adapter stays detached from step one, so the list looks
            // empty until the next successful refresh.
            refrescar.setRefreshing(false);
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("basedatos", Admin_Menu.basedatos_aux);
                data.put("usuario", Admin_Menu.usuario_aux);
                return data;
            }
        };
        // Se agrega la petición a la cola de Volley
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
