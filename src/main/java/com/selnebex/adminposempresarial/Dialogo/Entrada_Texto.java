/*
 * Shows a small form with an ID field and a name field that creates, edits, enables or disables a
 * brand, a warehouse or a classification through a JSON web service, then redraws the matching
 * lists. onCreateDialog fills the form from the fragment arguments and the hosting activity's
 * extras. On confirm it chooses one of five service addresses and a numeric code from the "menu"
 * and "boton" arguments, and starts an ObtenerWebService task. The task posts a JSON body on a
 * worker thread, reads back the full list under "insertar" and splits the rows into enabled and
 * disabled groups; for two of the codes it also refills the static pick lists of
 * DialogoAgregarProductoNuevo. onPostExecute then replaces the static lists held by the brand,
 * warehouse and classification fragments and picks each list view's adapter.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosalmacenes;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclasificaciones;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosclasificacionin;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosmarcas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosmarcasin;
import com.selnebex.adminposempresarial.Fragment_Clasificaciones.Fragment_ClasificacionesDesh;
import com.selnebex.adminposempresarial.Fragment_Clasificaciones.Fragment_Habilitadas;
import com.selnebex.adminposempresarial.Fragments_Almacenes.fragment_almacen;
import com.selnebex.adminposempresarial.Fragments_Marcas.Fragment_MarcaDesh;
import com.selnebex.adminposempresarial.Fragments_Marcas.Fragment_Marcas;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.DialogoAgregarProductoNuevo;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DialogFragment whose form and request choice live in onCreateDialog; the confirm button's
 * listener decides which request to send, and the inner ObtenerWebService task carries it out and
 * redraws the lists.
 */
public class Entrada_Texto extends DialogFragment {

    public TextView titulo;
    public Button crear;
    /**
     * folio holds the row's ID, which is "0" for a new row; nombre holds its description, which
     * must not be empty for any request to start.
     */
    EditText nombre,folio;
    public Button cancelar;
    public OnInputListener mOnInputListener;
    boolean click = false;
    /**
     * Holds the task started by the last confirm click. Each click creates a new instance, because
     * an AsyncTask instance can only be executed once.
     */
    ObtenerWebService hiloconexion;
    /**
     * Assigned from the worker thread in the brand and classification save branches: a fresh
     * DialogoAgregarProductoNuevo is created there and its adapter setter is called on it.
     */
    DialogoAgregarProductoNuevo dialogo_agregar_producto;
    ArrayAdapter<String> marcas_adap;
    /**
     * Base address of the service. Each endpoint below is this base plus a script name, so
     * changing it moves all five requests at once.
     */
    String IP = "https://www.servidor.example/wbsEmpresarial";
    /**
     * UPDATE, UPDATEA and UPDATEC receive create or edit requests for brands, warehouses and
     * classifications. HABILITAR and HABILITARC receive mode changes for brands and
     * classifications.
     */
    String UPDATE = IP + "/Insertar_Marca.php";
    String UPDATEA = IP + "/Insertar_Almacen.php";
    String UPDATEC = IP + "/Insertar_Clasificacion.php";
    String HABILITAR  = IP + "/Inhabilitar_Marca.php";
    String HABILITARC  = IP + "/Inhabilitar_Clasificacion.php";
    /**
     * Filled in onCreateDialog. usuario and basedatos come from the activity's extras, and the
     * rest from the arguments "palabra", "Modo", "titulo", "boton" and "menu". Every request sends
     * usuario and basedatos as its last two values.
     */
    String usuario,basedatos,mode,marca,title,button,menu;


    /**
     * Callback type that takes a single text argument. The field of this type is public, so a host
     * can assign it.
     */
    public interface OnInputListener{
        void sendInput(String input);
    }

