/*
 * Loads one company's address into a fragment, lets the user pick a country, state and city from
 * linked spinners, and posts the whole company record back together with values captured by
 * datos_empresas. Every request goes through the inner ObtenerWebService task, which is chosen by
 * a mode number in its second argument. doInBackground fetches and parses the reply, and
 * onPostExecute switches on the resulting code to fill views or start the next request. On open,
 * mode 1 reads the saved address; a positive city id then chains mode 2 (state and country ids),
 * mode 4 (countries) and, through the country listener, modes 3 and 5, so the saved country, state
 * and city are selected again. Flags mark that restore so the spinner callbacks it causes do not
 * start the plain cascade of modes 6 and 7. Saving copies the form into static fields, sends mode
 * 8, then sends mode 10 or 11 for the ticket emails depending on mode 9's lookup.
 */
package com.selnebex.adminposempresarial.Activity_DatosEmpresas;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose views, spinner lists and captured values are static, so
 * capturarValoresDireccion can run without an instance; they point at the views inflated by the
 * latest onCreateView call.
 */
public class direccion extends Fragment {

    /**
     * Base of every endpoint below; each path is appended by string concatenation, and the GET
     * endpoints get their query string added at the call site.
     */
    private final String IP = "https://www.servidor-pos.example/wbsEmpresarial";

    /**
     * Read in mode 1 with ?Empresa= and the company key from cambiar_datos_empresas.bd; the reply
     * holds an Empresas array of address rows.
     */
    private final String GET_DATOS = IP + "/seleccionar_empresa_id.php";

    /**
     * Posted in mode 2 with a JSON body {"ciudad": id}; the reply's ids array gives the state and
     * country ids of that city.
     */
    private final String POST_BUSCARIDS = IP + "/buscarIdsCiudad.php";
    /**
     * Queried with ?id_pais= in mode 3 during the restore and in mode 6 when a country is chosen.
     */
    private final String GET_Estado = IP + "/obtener_estado_nombre.php";
    /**
     * Read in mode 4 with no query; the reply is the full Paises list.
     */
    private final String GET_PAISES = IP + "/obtener_pais.php";
    /**
     * Queried with ?id_estado= in mode 5 during the restore and in mode 7 when a state is chosen.
     */
    private final String GET_Ciudad = IP + "/obtener_ciudad_nombre.php";
    /**
     * Posted in mode 9 with {"basedatos": bd}; the last Mensaje in the reply decides auxCorreo.
     */
    private final String POST_BUSCAR_CORRE = IP + "/buscarcorreostikets.php";
    /**
     * Target of mode 11, used on save when auxCorreo is not 99.
     */
    private final String POS_GUARDAR = IP + "/correostikets.php";
    /**
     * Target of mode 10, used on save when auxCorreo is 99.
     */
    private final String POS_ACTUALIZAR = IP + "/correos_nuevos.php";
    /**
     * Target of mode 8, which receives the full company record on save.
     */
    private final String UPDATE = IP + "/datos_empresas_completos_cotizacion.php";

    /**
     * Adapters are built in doInBackground over the static lists and attached in onPostExecute;
     * adaptador feeds datosSpinner, adaptador2 feeds spinnerPaises and adaptador3 feeds
     * spinnerCiudad.
     */
    private ArrayAdapter<String> adaptador, adaptador2,adaptador3;
    /**
     * listaEstados holds state names and listaIdsEstados their ids, index for index, so a spinner
     * position picks the id at the same index; modes 3 and 6 clear and refill both lists.
     */
    public static ArrayList<String> listaEstados = new ArrayList<>();
    public static ArrayList<String> listaIdsEstados = new ArrayList<>();

    /**
     * Country names and ids, index for index, filled by mode 4. capturarValoresDireccion saves the
     * name from listaPaises, not the id.
     */
    public static ArrayList<String> listaPaises = new ArrayList<>();
    public static ArrayList<String> listaIdsPaises = new ArrayList<>();

    /**
     * City names and ids, index for index. Mode 5 refills them in the background, and modes 7 and
     * 8 refill them in onPostExecute from the task's own lists. guardarDatosEmpresa reads
     * listaIdsCiudad.get(0) to recognize the placeholder list.
     */
    public static ArrayList<String> listaCiudad = new ArrayList<>();
    public static ArrayList<String> listaIdsCiudad = new ArrayList<>();

