/*
 * Screen that lists payment methods and lets the user add, rename and turn them on or off.
 * ObtenerMetodosPago fetches the list, refills the shared list in place, updates the adapter and
 * hides both the progress dialog and the pull-to-refresh spinner. The add button opens
 * DialogMetodos in add mode, and tapping a row opens it in edit mode; after a save the dialog
 * calls Actualizar, which reloads. Turning a switch writes the new activo value into its model,
 * posts the whole record, and reloads whether the post succeeds or fails.
 */
package com.selnebex.adminposempresarial.MetodosPago;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

public class MetodosPago extends AppCompatActivity implements AdaptadorMetodos.OnNoteListener, AdaptadorMetodos.OnSwitchListener, DialogMetodos.DialogMetodosListener {

    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdaptadorMetodos adaptadorMetodos;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled, never replaced.
     */
    private final ArrayList<ModeloMetodos> modeloMetodos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metodos_pago);
        activity = this;

        ImageButton add = findViewById(R.id.add);
        Button btnh = findViewById(R.id.btnh);
        swipeRefreshLayout = findViewById(R.id.refresh);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // One column makes the grid a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        adaptadorMetodos = new AdaptadorMetodos(modeloMetodos, this, this);
        recyclerView.setAdapter(adaptadorMetodos);

        add.setOnClickListener(v -> {//Añadir nuevo registro
            // Id 0 opens add mode, with an empty name and activo 1, so new methods start switched
            // on.
            DialogMetodos bandera = new DialogMetodos(0, "", 1);
            bandera.setDialogMetodosListener(this);
            bandera.show(getSupportFragmentManager(), "");
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The progress dialog is hidden by ObtenerMetodosPago's reply or error handler.
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            ObtenerMetodosPago();
        });// Recargar datos con actualizar

        btnh.setOnClickListener(v -> finish());//Finalizar activity

        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        //Lenar los datos del Recycler
        ObtenerMetodosPago();
    }

    //Metodo para recibir datos del servidor
    private void ObtenerMetodosPago() {
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://api.ventas.example/wbs/ObtenerMetodosPago.php", response -> {
            // Clearing first makes a reload replace the rows instead of adding to them. If parsing
            // fails partway, only the rows read before the error stay.
            modeloMetodos.clear();//Limpiar ArrayList para evitar duplicados
            try {
                JSONObject jso = new JSONObject(response);
                JSONArray Datos = jso.getJSONArray("Metodos");

                for (int i = 0; i < Datos.length(); i++) {//Recoger los valores de cada "Object"
                    JSONObject object = Datos.getJSONObject(i);

                    // optInt returns 0 for a missing field, so a record without "Activo" shows its
                    // switch off.
                    ModeloMetodos modelo = new ModeloMetodos(
                            object.optInt("ID"),
                            object.optString("Descripcion"),
                            object.optInt("Activo")
                    );
                    modeloMetodos.add(modelo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "No se pudieron cargar los métodos de pago", Toast.LENGTH_SHORT).show();
            }

            //Actualizar vista
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
            swipeRefreshLayout.setRefreshing(false);

        }, error -> {//Quitar en caso de que ocurra un error
            // A failed load leaves the screen empty.
            modeloMetodos.clear();
            adaptadorMetodos.notifyDataSetChanged();
            DialogUtils.dismissProgressDialog(activity);
            swipeRefreshLayout.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("modo", "2");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    //Actualizar
    private void AgregarActualizarMetodoPago(int position) {
        // The progress dialog stays up until the reload that follows this request hides it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // onSwitchChanged has already stored the new activo value, so the record read here holds
        // it.
        ModeloMetodos metodo = modeloMetodos.get(position);
        final String id = metodo.getID() + "";
        final String descripcion = metodo.getNombre();
        final String activo = metodo.getActivo() + "";
        StringRequest solicitud = new StringRequest(Request.Method.POST, "https://api.ventas.example/wbs/AgregarActualizarMetodoPago.php", response -> {
            try {
                JSONObject jso = new JSONObject(response);
                JSONArray mensaje = jso.getJSONArray("Mensaje");

                for (int i = 0; i < mensaje.length(); i++) {
                    JSONObject object = mensaje.getJSONObject(i);
                    Toast.makeText(activity, object.optString("Mensaje"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Recargar la lista
            ObtenerMetodosPago();
        }, error -> ObtenerMetodosPago()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // Values were read from the list when the toggle happened, on the main thread.
                parametros.put("id", id);
                parametros.put("descripcion", descripcion);
                parametros.put("activo", activo);
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(solicitud);
    }

    @Override
    public void onNoteClick(int position) {
        // The dialog gets the row's current ID, name and activo, so a rename sends the activo
        // value unchanged.
        DialogMetodos bandera = new DialogMetodos(modeloMetodos.get(position).getID(), modeloMetodos.get(position).getNombre(), modeloMetodos.get(position).getActivo());
        bandera.setDialogMetodosListener(this);
        bandera.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onSwitchChanged(int position, boolean isChecked) {
        // Turning a switch on stores 1 and turning it off stores 0, and then the record is sent.
        modeloMetodos.get(position).setActivo(isChecked ? 1 : 0);
        AgregarActualizarMetodoPago(position);
    }

    @Override
    public void Actualizar() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        ObtenerMetodosPago();
    }
}
