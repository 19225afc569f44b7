/*
 * Builds a goods-entry record: it shows the cart of products to receive, lets the user pick a
 * warehouse and a supplier, and posts everything to the server. On creation it fills the date and
 * user fields, binds the cart to its adapter and loads warehouses and suppliers with two GET
 * requests whose results fill the spinners. Saving recomputes the total, serializes the cart with
 * Gson and sends it with the header fields in a POST. A positive ID in the reply clears the cart
 * and tells the listener to refresh its list of entries. Tapping a cart row asks for confirmation
 * and then removes it.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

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
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInventarioEntradas extends Fragment implements AdaptadorListaCarrito.OnNoteListener {

    /**
     * Notified after a save the server confirms, so the host can reload its list of stored
     * entries.
     */
    public interface DialogInventarioEntradas{
        void ActualizarListaEntradas();
    }
    private DialogInventarioEntradas listener;
    /**
     * Base address shared by the three endpoints this fragment calls.
     */
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    private EditText edt_Observaciones, edt_Total;
    private RecyclerView list_entrada;
    /**
     * Each list is parallel to its spinner's items: spinner position n is entry n here, which is
     * how the selected ID is found when saving.
     */
    private final ArrayList<ModeloGenericoSpinner> listaAlmacenes = new ArrayList<>();
    private final ArrayList<ModeloGenericoSpinner> listaProveedores = new ArrayList<>();
    private Spinner spinnerAlmacen, spinnerProveedor;
    /**
     * Backing list of the cart adapter. Any change to it needs the adapter refreshed and
     * ActualizarImporte called to keep the total field in step.
     */
    public ArrayList<ModeloCarritoEntrada> carrito = new ArrayList<>();
    public AdaptadorListaCarrito adaptadorCarrito;
    private Activity activity;


    public FragmentInventarioEntradas() {
        // Required empty public constructor
    } 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View vista =  inflater.inflate(R.layout.fragment_inventario__entradas, container, false);
         activity = getActivity();
         EditText edt_fecha = vista.findViewById(R.id.edtFecha);
         edt_Observaciones = vista.findViewById(R.id.edt_Observaciones);
         edt_Total = vista.findViewById(R.id.edt_Total);
         EditText edt_Usuario = vista.findViewById(R.id.edtUsuario);
         spinnerAlmacen = vista.findViewById(R.id.spinnerAlmacen);
         spinnerProveedor = vista.findViewById(R.id.spinnerProveedor);
         Button btn_Guardar = vista.findViewById(R.id.btn_Guardar);
         list_entrada = vista.findViewById(R.id.list_entrada);
         list_entrada.setLayoutManager(new GridLayoutManager(activity, 1));

         edt_fecha.setText(HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());
         edt_Usuario.setText(Admin_Menu.usuario_aux);
         btn_Guardar.setOnClickListener( v -> {
             // A spinner reports a negative position when it has no adapter or items. Since the
             // loaders add a fallback entry when the server returns none, a negative position here
             // means a load failed or has not finished yet.
             if (carrito.isEmpty()){
                 Toast.makeText(activity,"No hay productos en la lista", Toast.LENGTH_SHORT).show();
             }else if (spinnerProveedor.getSelectedItemPosition() < 0 || spinnerAlmacen.getSelectedItemPosition() < 0){
                 Toast.makeText(activity,"Seleccione almacén y proveedor", Toast.LENGTH_SHORT).show();
             }else {
                 GuardarEntradaMercancia();
             }
         });

         adaptadorCarrito = new AdaptadorListaCarrito(carrito, this);
         list_entrada.setAdapter(adaptadorCarrito);

         obtenerAlmacenes();
         obtenerProveedores();
         return vista;
    }
    /**
     * ActualizarImporte runs first so the total field matches the cart before it is read back for
     * the Importe parameter.
     */
    private void GuardarEntradaMercancia(){
        ActualizarImporte();
        Gson jsoncarro = new Gson();
        // The cart is serialized once, when the save starts, so edits made while the request is
        // pending are not sent.
        String recorrido = jsoncarro.toJson(carrito);

        String URL = IP+"/Entradas_Mercancia_Ultimate.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL, response -> {
            // ID stays 0 when the reply cannot be parsed, has no rows or lacks the field, because
            // optInt returns 0 for a missing key; each of those cases reports failure. With
            // several rows, the last row's ID wins.
            int ID =0;
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jsonArray = jsonObj.getJSONArray("spa_Inv_Movimientos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ID= object.optInt("ID");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ID>0){
                Toast.makeText(activity,"Se ha guardado correctamente", Toast.LENGTH_SHORT).show();
                // On success the cart and notes are cleared and the total field is recomputed.
                // The listener must be set before a successful save.
                carrito.clear();
                ActualizarImporte();
                edt_Observaciones.setText("");
                adaptadorCarrito.notifyDataSetChanged();
                listener.ActualizarListaEntradas();
            }else {
                Toast.makeText(activity,"No se ha guardado correctamente", Toast.LENGTH_SHORT).show();

            }
        }, error -> {
            // A network or HTTP error leaves the cart and notes untouched, so the user can save
            // again.
            Toast.makeText(activity,"Ocurrió un error", Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> mapo = new HashMap<>();
                mapo.put("Movimiento", "0");
                mapo.put("Usuario", Admin_Menu.usuario_aux);
                mapo.put("Observaciones", Herramientas.getTextET(edt_Observaciones));
                mapo.put("Proveedor", listaProveedores.get(spinnerProveedor.getSelectedItemPosition()).getID()+"");
                // Importe is the total field's text passed through
                // Herramientas.StringFormatterNumber, so it depends on the value ActualizarImporte
                // just wrote there.
                mapo.put("Importe", Herramientas.StringFormatterNumber(Herramientas.getTextET(edt_Total)));
                mapo.put("Almacen", listaAlmacenes.get(spinnerAlmacen.getSelectedItemPosition()).getID()+"");
                mapo.put("basedatos", Admin_Menu.basedatos_aux);
                mapo.put("carrito", recorrido);
                return mapo;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Runs when a cart row is tapped. The position is captured at tap time and used on
     * confirmation. setCancelable(false) keeps Back from closing the prompt, so the user must pick
     * one of the two buttons.
     */
    @Override
    public void onNoteClick(int position) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(getContext());
        alerta.setMessage("¿Seguro que deseas eliminar "+carrito.get(position).getNombre()+" de la lista?")
                .setCancelable(false).setPositiveButton("SI", (dialog, id) -> {
                    carrito.remove(position);
                    // Setting the adapter again makes the list rebind every row after the removal.
                    list_entrada.setAdapter(adaptadorCarrito);
                    ActualizarImporte();
                }).setNegativeButton("NO", (dialog, id) -> {
                    dialog.cancel();
                });
        AlertDialog titulo = alerta.create();
        titulo.setTitle("ALERTA");
        titulo.show();
    }
    private void obtenerAlmacenes(){
        // listaAlmacenes is cleared before the entries are added. The request sends no
        // body parameters; the database goes in the query string.
        String URL = IP + "/select_almacenes.php?basedatos=" + Admin_Menu.basedatos_aux;

        // Each entry needs an integer ID and a Descripcion string. A JSON error stops the loop,
        // and the entries parsed before it are kept.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
            listaAlmacenes.clear();
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jsonarray = jsonObj.getJSONArray("Producto");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject object = jsonarray.getJSONObject(i);
                    int ID = object.getInt("ID");
                    String Nombre = object.getString("Descripcion");
                    listaAlmacenes.add(new ModeloGenericoSpinner(ID,Nombre));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When the server gives no warehouses, one entry with ID 0 is added, so the spinner
            // always has a selection and saving can proceed.
            if (listaAlmacenes.isEmpty()){
                listaAlmacenes.add(new ModeloGenericoSpinner(0,"Almacen General"));
            }
            // Descriptions are copied in list order, which keeps spinner positions aligned with
            // listaAlmacenes.
            ArrayList<String> listadecesion = new ArrayList<>();
            for (ModeloGenericoSpinner itemlista : listaAlmacenes) {
                listadecesion.add(itemlista.getDescripcion());
            }
            ArrayAdapter<String> adaptador = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,listadecesion);
            spinnerAlmacen.setAdapter(adaptador);
        }, error -> {
            Toast.makeText(activity,"Ocurrió un error al cargar los almacenes", Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Same flow as obtenerAlmacenes, for suppliers: clear the list, parse the Producto array, fall
     * back to a single ID 0 entry named Sin Proveedor, then fill the spinner in the same order.
     */
    private void obtenerProveedores(){
        String URL = IP + "/Buscar_Proveedores_A.php?basedatos="+Admin_Menu.basedatos_aux;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
            listaProveedores.clear();
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jsonarray = jsonObj.getJSONArray("Producto");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject object = jsonarray.getJSONObject(i);
                    int ID = object.getInt("ID");
                    String Nombre = object.getString("Descripcion");
                    listaProveedores.add(new ModeloGenericoSpinner(ID,Nombre));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (listaProveedores.isEmpty()){
                listaProveedores.add(new ModeloGenericoSpinner(0,"Sin Proveedor"));
            }
            ArrayList<String> listadecesion = new ArrayList<>();
            for (ModeloGenericoSpinner itemlista : listaProveedores) {
                listadecesion.add(itemlista.getDescripcion());
            }
            ArrayAdapter<String> adaptador = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,listadecesion);
            spinnerProveedor.setAdapter(adaptador);
        }, error -> {
            Toast.makeText(activity,"Ocurrió un error al cargar los proveedores", Toast.LENGTH_SHORT).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Sums unit amount times quantity over the cart and writes the result, formatted, to the total
     * field. For example, items of 10.0 × 3 and 2.5 × 4 give 30 + 10 = 40.0, and an empty cart
     * gives 0. It needs edt_Total, which is bound in onCreateView.
     */
    public void ActualizarImporte(){
        double importe = 0;
        for (int i = 0; i < carrito.size(); i++) {
            importe = importe + (carrito.get(i).getImporte()*carrito.get(i).getCantidad());
        }
        edt_Total.setText(Herramientas.StringFormatterMoney(importe));
    }
    /**
     * Must be called before a save can succeed, since the success path calls this listener.
     */
    public void setListener(DialogInventarioEntradas listener){
        this.listener = listener;
    }
}