    // tanto id donde se almacena el id.
    private String idEstado, idPais;
    /**
     * guardarPosicion is the index of idEstado in the state list from mode 3, and guardarPosicion3
     * is the index of Ciudad in the city list from mode 5; when no row matches, the previous value
     * stays, which is 0 at first.
     */
    private int guardarPosicion,guardarPosicion3;

    /**
     * State spinner; its listener either finishes the restore or requests the cities of the picked
     * state.
     */
    static Spinner datosSpinner;
    /**
     * spinnerPaises drives the state request, and spinnerCiudad supplies the city id that
     * capturarValoresDireccion saves.
     */
    static Spinner spinnerPaises, spinnerCiudad;
    /**
     * Selected city position, taken in capturarValoresDireccion to index listaIdsCiudad.
     */
    static int numCiudad;

    /**
     * Holds the mode 1 task started in onCreateView; case 1 of onPostExecute replaces it with the
     * mode 2 task. Every other request uses a local task.
     */
    private ObtenerWebService hiloconexion;

    // para buscar estados.
    private int verificador = 0;
    /**
     * verificador2 is true while the saved country is being selected again; case 1 sets it from
     * the city id, and cases 1 and 9 otherwise set it false. Both run before spinnerPaises gets an
     * adapter, because mode 4 is started only from cases 1, 2 and 9, so the listener never unboxes
     * null. verificador, declared above, becomes 1 once the restore has made its selection.
     */
    private Boolean verificador2;

    //para ciudades.
    private int entrada = 0;
    /**
     * verificador4 marks the state spinner's restore, and verificador3 becomes 1 once
     * setSelection(guardarPosicion) has run, so that call is made only once.
     */
    private Boolean verificador4;
    private int verificador3 = 0;

    /**
     * Form fields; case 1 fills them from the server row, and capturarValoresDireccion reads them
     * back before a save.
     */
    static EditText codigo_Postal, delegacion, telefono, fax;

    static EditText domicilio;
    /**
     * Address values: mode 1 writes them from the server row, and capturarValoresDireccion
     * overwrites them from the form just before a save. On capture, Calle, NoExterior, NoInterior
     * and Colonia get a single space rather than form input.
     */
    public static String Domicilio = "";
    public static String Calle;
    public static String NoExterior;
    public static String NoInterior;
    public static String Colonia;
    /**
     * City id as text. The value from mode 1 must parse as an integer, because case 1 and the
     * country listener call Integer.parseInt on it; a positive id starts the restore. Mode 5
     * compares list ids with it to find guardarPosicion3.
     */
    public static String Ciudad;
    public static String Codigo_Postal;
    public static String Delegacion;
    public static String Telefono;
    public static String Fax;
    /**
     * numPais is the country spinner position. Pais holds the server value from mode 1 until
     * capture replaces it with the country name at that position.
     */
    static int numPais;
    public static String Pais;

    private Button btnGuarda, btnCancelar;
    /**
     * Taken once in onCreateView and used by the tasks for adapters, toasts and finish.
     */
    private Activity activity;
    static View rootView;

    /**
     * Copies the form into the static fields that guardarDatosEmpresa sends. The city id comes
     * from listaIdsCiudad at the selected city position, and the country name from listaPaises at
     * the selected country position. With no selection, getSelectedItemPosition returns -1 and get
     * throws, so both spinners need a selection inside their lists.
     */
    public static void capturarValoresDireccion() {
        Domicilio = domicilio.getText().toString();
        numCiudad = spinnerCiudad.getSelectedItemPosition();
        Ciudad = listaIdsCiudad.get(numCiudad);
        Calle = " ";
        Colonia = " ";
        NoExterior = " ";
        NoInterior = " ";
        Codigo_Postal = codigo_Postal.getText().toString();
        Delegacion = delegacion.getText().toString();
        Telefono = telefono.getText().toString();
        numPais = spinnerPaises.getSelectedItemPosition();
        Pais = listaPaises.get(numPais);
        Fax = fax.getText().toString();
    }

