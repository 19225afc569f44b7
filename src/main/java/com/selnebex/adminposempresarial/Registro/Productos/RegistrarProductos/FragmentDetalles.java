/*
 * Builds the details tab of the product form. The tax-object and factor-type spinners come from
 * fixed arrays, while the unit, supplier and SAT unit-key spinners are filled from web services.
 * cargarWBS starts four AsyncTasks, and each one fetches a JSON list into a shared key list plus a
 * parallel label list. Each task's onPostExecute attaches its adapter and, when editing, reselects
 * the value that llenarDetalles kept in the *_aux fields. The SAT unit keys arrive separately
 * through Volley, so that response and the code-5 task each attach the adapter only when the other
 * has not already done so.
 */
package com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDetalles extends Fragment {
    public EditText monedero,clave_producto_servicio,existencia_minima,modelo_interno,modelo;
    public Spinner  objentoimp, tpf,unidad,clave_unidad_sat,proveedor;
    public CheckBox inventariar;
    private @NonNull
    final ArrayList<String> clave_unidad_array = new ArrayList<>();
    /**
     * Keys for the supplier spinner, aligned by index with its labels: position 0 holds "0" for
     * the unassigned entry, then one "Empresa" value per supplier.
     */
    public ArrayList<String>  proveedores_array = new ArrayList<>();

    /**
     * Matched by exact text against the stored factor type in llenarDetalles; position 0, "Tasa",
     * is the default.
     */
    public String[] tipofactor = new String[]{"Tasa", "Cuota", "Exento"};
    public String[] objetoimpv = new String[]{"01","02","03"};
    /**
     * Labels for the tax-object spinner; a stored code n is shown at position n-1, e.g. code 2 at
     * index 1.
     */
    public String[] objetoimps = new String[]{"No objeto de impuesto - 01","Sí objeto del impuesto - 02","Sí objeto del impuesto y no obligado al desglose - 03"};

    private ArrayAdapter<String> clave_unidad_adap;
    /**
     * Keys and descriptions share an index, so the description at position k in the
     * clave_unidad_sat spinner belongs to the key at position k here.
     */
    public ArrayList<String> clavesunidadesmedida = new ArrayList<>();
    public ArrayList<String> clavesunidadesmedidaDES = new ArrayList<>();

    /**
     * Unit keys ("Campo"), aligned by index with the description labels the code-2 task puts in
     * the unit spinner.
     */
    public ArrayList<String> unidad_array = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured before any adapter is built, because every ArrayAdapter, task
        // and Volley call here uses it as context.
        View rootView = inflater.inflate(R.layout.fragment_detalles,container,false);
        activity = getActivity();
        monedero=rootView.findViewById(R.id.monedero);
        Button sat_producto =rootView.findViewById(R.id.ayuda_sat_producto);
        Button sat_unidad=rootView.findViewById(R.id.ayuda_sat_unidad);
        existencia_minima=rootView.findViewById(R.id.existencia_minima);
        clave_producto_servicio=rootView.findViewById(R.id.clave_producto_servicio);
        modelo_interno=rootView.findViewById(R.id.modelo_interno);
        modelo=rootView.findViewById(R.id.modelo);
        inventariar=rootView.findViewById(R.id.inventariar);
        proveedor=rootView.findViewById(R.id.proveedor);
        unidad=rootView.findViewById(R.id.unidad);
        clave_unidad_sat=rootView.findViewById(R.id.clave_unidad_sat);
        objentoimp=rootView.findViewById(R.id.objentoimp);
        ArrayAdapter<String> objentoimp_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos_textstart, objetoimps);
        objentoimp.setAdapter(objentoimp_adap);

        tpf=rootView.findViewById(R.id.tipofactor);
        ArrayAdapter<String> tipofactor_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos_textstart, tipofactor);
        tpf.setAdapter(tipofactor_adap);

        // Both help buttons open an external catalogue page in whatever app handles ACTION_VIEW.
        sat_producto.setOnClickListener(view -> {
            Uri url = Uri.parse("http://200.57.3.89/PyS/catPyS.aspx");
            Intent intent2 = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent2);
        });
        sat_unidad.setOnClickListener(view -> {
            Uri url = Uri.parse("http://200.57.3.89/PyS/catUnidades.aspx");
            Intent intent2 = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent2);
        });

        // An id_2 of "0" means a new product: the lists load at once, with defaults of tax object
        // index 1 (code 02) and factor "Tasa". For an edit, the lists load from llenarDetalles
        // instead, after the saved values are known.
        if(ActivityRegistrarActualizarProducto.id_2.equals("0")){//REGISTRAR PRODUCTO
            cargarWBS();
            objentoimp.setSelection(1);
            tpf.setSelection(0);
        }

        // The SAT unit keys load for new and edited products alike, separately from cargarWBS.
        ObtenerUnidadesMedida();
        return rootView;
    }

    /**
     * Fills the controls from a product record passed as a positional list. Positions used: 2, 12,
     * 13, 14 unit, 15 SAT unit key, 18 supplier, 23, 24 inventory flag, 29 tax object and 30
     * factor type. Spinner selections made here only take effect if the lists have already loaded.
     * The saved keys are therefore kept so the tasks started at the end can reselect once their
     * adapters arrive.
     */
    public void llenarDetalles(@NonNull ArrayList<String> retrieveToModel){

        modelo.setText(retrieveToModel.get(2));
        existencia_minima.setText(retrieveToModel.get(12));
        clave_producto_servicio.setText(retrieveToModel.get(13));

        int index;
        // Both sides are trimmed so padding cannot block a match. Pushing index past the size ends
        // the loop at the first match, and no match leaves the spinner as it was.
        unidad_aux = retrieveToModel.get(14).trim();
        for(index=0;index<unidad_array.size();index++){
            if(unidad_aux.equals(unidad_array.get(index).trim())){
                unidad.setSelection(index);
                index=unidad_array.size()+1;
            }
        }

        clave_unidad_sat_aux=retrieveToModel.get(15).trim();
        for(index=0;index<clavesunidadesmedida.size(); index++){
            if(clave_unidad_sat_aux.equals(clavesunidadesmedida.get(index).trim())){
                clave_unidad_sat.setSelection(index);
                index=clavesunidadesmedida.size()+1;
            }
        }

        proveedor_aux=retrieveToModel.get(18).trim();
        for(index=0;index<proveedores_array.size(); index++){
            if(proveedor_aux.equals(proveedores_array.get(index).trim())){
                proveedor.setSelection(index);
                index=proveedores_array.size()+1;
            }
        }
        modelo_interno.setText(retrieveToModel.get(23));

        // Only the exact string "1" checks the box; anything else unchecks it.
        boolean aux = retrieveToModel.get(24).equals("1");
        inventariar.setChecked(aux);

        // A stored code n selects position n-1, e.g. 3 gives index 2; 0 also falls to index 0. A
        // non-numeric value throws NumberFormatException.
        if(Integer.parseInt(retrieveToModel.get(29))==0){
            objentoimp.setSelection(0);
        }else{
            objentoimp.setSelection(Integer.parseInt(retrieveToModel.get(29))-1);
        }

        // With no matching text, e.g. an empty value, indice stays 0 and "Tasa" is selected.
        int indice=0;
        for(index=0;index<tipofactor.length;index++){
            if(tipofactor[index].equals(retrieveToModel.get(30)))
                indice=index;
        }
        tpf.setSelection(indice);

        // These fields are what onPostExecute reads once each task finishes, so they must be set
        // before cargarWBS runs.
        clave_unidad_sat_aux=retrieveToModel.get(15).trim(); proveedor_aux=retrieveToModel.get(18).trim(); unidad_aux=retrieveToModel.get(14).trim();

        // The dialog stays up until the code-8 task finishes or a task falls to the default case.
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        if(!ActivityRegistrarActualizarProducto.id_2.equals("0")){//ACTUALIZAR PRODUCTO
            // Minimum stock can't be changed when editing an existing product.
            existencia_minima.setEnabled(false);
        }
        cargarWBS();
    }

    private String unidad_aux;
    private String clave_unidad_sat_aux;
    private String proveedor_aux;

    /**
     * The second argument (2 units, 4 suppliers, 5 SAT list, 8 "Utilidad") picks the branch in
     * doInBackground and the case in onPostExecute. AsyncTask.execute runs tasks one after another
     * on its serial executor, so code 8 finishes last and its case closes the progress dialog.
     */
    public void cargarWBS(){
        new ObtenerWebService().execute("https://www.pos-backend.example/wbsEmpresarial/select_unidad.php", String.valueOf(2));/*UNIDAD*/
        new ObtenerWebService().execute("https://www.pos-backend.example/wbsEmpresarial/select_proveedores.php?basedatos=" + Admin_Menu.basedatos_aux, String.valueOf(4));/*PROVEEDORES*/
        new ObtenerWebService().execute("https://www.pos-backend.example/wbsEmpresarial/select_producto_servicio.php", String.valueOf(5));/*PRODUCTOS-SERVICIOS*/
        new ObtenerWebService().execute("https://www.pos-backend.example/wbsEmpresarial/select_utilidad.php", String.valueOf(8));/*UTILIDAD*/

    }

    /**
     * Set in onCreateView; used as the context for adapters, dialogs and toasts.
     */
    private Activity activity;
    /**
     * One instance serves one request. The background work writes into the fragment's shared lists
     * and this task's adapter fields. aux records which request succeeded; it stays 0 when the
     * response isn't 200 or parsing throws, which sends onPostExecute to its default case.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        ArrayAdapter<String> unidad_adap,proveedores_adap;
        int aux;
        ArrayList<String> general;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] the numeric code as text; an unknown code returns
            // null without any request.
            String cadena = params[0];
            URL url = null; String devuelve = "";
            if (Integer.parseInt(params[1]) == 2) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any other status skips parsing, so aux stays 0 and "" is returned.
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        // The whole body is read into one string first, because the JSON can only
                        // be parsed complete.
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Unidad");
                        general = new ArrayList<>();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            // "Campo" becomes the key that llenarDetalles matches and
                            // "Descripcion" the label shown. Both lists grow in step, so a spinner
                            // position picks the matching key.
                            unidad_array.add(resultJSON.getJSONObject(i).getString("Campo"));
                            general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        unidad_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 2;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
            else if (Integer.parseInt(params[1]) == 4) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Proveedores");
                        // Position 0 is the "-SIN ASIGNAR-" entry with key "0", so a product saved
                        // with supplier "0" reselects it. Each supplier's key is "Empresa" and its
                        // label "Alias".
                        general = new ArrayList<>();  proveedores_array.add("0"); general.add("-SIN ASIGNAR-");
                        for (int i = 0; i < resultJSON.length(); i++) {
                            proveedores_array.add(resultJSON.getJSONObject(i).getString("Empresa"));
                            general.add(resultJSON.getJSONObject(i).getString("Alias"));
                        }
                        proveedores_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 4;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
            else if (Integer.parseInt(params[1]) == 5) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("SAT");
                        general = new ArrayList<>();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            clave_unidad_array.add(resultJSON.getJSONObject(i).getString("Clave"));
                            general.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // This branch builds no adapter; the SAT unit spinner gets its adapter
                        // from the Volley request.
                        aux = 5;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
            else if (Integer.parseInt(params[1]) == 8) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Utilidad");
                        general = new ArrayList<>();
                        // Each pass overwrites devuelve, so the returned string is the last item's
                        // value.
                        for (int i = 0; i < resultJSON.length(); i++) { devuelve =resultJSON.getJSONObject(i).getString("Utilidad");}
                        aux = 8;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
            else {
                return null;
            }
            // This string reaches onPostExecute; only the default case shows it.
            return devuelve;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String aBoolean) {

            // Runs on the main thread once doInBackground returns, and aux picks which spinner to
            // update.
            switch(aux){
                case 2://UNIDAD
                    unidad.setAdapter(unidad_adap);
                    // The *_aux fields are set only by llenarDetalles and stay null for a new
                    // product, whose save may already have set id_2 to the new id. The null
                    // checks keep the equals calls from running on null.
                    if(!ActivityRegistrarActualizarProducto.id_2.equals("0") && unidad_aux != null){//ACTUALIZAR PRODUCTO
                        // Same first-match search as llenarDetalles, repeated because setting an
                        // adapter resets the spinner's selection.
                        for(int index2=0;index2<unidad_array.size();index2++){
                            if(unidad_aux.equals(unidad_array.get(index2).trim())){
                                unidad.setSelection(index2);
                                index2=unidad_array.size()+1;
                            }
                        }
                    }
                    break;
                case 4://PROVEEDORES
                    proveedor.setAdapter(proveedores_adap);
                    if(!ActivityRegistrarActualizarProducto.id_2.equals("0") && proveedor_aux != null){//ACTUALIZAR PRODUCTO
                        for(int index2=0;index2<proveedores_array.size();index2++){
                            if(proveedor_aux.equals(proveedores_array.get(index2).trim())){
                                proveedor.setSelection(index2);
                                index2=proveedores_array.size()+1;
                            }
                        }
                    }
                    break;
                case 5://SAT UNIDAD
                    // attached once: the list's own answer may have attached it already, and a second attach drops the choice
                    if (clave_unidad_sat.getAdapter() != clave_unidad_adap) clave_unidad_sat.setAdapter(clave_unidad_adap);
                    if(!ActivityRegistrarActualizarProducto.id_2.equals("0") && clave_unidad_sat_aux != null){//ACTUALIZAR PRODUCTO
                        for(int index2=0;index2<clavesunidadesmedida.size();index2++){
                            if(clave_unidad_sat_aux.equals(clavesunidadesmedida.get(index2).trim())){
                                clave_unidad_sat.setSelection(index2);
                                index2=clavesunidadesmedida.size()+1;
                            }
                        }
                    }
                    break;
                case 8://UTILIDAD


                    // Because the tasks run serially, this is the last of the four, so the dialog
                    // closes after every list is in place.
                    DialogUtils.dismissProgressDialog(activity);//FIN MOSTRAR DATOS
                    break;
                // Reached when a request failed and aux stayed 0: the dialog closes, the returned
                // string is toasted and the activity finishes, leaving the form.
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, aBoolean, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

    /**
     * Volley delivers both callbacks on the main thread. optString yields "" for a missing field,
     * which keeps keys and descriptions aligned by index. The adapter is built even on error, so
     * the code-5 task finds an adapter that may be empty; when this response comes after that
     * task, it attaches its adapter itself and reselects the saved key.
     */
    private void ObtenerUnidadesMedida() {
        // Sent as a POST with an empty parameter map.
        StringRequest req = new StringRequest(Request.Method.POST, "https://www.pos-backend.example/wbsEmpresarial/Obtener_Unidades_Medida.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray d = jsonObject.getJSONArray("Unidades");
                        for (int k = 0; k < d.length(); k++) {
                            JSONObject json = d.getJSONObject(k);
                            clavesunidadesmedida.add(json.optString("Clave"));
                            clavesunidadesmedidaDES.add(json.optString("Descripcion"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    clave_unidad_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos,clavesunidadesmedidaDES);
                    // the code-5 task may have finished first and found no adapter to attach
                    if (clave_unidad_sat.getAdapter() == null) clave_unidad_sat.setAdapter(clave_unidad_adap);
                    // Reselection is repeated here because the adapter may be attached after the
                    // code-5 task has run; the break stops at the first match.
                    if (clave_unidad_sat_aux != null) {
                        for (int k = 0; k < clavesunidadesmedida.size(); k++) {
                            if (clave_unidad_sat_aux.equals(clavesunidadesmedida.get(k).trim())) {
                                clave_unidad_sat.setSelection(k);
                                break;
                            }
                        }
                    }
                }, error -> clave_unidad_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos,clavesunidadesmedidaDES)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // Queued on the shared Volley queue from VolleySingleton, so the callbacks above run
        // later, after onCreateView has returned.
        VolleySingleton.getInstance(activity).addToRequestQueue(req);
    }
}