    /**
     * Builds the form from the entrada_texto layout, fills it from the arguments and wires both
     * buttons. The returned AlertDialog has no buttons of its own; the layout's buttons drive
     * everything.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.entrada_texto,null);
        folio = view.findViewById(R.id.et_id);
        titulo = view.findViewById(R.id.tv_title);
        nombre = view.findViewById(R.id.et_name);
        // The hosting activity must have been started with extras carrying "usuario" and
        // "basedatos". getString is called on the bundle with no null check, so an activity
        // without extras makes this line throw.
        Bundle parametros = getActivity().getIntent().getExtras();
        usuario =parametros.getString("usuario");
        basedatos =parametros.getString("basedatos");
        crear = view.findViewById(R.id.btn_confirmar);
        cancelar = view.findViewById(R.id.btn_cancelar);


        // Without arguments the title, button text and mode are never read, so the labels are not
        // set here.
        if (getArguments()!=null) {
            marca = getArguments().getString("palabra");
            title = getArguments().getString("titulo");
            button = getArguments().getString("boton");
            mode = getArguments().getString("Modo");
            menu = getArguments().getString("menu");
            titulo.setText(title);
            crear.setText(button);

            // With no "palabra" the dialog edits a new row, and ID "0" is what gets sent to the
            // service.
            if (marca==null){
                folio.setText("0");
            }else{
                // The word is an ID and a description joined by the same run of spaces the task
                // uses when it builds list rows. For "12", the separator and "ROJO", this gives
                // folio "12" and nombre "ROJO". The second part is read without a check, so the
                // word must contain the separator followed by text.
                String [] nombres=marca.split("                  ");
                folio.setText(nombres[0]);
                nombre.setText(nombres[1]);
            }

            // Any "Modo" argument marks an enable or disable request. The name is locked because
            // those requests send the mode in its place.
            if(mode!=null) {
                nombre.setEnabled(false);
            }else{
                // For create or edit, the name field takes focus and selects its text when
                // focused, so typing replaces the shown name.
                nombre.requestFocus();
                nombre.setSelectAllOnFocus(true);
            }
        }

        // Confirm handler. It validates the name, starts one task chosen by menu and button text,
        // and then hides the dialog.
        crear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name stops here with a toast and no request, and the dialog stays
                // visible. In enable or disable mode the name was filled from the word, so this
                // check passes.
                if (nombre.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Los campos no pueden estar vacios", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Task arguments always come in the same order: address, numeric code, ID,
                    // name or mode, usuario, basedatos. The code selects the branch in
                    // doInBackground.
                    if (menu.equals("MARCA")) {
                        // CREAR and EDITAR are sent the same way with code 4. Only the ID in folio
                        // differs, and it is "0" when the dialog opened without a word.
                        if (button.equals("CREAR") || button.equals("EDITAR")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(UPDATE,   "4",folio.getText().toString(), nombre.getText().toString(),usuario,basedatos);
                        }
                        else{
                            hiloconexion = new ObtenerWebService();
                            // Any other button text is a brand mode change. Code 3 sends the mode
                            // from the "Modo" argument where the name would go.
                            hiloconexion.execute(HABILITAR,   "3",folio.getText().toString(), mode,usuario,basedatos);

                        }
                    }
                    else if(menu.equals("ALMACEN")){
                        // Warehouses only have the create or edit request. With any other button
                        // text no task starts, but the dialog is still hidden below.
                        if (button.equals("CREAR") || button.equals("EDITAR")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(UPDATEA,   "5", folio.getText().toString(),nombre.getText().toString(),usuario,basedatos);
                        }
                    }
                    else if(menu.equals("CLASIFICACIONES")){
                        // Classification create or edit uses code 6, with the same argument order
                        // as brands.
                        if (button.equals("CREAR") || button.equals("EDITAR")) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(UPDATEC,   "6", folio.getText().toString(),nombre.getText().toString(),usuario,basedatos);
                        }
                        else{
                            hiloconexion = new ObtenerWebService();
                            // Classification mode change uses code 7, again sending the mode in
                            // place of the name.
                            hiloconexion.execute(HABILITARC,   "7",folio.getText().toString(), mode,usuario,basedatos);

                        }
                    }

                    try {
                        // The dialog is hidden, not dismissed, so the fragment stays attached
                        // while the request runs. onPostExecute still calls getActivity() and
                        // getDialog(), and dismisses the dialog there once a list has rows, a
                        // warehouse is saved or the request fails.
                        getDialog().hide();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
        // Cancel closes the dialog without sending any request.
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // The inflated form becomes the whole dialog content.
        builder.setView(view);
        return builder.create();
    }

    /**
     * Inner class, so it can reach the enclosing fragment's getActivity() and getDialog() and its
     * dialogo_agregar_producto field. Its parameters are strings[0] the address, [1] the code, [2]
     * the ID, [3] the description or mode, [4] the user and [5] the database.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * marcas and marcas1 collect enabled and disabled rows as ID-plus-description text. They
         * are only created after a reply's "insertar" array is read, so they stay null when a
         * request fails.
         */
        ArrayList<String> marcas, marcas1;
        /**
         * Built in onPostExecute over marcas and marcas1.
         */
        ArrayAdapter<String> adaptador3,adaptador4;
        /**
         * Stays 0 until a reply's "insertar" array has been read. It is then set to 1 for brands,
         * 2 for warehouses or 3 for classifications, which tells onPostExecute which lists to
         * replace; 0 makes it report a failure.
         */
        int opc=0;
        /**
         * Group flags: aux6 and aux7 cover enabled and disabled brands, and aux5 and aux4 cover
         * enabled and disabled classifications. Each starts at 1, meaning no row, and becomes 2
         * once a row of its group is read.
         */
        int aux7= 1;
        int aux6= 1;
        int aux5= 1;
        int aux4= 1;
        // Rows read by this task; onPostExecute copies them into the shown lists on the UI thread.
        // nuevasaux and nuevasauxin go with the enabled and the disabled rows of the branch that ran.
        ArrayList<datosmarcas> nuevasMarcas = new ArrayList<>();
        ArrayList<datosmarcasin> nuevasMarcasIn = new ArrayList<>();
        ArrayList<datosalmacenes> nuevosAlmacenes = new ArrayList<>();
        ArrayList<datosclasificaciones> nuevasClasificaciones = new ArrayList<>();
        ArrayList<datosclasificacionin> nuevasClasificacionesIn = new ArrayList<>();
        ArrayList<String> nuevasaux = new ArrayList<>(), nuevasauxin = new ArrayList<>();