    /**
     * Set to 99 in case 10 when the email lookup's last Mensaje is anything but "si".
     * guardarcontraseñaCorrero then posts to POS_ACTUALIZAR with mode 10, and otherwise to
     * POS_GUARDAR with mode 11. It stays 0 if the lookup failed or has not finished when Guardar
     * is tapped.
     */
    private int auxCorreo;

    /**
     * Binds the views, starts the address load (mode 1) and then the email lookup (mode 9) as
     * separate tasks, and wires the spinners and buttons. The spinner listeners fire only after a
     * later mode attaches an adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView and the view fields below are static and are rebound on each call.
        rootView = inflater.inflate(R.layout.fragment_direccion, container, false);
        activity = getActivity();

        codigo_Postal = rootView.findViewById(R.id.codigo_postal);
        delegacion = rootView.findViewById(R.id.delegacion_municipal);
        telefono = rootView.findViewById(R.id.telefono);
        fax = rootView.findViewById(R.id.fax);

        domicilio = rootView.findViewById(R.id.domicilio);
        datosSpinner = rootView.findViewById(R.id.estadospinnerdatos);
        spinnerPaises = rootView.findViewById(R.id.spinnerPaises);
        spinnerCiudad = rootView.findViewById(R.id.spinnerCiudad);
        btnCancelar = rootView.findViewById(R.id.cancelar_datos_empresa);
        btnGuarda = rootView.findViewById(R.id.guardar_dato_empresa);

        hiloconexion = new ObtenerWebService();
        // The arguments are the full URL and the mode as text; doInBackground parses params[1] to
        // choose the branch.
        hiloconexion.execute(GET_DATOS + "?Empresa=" + cambiar_datos_empresas.bd, "1");

        // Each selection either restores the saved country or, outside the restore, asks for that
        // country's states.
        spinnerPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                entrada++;
                // In restore mode, the first callback, which comes from attaching the country
                // adapter, does the work; a later callback only ends the restore.
                if (verificador2) {
                    // The restore ends without fetching when the city id is not positive or when
                    // the selection has already been made (verificador is 1).
                    if (!(Integer.parseInt(Ciudad) > 0) || verificador != 0) {
                        verificador2 = false;
                    } else {
                        // Looks for idPais from mode 2 among the country ids. For a match at index
                        // i, the spinner jumps there, and the states of that country (mode 3) and
                        // the cities of idEstado (mode 5) are fetched. For example, idPais "3" at
                        // index 2 selects position 2 and requests ?id_pais=3 and
                        // ?id_estado=idEstado. When no id matches, nothing is fetched.
                        for (int i = 0; i < listaIdsPaises.size(); i++) {
                            if (listaIdsPaises.get(i).equals(idPais)) {
                                spinnerPaises.setSelection(i);
                                ObtenerWebService hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(GET_Estado + "?id_pais=" + idPais, "3");
                                ObtenerWebService hiloconexion2 = new ObtenerWebService();
                                hiloconexion2.execute(GET_Ciudad + "?id_estado=" + idEstado, "5");
                            }
                        }
                        // Marks the restore as done. The next callback, including the one fired by
                        // the setSelection above, takes the first branch and clears verificador2.
                        // When the selection did not move, no such callback comes, so it is
                        // cleared here.
                        verificador = 1;
                        if (spinnerPaises.getSelectedItemPosition() == position) {
                            verificador2 = false;
                        }
                    }
                } else {
                    // Outside the restore, position indexes listaIdsPaises, which lines up with
                    // listaPaises, so the states of the shown country are requested in mode 6.
                    ObtenerWebService hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(position), "6");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // State spinner listener; attaching adaptador in case 3 or case 6 fires it.
        datosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the same two-step restore as the country spinner. The callback from
                // attaching the adapter jumps to guardarPosicion, the index of idEstado found in
                // mode 3. The following callback ends the restore, or it ends at once when that
                // index is already selected. verificador4 is set together
                // with verificador2, before any adapter is attached.
                if (verificador4) {
                    if (verificador3 == 0) {
                        datosSpinner.setSelection(guardarPosicion);
                        verificador3 = 1;
                        if (guardarPosicion == position) {
                            verificador4 = false;
                        }
                    } else {
                        verificador4 = false;
                    }
                } else {
                    // Outside the restore, the picked state's id goes to mode 7, which replaces
                    // the city list.
                    ObtenerWebService hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(position), "7");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ObtenerWebService hiloconexion2 = new ObtenerWebService();
        // Looks up the ticket emails for database cambiar_datos_empresas.bd; the reply sets
        // auxCorreo for the save.
        hiloconexion2.execute(POST_BUSCAR_CORRE, "9", cambiar_datos_empresas.bd);

        // Cancel closes the activity without sending anything.
        btnCancelar.setOnClickListener(view -> activity.finish());

        // Guardar captures the form and sends the save requests.
        btnGuarda.setOnClickListener(view -> guardarDatosEmpresa());

        return rootView;
    }

    /**
     * Captures both screens and sends the company record in mode 8. The four branches differ only
     * in params[2], which is the company folio or "0" when Folio_Empresas is "0", and params[17],
     * which is the country name or "SIN ASIGNAR".
     */
    public void guardarDatosEmpresa() {
        // Fills the static address values passed below. The arguments also read fields of
        // datos_empresas, so its capture call comes before them.
        capturarValoresDireccion();
        datos_empresas.capturarValoresDatosEmpresa();

        ObtenerWebService hiloconexion = new ObtenerWebService();
        // A Folio_Empresas of "0" sends Empresa "0"; any other value is sent as the Empresa key.
        if (cambiar_datos_empresas.Folio_Empresas.equals("0")) {
            // A first city id of 0 is what the placeholder row from mode 7's JSON failure holds;
            // in that case the country is sent as "SIN ASIGNAR" instead of the selected name. The
            // list must be non-empty and its first id numeric for this parse to succeed.
            if(Integer.parseInt(listaIdsCiudad.get(0)) ==0 ){
                // Argument order matters because doInBackground maps each index to a JSON key; for
                // example, params[10] maps to Ciudad, params[14] to Domicilio, params[17] to Pais
                // and params[25] to BaseDatos.
                hiloconexion.execute(UPDATE, "8", "0", datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1",
                        datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, cambiar_datos_empresas.NombreUsuario, datos_empresas.Alias, "SIN ASIGNAR",
                        Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante,
                        cambiar_datos_empresas.bd,datos_empresas.Beneficiario, datos_empresas.RFCBeneficiario, datos_empresas.Banco, datos_empresas.SucursalBanco, datos_empresas.NumeroCuenta, datos_empresas.Clabe, datos_empresas.Comprobante, datos_empresas.Condiciones);
            }else{
                hiloconexion.execute(UPDATE, "8", "0", datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1",
                        datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, cambiar_datos_empresas.NombreUsuario, datos_empresas.Alias, Pais,
                        Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante,cambiar_datos_empresas.bd,
                        datos_empresas.Beneficiario, datos_empresas.RFCBeneficiario, datos_empresas.Banco, datos_empresas.SucursalBanco, datos_empresas.NumeroCuenta, datos_empresas.Clabe, datos_empresas.Comprobante, datos_empresas.Condiciones);
            }

        }else{
            if(Integer.parseInt(listaIdsCiudad.get(0)) ==0 ){
                hiloconexion.execute(UPDATE, "8", cambiar_datos_empresas.Folio_Empresas,datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1",
                        datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, cambiar_datos_empresas.NombreUsuario, datos_empresas.Alias, "SIN ASIGNAR",
                        Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante,
                        cambiar_datos_empresas.bd,datos_empresas.Beneficiario, datos_empresas.RFCBeneficiario, datos_empresas.Banco, datos_empresas.SucursalBanco, datos_empresas.NumeroCuenta, datos_empresas.Clabe, datos_empresas.Comprobante, datos_empresas.Condiciones);
            }else{
                hiloconexion.execute(UPDATE, "8", cambiar_datos_empresas.Folio_Empresas, datos_empresas.Sucursal, datos_empresas.RFC_Dueno, datos_empresas.Matriz, datos_empresas.Actual, "1",
                        datos_empresas.Razon_social, datos_empresas.Representante, Ciudad, Codigo_Postal, Telefono, Fax, Domicilio, cambiar_datos_empresas.NombreUsuario, datos_empresas.Alias, Pais,
                        Calle, NoExterior, NoInterior, Colonia, Delegacion, datos_empresas.Tipo_empresa, datos_empresas.RFC_Representante,cambiar_datos_empresas.bd,
                        datos_empresas.Beneficiario, datos_empresas.RFCBeneficiario, datos_empresas.Banco, datos_empresas.SucursalBanco, datos_empresas.NumeroCuenta, datos_empresas.Clabe, datos_empresas.Comprobante, datos_empresas.Condiciones);
            }
        }

        // The email request is started right after the record save.
        guardarcontraseñaCorrero();
        // finish is called without waiting for either reply. The replies still reach
        // onPostExecute, which can toast and call finish again.
        activity.finish();
    }

