/*
 * Builds and submits a transfer of goods between two warehouses. On creation it fills the user and
 * date fields, shows the cart in a one-column list and starts loading warehouses into the origin
 * and destination spinners. The cart is a public list that other code fills; after any change,
 * ActualizarLista must run so the total and the list stay current. Saving posts the header fields
 * and the cart as JSON. On a non-zero reply it clears the cart and tells the host listener to
 * refresh.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ModeloGenericoSpinner;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTraspaso extends Fragment implements AdaptadorListaCarrito.OnNoteListener {

    /**
     * Captured in onCreateView. It is the context for dialogs, toasts, spinner adapters and the
     * request queue.
     */
    private Activity activity;
    /**
     * Set through setListener and called only after a save the server reports as successful.
     */
    private ListenerFragmentTraspaso listener;
    private EditText edtFolio,edtObservaciones,edtTotal;

    /**
     * Warehouses in the order the server returned them. Spinner positions index straight into this
     * list to find the ID sent on save.
     */
    private final ArrayList<ModeloGenericoSpinner> listaAlmacenes = new ArrayList<>();
    private Spinner spinnerDestino,spinnerOrigen;

    /**
     * Shared with the adapter by reference, so additions made from outside appear once
     * ActualizarLista is called.
     */
    public ArrayList<ModeloTraspaso> carrito = new ArrayList<>();
    private AdaptadorListaCarrito adaptadorListaCarrito;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_traspaso__traspaso, container, false);
        activity = getActivity();

        edtFolio = view.findViewById(R.id.edtFolio);
        TextInputEditText edtFecha = view.findViewById(R.id.edtFecha);
        TextInputEditText edtUsuario = view.findViewById(R.id.edtUsuario);
        edtObservaciones = view.findViewById(R.id.edtObservaciones);
        spinnerDestino = view.findViewById(R.id.spinnerDestino);
        spinnerOrigen = view.findViewById(R.id.spinnerOrigen);
        RecyclerView recyclerView = view.findViewById(R.id.list);

        edtTotal = view.findViewById(R.id.ediTotal);
        Button button = view.findViewById(R.id.btnGuardar);


        // A grid with a span count of 1 lays the cart rows out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));

        edtUsuario.setText(Admin_Menu.usuario_aux);
        edtFecha.setText(HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());

        // The adapter holds this same carrito instance, and each row tap reaches onNoteClick
        // through this fragment.
        recyclerView.setAdapter(adaptadorListaCarrito = new AdaptadorListaCarrito(carrito, this));
        button.setOnClickListener(v -> guardarTraspaso());

        // The request is asynchronous, so both spinners stay empty until the response arrives.
        obtenerAlmacenes();
        return view;
    }

    @Override
    public void onNoteClick(int position) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setMessage("¿Seguro que deseas eliminar  de la lista?")
                .setCancelable(false)
                .setPositiveButton("SI", (dialogInterface, i) -> {


                    carrito.remove(position);
                    ActualizarLista();
                    dialogInterface.dismiss();

                }).setNegativeButton("NO", (dialogInterface, i) -> dialogInterface.cancel());

        AlertDialog alert11 = builder1.create();
        alert11.setTitle("ALERTA");
        alert11.show();
    }

    /**
     * Recomputes the total as the sum of Cantidad times Importe over every cart line, then redraws
     * the list. For example, 2 × 15.50 plus 1 × 4.00 gives 35.00, formatted by
     * StringFormatterMoney. An empty cart gives 0.
     */
    public void ActualizarLista() {
        double total = 0;
        for (int i = 0; i < carrito.size(); i++) {
            total += carrito.get(i).getCantidad() * carrito.get(i).getImporte();
        }
        edtTotal.setText(Herramientas.StringFormatterMoney(total));
        adaptadorListaCarrito.notifyDataSetChanged();
    }

    private void obtenerAlmacenes(){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Cleared before each request so that calling this again does not duplicate entries.
        listaAlmacenes.clear();
        String ruta = "https://www.tienda.example/wbsEmpresarial/select_almacenes.php?basedatos=" + Admin_Menu.basedatos_aux;

        StringRequest request  = new StringRequest(Request.Method.GET, ruta, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Expects an object whose array under "Producto" holds items with "ID" and
                // "Descripcion".
                JSONArray jsonArray = jsonObject.getJSONArray("Producto");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    ModeloGenericoSpinner modeloGenericoSpinner = new ModeloGenericoSpinner(
                            jsonObject.getInt("ID"),
                            jsonObject.getString("Descripcion"));

                    listaAlmacenes.add(modeloGenericoSpinner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Descriptions are added in the same order as listaAlmacenes, so spinner position i
            // matches listaAlmacenes.get(i).
            List<String> items = new ArrayList<>();
            for (ModeloGenericoSpinner modeloGenericoSpinner : listaAlmacenes) {
                items.add(modeloGenericoSpinner.getDescripcion());
            }

            spinnerDestino.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item_datos, items));
            spinnerOrigen.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item_datos, items));
            DialogUtils.dismissProgressDialog(activity);

        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "No se pudieron cargar los almacenes", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void guardarTraspaso(){
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        Gson gson = new Gson();
        // The cart is serialized once, at the moment Guardar is pressed, and that snapshot is what
        // getParams sends.
        String jsoncarro = gson.toJson(carrito);

        StringRequest request = new StringRequest(Request.Method.POST, "https://www.tienda.example/wbsEmpresarial/Traspaso_Mercancia_Ultimate.php", response -> {

            // Stays 0 unless the reply parses. When the array has several items, the "Entrada" of
            // the last one decides the outcome, and any non-zero value counts as success.
            int respuesta = 0;
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("spa_TraspasoAlmacen");

                for (int i = 0; i < jsonArray.length(); i++) {

                    jsonObject = jsonArray.getJSONObject(i);
                    respuesta = jsonObject.getInt("Entrada");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (respuesta != 0) {

                Toast.makeText(activity, "Se ha guardado correctamente", Toast.LENGTH_SHORT).show();
                // Emptying the cart and then calling ActualizarLista resets the shown total to 0
                // and clears the list before the host is notified.
                carrito.clear();
                edtObservaciones.setText("");
                ActualizarLista();
                listener.ActualizarLista();


            } else {
                Toast.makeText(activity, "No se ha guardado correctamente", Toast.LENGTH_SHORT).show();
            }
            DialogUtils.dismissProgressDialog(activity);
        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "No se ha guardado correctamente", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<>();
                parametros.put("Entrada", Herramientas.getTextET(edtFolio));
                parametros.put("Importe", Herramientas.StringFormatterNumber(Herramientas.getTextET(edtTotal)));
                parametros.put("Origen", listaAlmacenes.get(spinnerOrigen.getSelectedItemPosition()).getID()+"");
                parametros.put("Almacen", listaAlmacenes.get(spinnerDestino.getSelectedItemPosition()).getID()+"");
                parametros.put("Observaciones", Herramientas.getTextET(edtObservaciones));
                parametros.put("Usuario", Admin_Menu.usuario_aux);
                parametros.put("basedatos", Admin_Menu.basedatos_aux);
                parametros.put("carrito", jsoncarro);
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    public void setListener(ListenerFragmentTraspaso listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host, which refreshes its own data after a successful save.
     */
    public interface ListenerFragmentTraspaso {
        void ActualizarLista();
    }
}
