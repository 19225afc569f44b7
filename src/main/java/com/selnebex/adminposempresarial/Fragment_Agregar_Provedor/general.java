/*
 * Fills the general-data form for a provider. onCreateView binds the form views to static fields
 * and starts two ObtenerWebService tasks, one for provider types and one for company types. Each
 * task fetches JSON on a worker thread and refills its static ID list in the same order as the
 * spinner labels. In onPostExecute, on the UI thread, it sets the spinner adapter and, when
 * agregar_provedor.llenarArray has data, selects the entry whose ID matches the stored one.
 * llenardatos_General copies the text fields and active flag from the same llenarArray, so it
 * needs onCreateView to have bound the views first.
 */
package com.selnebex.adminposempresarial.Fragment_Agregar_Provedor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class general extends Fragment {
    private String folio, alias ,nombre ,tipo_empresa ,  representante_legal , numero_telefono ,correo , tipo;
    private int activo;
    /**
     * Static so llenardatos_General and the task can reach the views without a fragment instance;
     * each onCreateView points them at the views of the newest layout.
     */
    public  static Spinner spinnerTipo ,  spinnerTipoEmpresa;
    public static  CheckBox checkBoxActivo;
    public static EditText edtFolio, edtAlias, edtNombre, edtRepresentante, edtTelefono, edtCorreo;
    /**
     * Both endpoints are read with a plain GET; no request body or database name is sent.
     */
    String IP = "https://servidor.example/wbsEmpresarial";
    String get_tipo = IP + "/select_tipo_proveedor.php";
    String get_tipo_empresa = IP + "/select_tipo_empresa.php";
    /**
     * Position i holds the ID shown at spinner position i. Each load clears its list, then appends
     * the IDs in the same order as the descriptions given to the adapter.
     */
    public static ArrayList<String> tipo_array = new ArrayList<>();
    /**
     * Holds the IDs for spinnerTipoEmpresa positions, filled like tipo_array but with no extra
     * trailing entry.
     */
    public static ArrayList<String> tipo_empresa_array = new ArrayList<>();
    public general() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View views = inflater.inflate(R.layout.fragment_general2,container,false);
        edtFolio=  views.findViewById(R.id.edtFolio_General);
        edtAlias= views.findViewById(R.id.edtAlias);
        edtNombre=views.findViewById(R.id.edtNombre);
        spinnerTipo = views.findViewById(R.id.spinnerTipo);
        checkBoxActivo=views.findViewById(R.id.checkBoxActivo);
        spinnerTipoEmpresa=views.findViewById(R.id.spinnerTipoEmpresa);
        edtRepresentante=views.findViewById(R.id.edtRepresentante);
        edtTelefono = views.findViewById(R.id.edtTelefono);
        edtCorreo = views.findViewById(R.id.edtCorreo);

        // The second argument picks the branch in doInBackground: "1" loads provider types for
        // spinnerTipo and "2" loads company types for spinnerTipoEmpresa. Each task instance keeps
        // its own aux and adapter, so the two loads do not share results.
        new ObtenerWebService().execute(get_tipo, "1");
        new ObtenerWebService().execute(get_tipo_empresa, "2");

        return views;
    }
    /**
     * One task per list: doInBackground downloads and parses on a worker thread and leaves the
     * adapter and a branch marker in fields, which onPostExecute reads on the UI thread.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * Stays 0 unless a 200 response was parsed; 1 or 2 tells onPostExecute which spinner to
         * fill.
         */
        int aux;
        ArrayList<String> descripciones;
        ArrayAdapter<String> estado_adap,formap_adap,tipo_adap,residencia_adap ,tipo_empresa_adap ;
        @Override
        protected String doInBackground(String... datos) {
            String cadena = datos[0];
            URL url = null;
            // datos[1] must parse as an int; a value other than 1 or 2 makes no request and
            // returns null, leaving aux at 0.
            if (Integer.parseInt(datos[1]) == 1) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    // Wraps the connection so Firebase Performance Monitoring records the request.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // getResponseCode sends the request and waits; any status other than 200 skips
                    // parsing, so aux stays 0 and the spinner gets no adapter.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada dentro de un buffer
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //Paso toda la entrada al StringBuilder
                        }
                        reader.close();
                        JSONObject parentObject = new JSONObject(result.toString());   //creo un objeto JSONObject para poder acceder a los objetos por etiqueta-valor
                        // The "estado" key must be present: getString throws JSONException when it
                        // is missing, which skips the rest of this block and leaves aux at 0.
                        String res = parentObject.getString("estado"); //Obtengo estado del JSONObject creado
                        JSONArray parentArrayactivo = parentObject.getJSONArray("Tipo");        //Creo un JSONArray y parseo la informacion almacenada en JSONStrin
                        // Cleared before refilling so a repeated load does not append a second
                        // copy of the IDs.
                        tipo_array.clear();
                        descripciones = new ArrayList<>();          //El siguiente ciclo for nos permite acceder a todas las etiquetas contenidas en el JSONArray
                        for (int i = 0; i < parentArrayactivo.length(); i++) {
                            tipo_array.add(parentArrayactivo.getJSONObject(i).getString("ID"));
                            descripciones.add(parentArrayactivo.getJSONObject(i).getString("Descripcion"));  //accedo a un elemento del JSONArray, despues accedo a la etiqueta que deseo y me traigo el valor
                        }
                        // Appended after the loop, so the entry with ID "0" labelled "SIN ASIGNAR"
                        // is always the last position; with three server rows it sits at index 3.
                        tipo_array.add("0");
                        descripciones.add("SIN ASIGNAR");
                        // Built on the worker thread but attached to the spinner only in
                        // onPostExecute.
                        tipo_adap  =  new ArrayAdapter<String>(getContext(), R.layout.spinner_item_datos, descripciones);
                        aux = 1;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and after each caught exception, so the connection is
                    // released either way.
                    if (connection != null) connection.disconnect();
                }
                return "";
            } else if (Integer.parseInt(datos[1]) == 2) {
                HttpURLConnection connection = null;
                try {
                url = new URL(cadena);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                int respuesta = connection.getResponseCode();
                StringBuilder result = new StringBuilder();
                if (respuesta == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(connection.getInputStream());  // preparo la cadena de entrada dentro de un buffer
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);        //Paso toda la entrada al StringBuilder
                    }
                    reader.close();
                    JSONObject parentObject = new JSONObject(result.toString());   //creo un objeto JSONObject para poder acceder a los objetos por etiqueta-valor
                    String res = parentObject.getString("estado"); //Obtengo estado del JSONObject creado
                    JSONArray parentArrayactivo = parentObject.getJSONArray("Tipo_Empresa");        //Creo un JSONArray y parseo la informacion almacenada en JSONStrin
                    tipo_empresa_array.clear();
                    descripciones = new ArrayList<>();          //El siguiente ciclo for nos permite acceder a todas las etiquetas contenidas en el JSONArray
                    for (int i = 0; i < parentArrayactivo.length(); i++) {
                        tipo_empresa_array.add(parentArrayactivo.getJSONObject(i).getString("ID"));
                        descripciones.add(parentArrayactivo.getJSONObject(i).getString("Descripcion"));  //accedo a un elemento del JSONArray, despues accedo a la etiqueta que deseo y me traigo el valor
                    }
                    tipo_empresa_adap  =  new ArrayAdapter<String>(getContext(), R.layout.spinner_item_datos, descripciones);
                    aux = 2;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
                return "";
        }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String s){
            // With aux still 0 the load failed and neither case runs.
            switch (aux){
                case 1:
                    spinnerTipo.setAdapter(tipo_adap);
                    // With an empty llenarArray nothing is selected and the spinner stays at its
                    // first position.
                    if(!agregar_provedor.llenarArray.isEmpty()){
                        // Index 5 of llenarArray holds the stored provider type ID. Example: busca
                        // "3" with tipo_array ["1","3","0"] selects position 1.
                        String busca = agregar_provedor.llenarArray.get(5).trim();
                        int x= tipo_array.size();
                        for (int i=0; i<x; i++){
                            if(busca.equals(tipo_array.get(i).trim())){
                                spinnerTipo.setSelection(i);
                                // Setting i past x ends the loop after the first match, so a
                                // duplicated ID selects its first position.
                                i=x+1;
                            }
                        }
                    }
                    break;
                case 2:
                    spinnerTipoEmpresa.setAdapter(tipo_empresa_adap);
                    if(!agregar_provedor.llenarArray.isEmpty()){
                        // Index 3 of llenarArray holds the stored company type ID, matched the
                        // same way against tipo_empresa_array.
                        String busca = agregar_provedor.llenarArray.get(3).trim();
                        int x= tipo_empresa_array.size();
                        for (int i=0; i<x; i++){
                            if(busca.equals(tipo_empresa_array.get(i).trim())){
                                spinnerTipoEmpresa.setSelection(i);
                                i=x+1;
                            }
                        }
                    }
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
     * llenarArray must hold at least nine entries (indices 0 to 8) and the views must already be
     * bound by onCreateView. Indices 3 and 5 are not read here; the tasks apply them to the
     * spinners.
     */
    public static void  llenardatos_General(){
        edtFolio.setText(agregar_provedor.llenarArray.get(0));
        edtAlias.setText(agregar_provedor.llenarArray.get(1));
        edtNombre.setText(agregar_provedor.llenarArray.get(2));
        // Only the exact string "1" checks the box; "0", other text or surrounding spaces leave it
        // unchecked.
        if(  agregar_provedor.llenarArray.get(4).equals("1")   ){
            checkBoxActivo.setChecked(true);
        }else {
            checkBoxActivo.setChecked(false);
        }
        edtRepresentante.setText(agregar_provedor.llenarArray.get(6));
        edtTelefono.setText(agregar_provedor.llenarArray.get(7));
        edtCorreo.setText(agregar_provedor.llenarArray.get(8));
    }
}