    /**
     * Sends the ticket email record with empty correo and contraseña and the database name; mode
     * 10 also sends idCorreo "0". The endpoint and mode depend on auxCorreo from the mode 9
     * lookup.
     */
    public void guardarcontraseñaCorrero(){
        ObtenerWebService hiloconexion = new ObtenerWebService();
        if(auxCorreo==99){
            hiloconexion.execute(POS_ACTUALIZAR, "10","0","","",cambiar_datos_empresas.bd);
        }else{
            hiloconexion.execute(POS_GUARDAR, "11","","",cambiar_datos_empresas.bd);

        }
    }

    /**
     * Single background task used for every request. params[0] is the URL, params[1] is the mode
     * from 1 to 11, and later entries are mode arguments. doInBackground records an outcome code
     * in aux1, and onPostExecute applies it on the UI thread. An AsyncTask can run only once, so
     * every call site builds a new instance.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Outcome code read by onPostExecute. Modes 1 to 7 set their own number on success, 8
         * marks mode 7's placeholder list, 9 marks a missing or unparsable company row, 10 to 12
         * come from modes 9 to 11, and mode 8 stores the server's Resultado. It stays 0 on a
         * non-200 reply and on most failures, which ends in the Error toast.
         */
        int aux1;
        // Cities read by mode 7 in the background; copied into the static lists on the UI thread.
        final ArrayList<String> nombresCiudad = new ArrayList<>();
        final ArrayList<String> idsCiudad = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The return value stays "" unless a mode sets respuesta. A save whose Resultado is 200
            // sets it to "1"; modes 9 to 11 set it to the last Mensaje or Existe value.
            String cadena = params[0];
            URL url;
            String respuesta = "";
            // Mode 1: GET the company's address row and copy it into the static address fields.
            if (Integer.parseInt(params[1]) == 1) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                    // Performance Monitoring records the request; every mode uses it the same way.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaConexion = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    // Any status other than 200 skips parsing and leaves aux1 at 0.
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Empresas");
                        // When several rows come back, each field keeps the value from the last
                        // row.
                        for (int i = 0; i < resultJSON.length(); i++) {
                            Ciudad = resultJSON.getJSONObject(i).getString("Ciudad");
                            Codigo_Postal = resultJSON.getJSONObject(i).getString("CodigoPostal");
                            Telefono = resultJSON.getJSONObject(i).getString("Telefono");
                            Fax = resultJSON.getJSONObject(i).getString("Fax");
                            Domicilio = resultJSON.getJSONObject(i).getString("Domicilio");
                            Pais = resultJSON.getJSONObject(i).getString("Pais");
                            Calle = resultJSON.getJSONObject(i).getString("Calle");
                            NoExterior = resultJSON.getJSONObject(i).getString("Numero_Exterior");
                            NoInterior = resultJSON.getJSONObject(i).getString("Numero_Interior");
                            Colonia = resultJSON.getJSONObject(i).getString("Colonia");
                            Delegacion = resultJSON.getJSONObject(i).getString("Deleg_Munic");
                        }
                        // An empty list is handled like an unexpected reply.
                        aux1 = resultJSON.length() > 0 ? 1 : 9;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // A reply that is not the expected JSON gives 9, which loads the countries
                    // without restoring a selection; an I/O error leaves 0 instead.
                    aux1 = 9;
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 2) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("ciudad", params[2]);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    // getResponseCode, called after the writer is closed, waits for the server's
                    // reply to the body.
                    int respuestaConexion = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("ids");
                        for (int i = 0; i < resultJSON.length(); i++) {
                            idEstado = resultJSON.getJSONObject(i).getString("Estado");
                            idPais = resultJSON.getJSONObject(i).getString("Pais");
                        }
                        // Code 2 is set only after a 200 reply parses. On failure aux1 stays 0, so
                        // no country list is requested and the Error toast shows.
                        aux1 = 2;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 3) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaConexion = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Estados");
                        // Both lists are cleared and refilled here on the background thread,
                        // before case 3 attaches the adapter built on them.
                        listaEstados.clear();
                        listaIdsEstados.clear();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            if (resultJSON.getJSONObject(i).getString("ID").equals(idEstado)) {
                                guardarPosicion = i;
                            }
                            listaIdsEstados.add(resultJSON.getJSONObject(i).getString("ID"));
                            listaEstados.add(resultJSON.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, listaEstados);
                        aux1 = 3;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 4) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaConexion = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Paises");
                        listaPaises.clear();
                        listaIdsPaises.clear();

                        for (int i = 0; i < resultJSON.length(); i++) {
                            listaIdsPaises.add(resultJSON.getJSONObject(i).getString("ID"));
                            listaPaises.add(resultJSON.getJSONObject(i).getString("NombrePais"));
                        }
                        adaptador2 = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, listaPaises);
                        aux1 = 4;

                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 5) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaConexion = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Ciudad");
                        listaCiudad.clear();
                        listaIdsCiudad.clear();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            if (resultJSON.getJSONObject(i).getString("ID").equals(Ciudad)) {
                                guardarPosicion3 = i;
                            }
                            listaIdsCiudad.add(resultJSON.getJSONObject(i).getString("ID"));
                            listaCiudad.add(resultJSON.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, listaCiudad);
                        aux1 = 5;

                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 6) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaConexion = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Estados");
                        listaEstados.clear();
                        listaIdsEstados.clear();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            listaIdsEstados.add(resultJSON.getJSONObject(i).getString("ID"));
                            listaEstados.add(resultJSON.getJSONObject(i).getString("Nombre"));
                        }

                        adaptador = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, listaEstados);
                        aux1 = 6;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 7) {
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuestaConexion = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Ciudad");
                        nombresCiudad.clear();
                        idsCiudad.clear();
                        for (int i = 0; i < resultJSON.length(); i++) {
                            idsCiudad.add(resultJSON.getJSONObject(i).getString("ID"));
                            nombresCiudad.add(resultJSON.getJSONObject(i).getString("Nombre"));
                        }

                        // The adapter wraps the static listaCiudad, which still holds the old
                        // cities until onPostExecute replaces them.
                        adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, listaCiudad);
                        aux1 = 7;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    nombresCiudad.clear();
                    idsCiudad.clear();
                    idsCiudad.add("0");
                    nombresCiudad.add("SIN ASIGNAR");
                    adaptador3 = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, listaCiudad);
                    aux1=8;
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 8) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Empresa", params[2]);
                    jsonParam.put("Sucursal", params[3]);
                    jsonParam.put("RFC", params[4]);
                    jsonParam.put("Matriz", params[5]);
                    jsonParam.put("Actual", params[6]);
                    jsonParam.put("Activo", params[7]);
                    jsonParam.put("RazonSocial", params[8]);
                    jsonParam.put("Representante", params[9]);
                    jsonParam.put("Ciudad", params[10]);
                    jsonParam.put("CodigoPostal", params[11]);
                    jsonParam.put("Telefono", params[12]);
                    jsonParam.put("FAX", params[13]);
                    jsonParam.put("Domicilio", params[14]);
                    jsonParam.put("Observaciones", "0");
                    jsonParam.put("Servidor", "0");
                    jsonParam.put("Usuario", params[15]);
                    jsonParam.put("Clave", "0");
                    jsonParam.put("BaseDeDatos", "0");
                    jsonParam.put("Alias", params[16]);
                    jsonParam.put("Archivo_Cer", "0");
                    jsonParam.put("Archivo_Key", "0");
                    jsonParam.put("Carpeta_Facturas", "0");
                    // The FIEL, PAC, series and folio values are read straight from datos_empresas
                    // views here, on the background thread, instead of being passed in params.
                    jsonParam.put("Clave_FIEL", datos_empresas.passwordfield.getText().toString().trim());
                    jsonParam.put("Pais", params[17]);
                    jsonParam.put("Calle", params[18]);
                    jsonParam.put("Numero_Exterior", params[19]);
                    jsonParam.put("Numero_Interior", params[20]);
                    jsonParam.put("Colonia", params[21]);
                    jsonParam.put("Deleg_Munic", params[22]);
                    jsonParam.put("Tipo_Empresa", params[23]);
                    jsonParam.put("Representante_RFC", params[24]);
                    jsonParam.put("Usuario_PAC", datos_empresas.UsuarioPAC.getText().toString().trim());
                    jsonParam.put("Clave_PAC", datos_empresas.PasswordPAC.getText().toString().trim());
                    jsonParam.put("Serie", datos_empresas.SerieET.getText().toString().trim());
                    // A folio that is empty after trimming is sent as "0"; for example, "  "
                    // becomes "0" and " 15 " becomes "15".
                    jsonParam.put("Folio_inicial", !datos_empresas.FolioET.getText().toString().trim().isEmpty() ? datos_empresas.FolioET.getText().toString().trim() : "0");
                    jsonParam.put("Regimen_Fiscal", "0");
                    // RegimenFiscal is the datos_empresas.RegimenFiscal entry at the regime
                    // spinner's selected position.
                    jsonParam.put("RegimenFiscal", datos_empresas.RegimenFiscal[datos_empresas.RegimenFiscalSP.getSelectedItemPosition()]);
                    jsonParam.put("BaseDatos", params[25]);

                    jsonParam.put("Beneficiario",params[26]);
                    jsonParam.put("RFCBeneficiario",params[27]);
                    jsonParam.put("Banco",params[28]);
                    jsonParam.put("SucursalBanco",params[29]);
                    jsonParam.put("NumeroCuenta",params[30]);
                    jsonParam.put("Clabe",params[31]);
                    jsonParam.put("Comprobante",params[32]);
                    jsonParam.put("Condiciones",params[33]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuestaConexion = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        // pone todo en string.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();


                        // The raw reply is logged under the tag GuardarDatosRespuesta before it is
                        // parsed.
                        Log.d("GuardarDatosRespuesta",result.toString());
                        String cadenas = result.toString();
                        cadenas = cadenas.trim();

                        JSONObject jObject = new JSONObject(cadenas);
                        JSONArray jsonArray = jObject.getJSONArray("empresa");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // aux1 ends as the Resultado of the last row, and onPostExecute
                            // switches on it; only 200 leads to the success path.
                            aux1 =Integer.parseInt(jsonArray.getJSONObject(i).getString("Resultado"));
                        }
                        // Set only when the server's Resultado is 200. onPostExecute then shows a
                        // toast and finishes the activity.
                        if (aux1 == 200) {
                            respuesta = "1";
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 9) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("basedatos", params[2]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuestaConexion = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        // pone todo en string.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Existente");
                        for (int i = 0; i < resultJSON.length(); i++) {
                            respuesta = resultJSON.getJSONObject(i).getString("Mensaje");
                        }
                        aux1=10;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 10) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("idCorreo", params[2]);
                    jsonParam.put("correo", params[3]);
                    jsonParam.put("contraseña", params[4]);
                    jsonParam.put("basedatos", params[5]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuestaConexion = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        // pone todo en string.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("existe");
                        for (int i = 0; i < resultJSON.length(); i++) {
                            respuesta = resultJSON.getJSONObject(i).getString("Existe");
                        }
                        aux1=11;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (Integer.parseInt(params[1]) == 11) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("correo", params[2]);
                    jsonParam.put("contraseña", params[3]);
                    jsonParam.put("basedatos", params[4]);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();
                    int respuestaConexion = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();
                    if (respuestaConexion == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        // pone todo en string.
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("existe");
                        for (int i = 0; i < resultJSON.length(); i++) {
                            respuesta = resultJSON.getJSONObject(i).getString("Existe");
                        }
                        aux1=12;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
            // Modes 1 to 7 never set respuesta, so for them this is "" and only the switch acts.
            return respuesta;
        }

        /**
         * Runs on the UI thread. The switch applies aux1, and then a separate check of the
         * returned string handles a successful save; both parts run for every task.
         */
        @Override
        protected void onPostExecute(String s) {


            switch (aux1) {
                // Case 1 shows the loaded row. A positive city id starts the restore chain with
                // mode 2, while 0 or less only loads the countries.
                case 1:
                    domicilio.setText(Domicilio);
                    codigo_Postal.setText(Codigo_Postal);
                    delegacion.setText(Delegacion);
                    telefono.setText(Telefono);
                    fax.setText(Fax);
                    if (Integer.parseInt(Ciudad) > 0) {
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(POST_BUSCARIDS, "2", Ciudad);
                        // The flags are set before mode 2's reply can lead to the country list, so
                        // the listeners see restore mode.
                        verificador2 = true;
                        verificador4=true;
                    } else {
                        ObtenerWebService hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(GET_PAISES, "4");
                        verificador2 = false;
                        verificador4=false;
                    }
                    break;
                // Case 2: the state and country ids are known, so the country list is loaded;
                // selecting them happens in the country listener.
                case 2:
                    ObtenerWebService hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_PAISES, "4");
                    break;
                // Attaching the states fires datosSpinner's listener, which jumps to
                // guardarPosicion.
                case 3:
                    datosSpinner.setAdapter(adaptador);
                    break;
                case 4:
                    spinnerPaises.setAdapter(adaptador2);
                    break;
                // Attaching the adapter and then selecting guardarPosicion3 shows the saved city;
                // the city spinner has no listener, so nothing else starts.
                case 5:
                    spinnerCiudad.setAdapter(adaptador3);
                    spinnerCiudad.setSelection(guardarPosicion3);
                    break;
                // Case 6: the chosen country's states are attached. Outside the restore, this
                // attach also fires the state listener, which requests the shown state's cities in
                // mode 7 as well.
                case 6:
                    datosSpinner.setAdapter(adaptador);
                    // An empty state list stops here, since get(0) would throw. Cities
                    // are then requested for the first state, which is the one the spinner shows
                    // after a new adapter.
                    if (listaIdsEstados.isEmpty()) break;
                    // Shows the first state id as a short toast before its cities are requested.
                    Toast.makeText(activity, "id: " + listaIdsEstados.get(0), Toast.LENGTH_SHORT).show();
                    String lleno = listaIdsEstados.get(0);
                    ObtenerWebService hiloconexion2 = new ObtenerWebService();
                    hiloconexion2.execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(0), "7");
                    break;
                // Cases 7 and 8 swap the static city lists for this task's lists on the UI thread
                // and attach adaptador3, which wraps listaCiudad.
                case 7:
                case 8:
                    listaCiudad.clear();
                    listaIdsCiudad.clear();
                    listaCiudad.addAll(nombresCiudad);
                    listaIdsCiudad.addAll(idsCiudad);
                    spinnerCiudad.setAdapter(adaptador3);
                    break;
                // Case 9: the company row was missing or unparsable, so the countries load with
                // both restore flags off and the country listener runs the plain cascade.
                case 9:
                    ObtenerWebService hiloconexion3 = new ObtenerWebService();
                    hiloconexion3.execute(GET_PAISES, "4");
                    verificador2 = false;
                    verificador4=false;
                    break;
                // s is the last Mensaje from mode 9; an empty Existente array leaves it "", which
                // also sets 99.
                case 10:
                    // si el correo no existe, al guardar se registra uno nuevo.
                    if (!"si".equals(s)) {
                        auxCorreo = 99;
                    }

                    break;
                // The email saves need no follow-up on screen.
                case 11:
                case 12:
                    break;
                // Mode 8 with Resultado 200 reaches this toast, and the check below then shows a
                // second toast and finishes the activity.
                case 200:
                    Toast.makeText(activity, "Guardado exitosamentee", Toast.LENGTH_SHORT).show();
                    break;
                // Reached when aux1 is 0 after a failed request, or when a save's Resultado
                // matches no case.
                default:
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                    break;
            }

            // Checked after every task. Mode 8 returns "1" only for Resultado 200, while modes 9
            // to 11 return server strings, so any of them equal to "1" also ends here.
            if ("1".equals(s)) {
                Toast.makeText(activity, "Guardado exitosamente", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

        }

        /**
         * Pass-through; no task here publishes progress.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