        /**
         * Runs off the UI thread. Every branch opens a connection to strings[0], posts a JSON
         * object with four keys, reads the reply only on status 200 and fills this task's lists.
         * The five branches differ in the keys they send and in how they sort the rows.
         */
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            HttpURLConnection urlConnection = null;
            // strings[1] must be integer text. It is parsed again in each else-if until one
            // matches, testing 7, 6, 5, 4 and 3 in that order.
            if (Integer.parseInt(strings[1]) == 7) {

                try {
                    URL destino = new URL(cadena);
                    // The request is timed by Firebase Performance Monitoring.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    // setDoOutput(true) allows a request body, which makes HttpURLConnection send
                    // a POST. Caching is off, so each reply comes from the server.
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // connect() opens the link before the body is written; getOutputStream would
                    // also connect on its own.
                    urlConnection.connect();

                    //ENVIAMOS DATOS
                    JSONObject parametros = new JSONObject();
                    // The code 7 body carries the classification ID, the mode from the "Modo"
                    // argument, the user and the database name.
                    parametros.put("Clasificacion", strings[2]);
                    parametros.put("Modo", strings[3]);
                    parametros.put("Usuario", strings[4]);
                    parametros.put("basedatos", strings[5]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(parametros.toString());
                    writer.flush();
                    // Closing the writer also closes the request stream and ends the body.
                    // getResponseCode then waits for the server's reply.
                    writer.close();

                    //RECIBIMOS RESPUESTA
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Any status other than 200 skips reading entirely. opc stays 0, and
                    // onPostExecute reports the failure.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        // Lines are joined without line breaks, which the JSON parser does not
                        // need.
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSON a partir del StringBuilder pasado a cadena
                        // The reply must be an object holding an "insertar" array. A missing key
                        // or a body that is not JSON throws JSONException, which is caught below
                        // while opc is still 0.
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();

                        // The server answers with the whole list after the change, so the shared
                        // lists are replaced rather than patched, in onPostExecute. That happens
                        // only once the "insertar" array has been read, so an unreadable reply
                        // leaves the old rows in place.
                        opc =3;
                        // Modo "1" puts a row in the enabled group; any other value, "0" included,
                        // puts it in the disabled group. For example, one row with Modo "1" and
                        // one with "0" leave aux5 and aux4 both at 2, so both lists get their real
                        // adapters.
                        for(int i=0;i<resultJSON.length();i++){
                            if(resultJSON.getJSONObject(i).getString("Modo").equals("1")){
                                String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                nuevasClasificaciones.add(new datosclasificaciones(user,descripcion));
                                // Row text is the ID, then the separator that onCreateDialog
                                // splits on, then the description. ID "12" with "ROJO" becomes
                                // "12", the spaces, then "ROJO".
                                nuevasaux.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                marcas.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                // The flag only ever moves from 1 to 2 in this branch, so one row
                                // of a group is enough to take that list off its placeholder.
                                aux5 =2;
                            } else {
                                String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                nuevasClasificacionesIn.add(new datosclasificacionin(user,descripcion));
                                nuevasauxin.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                marcas1.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                aux4 = 2;
                            }

                        }


                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the connection is released even when an exception was
                    // caught.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";

            }else  if (Integer.parseInt(strings[1]) == 6) {

                try {
                    URL destino = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //ENVIAMOS DATOS
                    JSONObject parametros = new JSONObject();
                    parametros.put("Clasificacion", strings[2]);
                    parametros.put("Descripcion", strings[3]);
                    parametros.put("Usuario", strings[4]);
                    parametros.put("basedatos", strings[5]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    //RECIBIMOS RESPUESTA
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSON a partir del StringBuilder pasado a cadena
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        opc =3;
                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();

                        // Before any row is read, DialogoAgregarProductoNuevo's two static
                        // classification lists are emptied and seeded with ID "0" and "-SIN
                        // ASIGNAR-", so that entry always comes first.
                        try {
                            DialogoAgregarProductoNuevo.clasificaciones_array.clear();
                            DialogoAgregarProductoNuevo.clasificaciones_descripcion.clear();
                            DialogoAgregarProductoNuevo.clasificaciones_array.add("0");
                            DialogoAgregarProductoNuevo.clasificaciones_descripcion.add("-SIN ASIGNAR-");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Every row, enabled or disabled, is added to those pick lists, ID in one
                        // and description in the other, in the same order. Each row is also sorted
                        // into the fragment lists by Modo, as in code 7.
                        for(int i=0;i<resultJSON.length();i++){
                            try {
                                DialogoAgregarProductoNuevo.clasificaciones_array.add(resultJSON.getJSONObject(i).getString("ID"));
                                DialogoAgregarProductoNuevo.clasificaciones_descripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(resultJSON.getJSONObject(i).getString("Modo").equals("1")){
                                String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                nuevasClasificaciones.add(new datosclasificaciones(user,descripcion));
                                nuevasaux.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                marcas.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                aux5 =2;
                            } else {
                                String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                nuevasClasificacionesIn.add(new datosclasificacionin(user,descripcion));
                                nuevasauxin.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                marcas1.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                aux4 = 2;
                            }

                        }

                        // Once the pick lists are full, a new DialogoAgregarProductoNuevo is
                        // created and setAdapterClasificaciones is called on it from this worker
                        // thread. Any exception it throws is printed, and the save still counts as
                        // done.
                        try{
                            dialogo_agregar_producto = new DialogoAgregarProductoNuevo();
                            dialogo_agregar_producto.setAdapterClasificaciones();
                        }catch (Exception w){
                            w.printStackTrace();
                        }



                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";

            }
            else  if (Integer.parseInt(strings[1]) == 5) {

                try {
                    URL destino = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //ENVIAMOS DATOS
                    JSONObject parametros = new JSONObject();
                    parametros.put("Almacen", strings[2]);
                    parametros.put("Descripcion", strings[3]);
                    parametros.put("Usuario", strings[4]);
                    parametros.put("basedatos", strings[5]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    //RECIBIMOS RESPUESTA
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSON a partir del StringBuilder pasado a cadena
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        // opc 2 sends onPostExecute to the warehouse list only. marcas1 is never
                        // created in this branch.
                        opc =2;
                        marcas = new ArrayList<>();
                        for(int i=0;i<resultJSON.length();i++){

                           String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                           // The creating user is read from the "Creo" field here, instead of
                           // "Usuario" as in the other branches.
                           String us = (resultJSON.getJSONObject(i).getString("Creo"));

                           nuevosAlmacenes.add(new datosalmacenes(us,descripcion));
                           nuevasaux.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                           marcas.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));

                        }


                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";

            }
            else  if (Integer.parseInt(strings[1]) == 4) {

                try {
                    URL destino = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //ENVIAMOS DATOS
                    JSONObject parametros = new JSONObject();
                    parametros.put("Marca", strings[2]);
                    parametros.put("Descripcion", strings[3]);
                    parametros.put("Usuario", strings[4]);
                    parametros.put("basedatos", strings[5]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    //RECIBIMOS RESPUESTA
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSON a partir del StringBuilder pasado a cadena
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        // opc 1 is shared with code 3, so both brand requests are redrawn by the
                        // same part of onPostExecute.
                        opc =1;
                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();
                        // The brand pick lists are seeded with "0" and "-SIN ASIGNAR-" before the
                        // rows are read, then filled with every row in order, the same way as the
                        // classification pick lists in code 6.
                        try {
                            DialogoAgregarProductoNuevo.marcas_array.clear();
                            DialogoAgregarProductoNuevo.marcas_descripcion.clear();
                            DialogoAgregarProductoNuevo.marcas_array.add("0");
                            DialogoAgregarProductoNuevo.marcas_descripcion.add("-SIN ASIGNAR-");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for(int i=0;i<resultJSON.length();i++) {
                            try {
                                DialogoAgregarProductoNuevo.marcas_array.add(resultJSON.getJSONObject(i).getString("ID"));
                                DialogoAgregarProductoNuevo.marcas_descripcion.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Modo "1" marks an active brand, counted by aux6, and anything else
                            // an inactive one, counted by aux7. Unlike code 3, a row with ID "0"
                            // is kept here as a normal row.
                            if ("1".equals(resultJSON.getJSONObject(i).getString("Modo"))){
                                String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                nuevasMarcas.add(new datosmarcas(user,descripcion));
                                nuevasaux.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                marcas.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                aux6 =2;
                            }else{
                                String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                nuevasMarcasIn.add(new datosmarcasin(user,descripcion));
                                nuevasauxin.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                marcas1.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                aux7 = 2;

                            }

                        }
                        // Builds a fresh DialogoAgregarProductoNuevo and calls setAdapterMarcas on
                        // it from the worker thread; any error is printed and ignored.
                        try{
                            dialogo_agregar_producto = new DialogoAgregarProductoNuevo();
                            dialogo_agregar_producto.setAdapterMarcas();
                        }catch (Exception w){
                            w.printStackTrace();
                        }



                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";

            }
            else if (Integer.parseInt(strings[1]) == 3) {

                try {
                    URL destino = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(destino.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //ENVIAMOS DATOS
                   JSONObject parametros = new JSONObject();
                    parametros.put("Marca", strings[2]);
                    parametros.put("Modo", strings[3]);
                    parametros.put("Usuario", strings[4]);
                    parametros.put("basedatos", strings[5]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    //RECIBIMOS RESPUESTA
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creamos un objeto JSON a partir del StringBuilder pasado a cadena
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        marcas = new ArrayList<>();
                        marcas1 = new ArrayList<>();
                        opc =1;

                        for(int i=0;i<resultJSON.length();i++){

                            if ("1".equals(resultJSON.getJSONObject(i).getString("Modo"))){
                                // A row with ID "0" is treated as an empty group rather than a
                                // real brand. It resets that group's flag to 1, so the flag
                                // reflects the last row seen for the group, and onPostExecute
                                // shows the placeholder message.
                                if ("0".equals(resultJSON.getJSONObject(i).getString("ID"))){
                                    aux6 =1;
                                }
                                else{
                                    String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                    String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                    nuevasMarcas.add(new datosmarcas(user,descripcion));
                                    nuevasaux.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                    marcas.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                    aux6 =2;
                                }
                            }
                            else{

                                if ("0".equals(resultJSON.getJSONObject(i).getString("ID"))){
                                    aux7 =1;
                                }
                                else {
                                    String descripcion = (resultJSON.getJSONObject(i).getString("Descripcion"));
                                    String user = (resultJSON.getJSONObject(i).getString("Usuario"));
                                    nuevasMarcasIn.add(new datosmarcasin(user,descripcion));
                                    nuevasauxin.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                    marcas1.add((resultJSON.getJSONObject(i).getString("ID")+"                  " +resultJSON.getJSONObject(i).getString("Descripcion")));
                                    aux7 = 2;
                                }

                            }
                        }

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";

            }
            // Any code other than 3 to 7 sends nothing and returns null.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. It swaps the static lists of other fragments
         * and calls getActivity() and getDialog(), so this fragment must still be attached. Most
         * view calls sit inside try, so a missing list view only prints a trace.
         */
        @Override
        protected void onPostExecute(String s) {
            // A non-empty result is shown as a toast. The branches above return "", so control
            // normally goes on to the opc checks.
            if (!s.isEmpty()){
                Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
            else{
                if (opc==0){
                    // The request failed and nothing was redrawn: the user is told and the hidden
                    // dialog closed.
                    try{
                        Toast.makeText(getActivity().getApplicationContext(), "No se pudo completar la operacion", Toast.LENGTH_SHORT).show();
                        getDialog().dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if (opc==1)
                {
                    // Brand lists are replaced wholesale from this task's rows: enabled rows into
                    // Fragment_Marcas and disabled rows into Fragment_MarcaDesh. Each object list
                    // is refilled together with its matching text list, so the same index refers
                    // to the same row in both.
                    Fragment_Marcas.listamarcas.clear();
                    Fragment_Marcas.listamarcas.addAll(nuevasMarcas);
                    Fragment_Marcas.listaddemarcas.clear();
                    Fragment_Marcas.listaddemarcas.addAll(nuevasaux);
                    Fragment_MarcaDesh.listamarcasin.clear();
                    Fragment_MarcaDesh.listamarcasin.addAll(nuevasMarcasIn);
                    Fragment_MarcaDesh.auxlistamarca.clear();
                    Fragment_MarcaDesh.auxlistamarca.addAll(nuevasauxin);
                    adaptador3 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                    adaptador4 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas1);


                    // aux6 of 1 means no active brand row was kept. The placeholder adapter is
                    // shown with a fixed message, and this block does not dismiss the dialog.
                    if(aux6 ==1){
                        try{

                            Fragment_Marcas.listadatosvacios.clear();
                            Fragment_Marcas.listadatosvacios.add("SIN MARCAS ACTIVAS");
                            Fragment_Marcas.lista.setAdapter(Fragment_Marcas.adaptervacio);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(aux6 == 2){
                        try{
                            Fragment_Marcas.lista.setAdapter(Fragment_Marcas.adapter);
                            getDialog().dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Same choice for inactive brands, driven by aux7 and Fragment_MarcaDesh's
                    // placeholder and adapter.
                    if(aux7 ==1){
                        try{

                            Fragment_MarcaDesh.listadatosvacios.clear();
                            Fragment_MarcaDesh.listadatosvacios.add("SIN MARCAS INACTIVAS");
                            Fragment_MarcaDesh.lista.setAdapter(Fragment_MarcaDesh.adaptervacio);
                        }catch (Exception e){
                            e.printStackTrace();

                        }

                    }
                    else if(aux7 == 2){
                        try{
                            Fragment_MarcaDesh.lista.setAdapter(Fragment_MarcaDesh.adapter);
                            getDialog().dismiss();
                        }catch (Exception e){
                            e.printStackTrace();

                        }

                    }


                }
                else if (opc ==2) {



                    // The warehouse object list and its text list are both replaced from this
                    // task, keeping their indexes aligned.
                    fragment_almacen.listaalmacen.clear();
                    fragment_almacen.listaalmacen.addAll(nuevosAlmacenes);
                    fragment_almacen.auxlista.clear();
                    fragment_almacen.auxlista.addAll(nuevasaux);
                    // The warehouse refresh swaps the list's adapter and closes the dialog.
                    try{
                        adaptador3 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                        fragment_almacen.lista.setAdapter(fragment_almacen.adap);
                        getDialog().dismiss();

                    }catch (Exception e){
                        e.printStackTrace();
                    }




                }
                else if (opc ==3)
                {
                    // Classification lists are replaced the same way: enabled rows into
                    // Fragment_Habilitadas and disabled rows into Fragment_ClasificacionesDesh,
                    // each with its matching text list.
                    Fragment_Habilitadas.listaclasificaciones.clear();
                    Fragment_Habilitadas.listaclasificaciones.addAll(nuevasClasificaciones);
                    Fragment_Habilitadas.auxlista.clear();
                    Fragment_Habilitadas.auxlista.addAll(nuevasaux);
                    Fragment_ClasificacionesDesh.listaclasificacionesin.clear();
                    Fragment_ClasificacionesDesh.listaclasificacionesin.addAll(nuevasClasificacionesIn);
                    Fragment_ClasificacionesDesh.auxlista.clear();
                    Fragment_ClasificacionesDesh.auxlista.addAll(nuevasauxin);
                    adaptador3 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                    adaptador4 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas1);



                        System.out.println(""+aux4);
                        System.out.println(""+aux4);
                        System.out.println(""+aux4);
                    // The enabled case is tested before the placeholder case here, the reverse of
                    // the brand block. Each flag only holds 1 or 2, so the order does not change
                    // the outcome.
                    if(aux5 ==2){
                        try{

                            Fragment_Habilitadas.lista.setAdapter(Fragment_Habilitadas.adap);
                            getDialog().dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(aux5==1){
                        try{

                            Fragment_Habilitadas.listadatosvacios.clear();
                            Fragment_Habilitadas.listadatosvacios.add("SIN CLASIFICACIONES ACTIVAS");
                            Fragment_Habilitadas.lista.setAdapter(Fragment_Habilitadas.adaptervacio);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // At least one disabled classification: the fragment's adapter goes back on
                    // its list and the dialog is dismissed.
                    if(aux4==2){
                        try{
                            Fragment_ClasificacionesDesh.lista.setAdapter(Fragment_ClasificacionesDesh.adap);
                            getDialog().dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                    else if( aux4 ==1){
                        try
                        {
                            Fragment_ClasificacionesDesh.listadatosvacios.clear();
                            Fragment_ClasificacionesDesh.listadatosvacios.add("SIN CLASIFICACIONES INACTIVAS");
                            Fragment_ClasificacionesDesh.lista.setAdapter(Fragment_ClasificacionesDesh.adaptervacio);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }



                }
            }



        }
    }

}
