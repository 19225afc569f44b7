/*
 * Shows and edits the fiscal and payment fields of a supplier form, and saves the whole supplier,
 * including the values held in the general and direccion fragments, to a web endpoint. On creation
 * it starts two background requests that fill the residencia and forma de pago spinners from
 * server catalogs. When the host intent carries an "ID" extra, it prefills the text fields from
 * agregar_provedor.llenarArray and selects the stored catalog entries once each list arrives.
 * Guardar reads every field, maps spinner positions to claves through parallel static lists, and
 * sends one JSON POST. The inner ObtenerWebService task chooses its branch from a numeric code in
 * its second parameter and reports back through its aux field, which onPostExecute switches on.
 */
package com.selnebex.adminposempresarial.Fragment_Agregar_Provedor;

import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import com.selnebex.adminposempresarial.Admin_Proveedores;
import com.selnebex.adminposempresarial.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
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

public class factura extends Fragment
{
    /**
     * Base address of the web service; the three endpoints below are this base with a script path
     * appended.
     */
    String IP = "https://www.empresa.example/wbsEmpresarial";
    String get_residencia = IP+"/select_residencia.php";
    String get_formap= IP+"/select_formap.php";
    String crea_actualizar = IP+"/crea_actualiza_proveedor.php";
    /**
     * Holds only the latest save task. The catalog tasks are started inline and never stored.
     */
    ObtenerWebService hiloconexion;
    /**
     * Created by barra() and dismissed in onPostExecute. It stays null until the first save
     * starts.
     */
    ProgressDialog progress;

    /**
     * These are static, so each onCreateView overwrites them with the newest inflated views. The
     * task callbacks and seleccionar reach the spinners only through these fields.
     */
    public static EditText edtRFC;
    public static EditText edtNumRegFis;
    public static EditText edtCuentaP;

    public static Spinner spinnerResidencia, spinnerFormaP;

    Button btnCancelar, btnGuardar;

    /**
     * These lists are static and each catalog request clears and refills its own, so their
     * contents outlive any single fragment instance.
     */
    public static ArrayList<String> residencia_array = new ArrayList<>();
    public static ArrayList<String> formap_array = new ArrayList<>();

    /**
     * Binds the views, starts both catalog downloads, prefills an existing supplier and wires the
     * two buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_factura, container, false);

        edtRFC = vista.findViewById(R.id.edtRFC);
        edtNumRegFis = vista.findViewById(R.id.edtNumRegFis);
        spinnerResidencia = vista.findViewById(R.id.spinnerResidencia);
        spinnerFormaP = vista.findViewById(R.id.spinnerFormaP);
        edtCuentaP = vista.findViewById(R.id.edtCuentaP);
        btnGuardar = vista.findViewById(R.id.btnGuardar);
        btnCancelar = vista.findViewById(R.id.btnCancelar);

        // Both requests finish in the background after onCreateView returns. onPostExecute selects
        // the stored residencia and forma de pago once each list has come.
        new ObtenerWebService().execute(get_residencia,"4");
        new ObtenerWebService().execute(get_formap,"5");

        // Only the presence of the "ID" extra is tested; its value is not read here. Indices 20,
        // 21 and 24 of llenarArray feed RFC, tax registration number and payment account; 22 and
        // 23 are matched later by seleccionar.
        if (getActivity().getIntent().hasExtra("ID"))
        {
            edtRFC.setText(agregar_provedor.llenarArray.get(20));
            edtNumRegFis.setText(agregar_provedor.llenarArray.get(21));

            edtCuentaP.setText(agregar_provedor.llenarArray.get(24));
        }

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the host activity without sending anything, so unsaved input is dropped.
                getActivity().finish();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values come from this fragment and from static fields of general and direccion.
                // Those fields must hold views by the time Guardar is pressed.
                String folio, tipo, rfc, alias, activo, representante, telefono, tipo_empresa, correo,
                        calle, numExt, colonia, c_postal, localidad, ciudad, estado, pais, creo, nombre,
                        entreCalles, referencia, numIn, cuentaP, residenciaF, numRegFiscal, formaP;

                folio = general.edtFolio.getText().toString().trim();

                // The position is kept rather than the shown text, because the value sent is
                // looked up by index in general.tipo_array after the check below.
                int aux_tipo = general.spinnerTipo.getSelectedItemPosition();

                rfc = edtRFC.getText().toString().trim();

                alias = general.edtAlias.getText().toString().trim();

                boolean estado_active = general.checkBoxActivo.isChecked();
                if (estado_active) { activo = "1"; }
                else { activo = "0"; }

                representante = general.edtRepresentante.getText().toString().trim();
                telefono = general.edtTelefono.getText().toString().trim();

                int aux_t_empresa = general.spinnerTipoEmpresa.getSelectedItemPosition();

                correo = general.edtCorreo.getText().toString().trim();
                calle = direccion.edtCalle.getText().toString().trim();
                numExt = direccion.edtNumE.getText().toString().trim();
                colonia = direccion.edtColonia.getText().toString().trim();
                c_postal = direccion.edtCodigoP.getText().toString().trim();
                localidad = direccion.edtLocalidad.getText().toString();

                // The concatenation with "" turns whatever element listaCiudad holds into a
                // String. A null element would become the text "null".
                String aux = ""+direccion.listaCiudad.get(direccion.spinnerMunicipio.getSelectedItemPosition());
                ciudad = aux.trim();

                int aux_estado = direccion.spinnerEstado.getSelectedItemPosition();
                estado = direccion.listaEstados.get(aux_estado);

                // The country is always index 0 of listaIdsPaises, whatever is selected elsewhere,
                // so that list must not be empty at click time.
                aux = ""+direccion.listaIdsPaises.get(0);
                pais = aux.trim();

                creo = agregar_provedor.usuario;

                nombre = general.edtNombre.getText().toString().trim();
                entreCalles = direccion.edtEntreCalles.getText().toString().trim();
                referencia = direccion.edtReferencia.getText().toString().trim();
                numIn = direccion.edtNumI.getText().toString().trim();
                cuentaP = edtCuentaP.getText().toString().trim();

                // getSelectedItemPosition returns -1 when a spinner has no adapter or no entries.
                // The check below runs before any get(), which would throw on -1.
                int aux_residencia = spinnerResidencia.getSelectedItemPosition();
                int aux_formaP = spinnerFormaP.getSelectedItemPosition();
                // A catalog whose request failed has no entries, so nothing is selected in it.
                if (aux_tipo < 0 || aux_t_empresa < 0 || aux_residencia < 0 || aux_formaP < 0)
                {
                    Toast.makeText(getContext(),"No se pudieron cargar los catálogos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each spinner shows descriptions while the list at the same index holds the clave
                // that is sent. For example, position 2 in spinnerResidencia sends
                // residencia_array.get(2).
                tipo = general.tipo_array.get(aux_tipo);
                tipo_empresa = general.tipo_empresa_array.get(aux_t_empresa);
                residenciaF = residencia_array.get(aux_residencia);

                numRegFiscal = edtNumRegFis.getText().toString().trim();

                formaP = formap_array.get(aux_formaP);

                // Only nombre and alias are required. Every other field may go out as an empty
                // string.
                if (!nombre.isEmpty() && !alias.isEmpty())
                {

                    // Both branches start the same request with the same arguments, so the "ID"
                    // extra does not change what is sent.
                    if (!getActivity().getIntent().hasExtra("ID"))
                    {
                        barra();
                        hiloconexion = new ObtenerWebService();
                        // The argument order fixes the params indices read in doInBackground: 0 is
                        // the URL, 1 the code "6", 2 to 27 the fields from folio to formaP, and 28
                        // the database name. Changing one side requires changing the other.
                        hiloconexion.execute(crea_actualizar,"6",folio, tipo, rfc, alias, activo, representante,
                                telefono, tipo_empresa, correo, calle, numExt, colonia, c_postal, localidad,
                                ciudad, estado, pais, creo, nombre, entreCalles, referencia, numIn, cuentaP,
                                residenciaF, numRegFiscal, formaP, Admin_Proveedores.basedatos);
                    }
                    else
                    {
                        barra();
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(crea_actualizar,"6",folio, tipo, rfc, alias, activo, representante,
                                telefono, tipo_empresa, correo, calle, numExt, colonia, c_postal, localidad,
                                ciudad, estado, pais, creo, nombre, entreCalles, referencia, numIn, cuentaP,
                                residenciaF, numRegFiscal, formaP, Admin_Proveedores.basedatos);
                    }

                }
                else
                {
                    Toast.makeText(getContext(),"Faltan campos por llenar Nombre y Alias", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vista;
    }

    /**
     * Blocks the screen while a save runs.
     */
    public void barra()
    {
        // Indeterminate and not cancelable. Pairs with progress.dismiss() in onPostExecute cases 6 and 7.
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }

    /**
     * Selects in the spinner the entry whose clave matches the one stored at that position of
     * agregar_provedor.llenarArray, when an existing supplier is shown. Both sides are trimmed.
     */
    private void seleccionar(Spinner spinner, ArrayList<String> claves, int posicion)
    {
        // onPostExecute can run after the fragment has left its activity, when getActivity()
        // returns null. New suppliers keep each spinner's default selection.
        if (getActivity() == null || !getActivity().getIntent().hasExtra("ID")) { return; }
        String val = agregar_provedor.llenarArray.get(posicion).trim();
        // For example, a stored value "A " with claves ["B","A"] selects position 1. With no
        // match, the spinner keeps its current selection.
        for (int i = 0; i < claves.size(); i++)
        {
            if (val.equals(claves.get(i).trim()))
            {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * params[0] is the URL and params[1] the code: 4 residencia catalog, 5 forma de pago catalog,
     * 6 save with 27 more values. Results travel to onPostExecute through this instance's fields,
     * not the return value, except for the save message.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String>
    {
        /**
         * Records which branch completed. For the catalog requests it stays 0 after any exception
         * or non-200 reply, so onPostExecute then does nothing; a failed save leaves it at 7.
         * Each request needs its own task instance.
         */
        int aux;

        /**
         * Display texts of the catalog just fetched, in the same order as the claves added to the
         * static list.
         */
        ArrayList<String> descripciones;

        /**
         * residencia_adap and formap_adap are built in doInBackground and attached to their
         * spinners in onPostExecute.
         */
        ArrayAdapter<String> residencia_adap;
        ArrayAdapter<String> formap_adap;
        ArrayAdapter<String> tipo_adap;
        ArrayAdapter<String> tipo_empresa_adap;
        ArrayAdapter<String> estado_adap;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            // params[1] must be a decimal integer. A non-numeric code throws NumberFormatException
            // outside every try block below.
            int idvar = Integer.parseInt(params[1]);

            URL url = null; // Url de donde queremos obtener información
            String devuelve = "";

            if (idvar==4)
            {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // A default HttpURLConnection request is a GET; only the User-Agent header is
                    // added.
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // getResponseCode sends the request. Any status other than 200 skips parsing,
                    // and aux stays 0.
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Check if the connection is successful
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null)
                        {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The value is discarded. This call only throws JSONException when
                        // "estado" is missing, which aborts the branch with aux at 0.
                        respuestaJSON.getString("estado");

                        JSONArray Residencia = respuestaJSON.getJSONArray("Residencia");
                        // The list is cleared only after the "Residencia" array is found, so a
                        // reply without it keeps the previous contents. A failure inside the loop
                        // leaves the list partly filled.
                        residencia_array.clear();

                        descripciones = new ArrayList<String>();

                        for (int i = 0; i < Residencia.length(); i++)
                        {
                            residencia_array.add(Residencia.getJSONObject(i).getString("Clave"));

                            descripciones.add(Residencia.getJSONObject(i).getString("Descripcion"));
                        }
                        residencia_adap = new ArrayAdapter<String>(getContext(),R.layout.spinner_item_datos, descripciones);

                        // Set last, so aux is 4 only when every step above succeeded.
                        aux = 4;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on every caught exception, releasing the connection
                    // either way.
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }

            else if (Integer.parseInt(params[1])==5)
            {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Check if the connection is successful
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null)
                        {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        respuestaJSON.getString("estado");

                        JSONArray FormaP = respuestaJSON.getJSONArray("FormaP");
                        // Cleared after the array is found, for the same reason as
                        // residencia_array above.
                        formap_array.clear();

                        descripciones = new ArrayList<String>();

                        for (int i = 0; i<FormaP.length(); i++)
                        {
                            formap_array.add(FormaP.getJSONObject(i).getString("Clave"));

                            descripciones.add(FormaP.getJSONObject(i).getString("Descripcion"));
                        }
                        formap_adap = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_datos, descripciones);

                        aux = 5;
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
            }

            else if (Integer.parseInt(params[1])==6)
            {
                HttpURLConnection urlConnection = null;
                // Set before the try, so an exception or a non-200 reply leaves 7 and
                // onPostExecute reports the failure. Only a full success overwrites it with 6.
                aux = 7;
                try
                {
                    // These indices follow the argument order of the execute call in the Guardar
                    // listener.
                    String folio = params[2];
                    String tipo = params[3];
                    String rfc = params[4];
                    String alias = params[5];
                    String activo = params[6];
                    String representante = params[7];
                    String telefono = params[8];
                    String tipo_empresa = params[9];
                    String correo = params[10];
                    String calle = params[11];
                    String numExt = params[12];
                    String colonia = params[13];
                    String c_postal = params[14];
                    String localidad = params[15];
                    String ciudad = params[16];
                    String estado = params[17];
                    String pais = params[18];
                    String creo = params[19];
                    String nombre = params[20];
                    String entreCalles = params[21];
                    String referencia = params[22];
                    String numIn = params[23];
                    String cuentaP = params[24];
                    String residenciaF = params[25];
                    String numRegFiscal = params[26];
                    String formaP = params[27];
                    String basedatos = params[28];


                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();


                    urlConnection.setDoInput(true);
                    // With doOutput enabled, writing to getOutputStream makes HttpURLConnection
                    // send a POST instead of a GET.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    // Key names are the field names the endpoint receives. Note that folio is sent
                    // under "Empresa".
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Empresa",folio);
                    jsonParam.put("Tipo",tipo);
                    jsonParam.put("RFC",rfc);
                    jsonParam.put("Alias",alias);
                    jsonParam.put("Activo",activo);
                    jsonParam.put("Representante",representante);
                    jsonParam.put("Telefono",telefono);
                    jsonParam.put("Tipo_Empresa",tipo_empresa);
                    jsonParam.put("Correo",correo);
                    //-----------Dirección------
                    jsonParam.put("Fis_Calle",calle);
                    jsonParam.put("Fis_NoExterior",numExt);
                    jsonParam.put("Fis_Colonia",colonia);
                    jsonParam.put("Fis_CodigoPostal",c_postal);
                    jsonParam.put("Fis_Localidad",localidad);
                    jsonParam.put("Fis_Municipio",ciudad);
                    jsonParam.put("Fis_Estado",estado);
                    jsonParam.put("Fis_Pais",pais);
                    //----------Información Fiscal---------
                    jsonParam.put("Creo",creo);
                    jsonParam.put("Nombre",nombre);
                    jsonParam.put("Entre_Calles",entreCalles);
                    jsonParam.put("Referencia",referencia);
                    jsonParam.put("Fis_NoInterior",numIn);

                    jsonParam.put("Cuenta_Pago",cuentaP);
                    jsonParam.put("ResidenciaFiscal",residenciaF);
                    jsonParam.put("NumRegIdTrib",numRegFiscal);
                    jsonParam.put("Forma_Pago",formaP);

                    //----------------Base de datos---
                    jsonParam.put("basedatos",basedatos);

                    OutputStream os = urlConnection.getOutputStream();
                    // The JSON text is written as UTF-8, so accented characters are sent as
                    // multibyte sequences.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK)
                    {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));


                        String line;
                        while ((line = reader.readLine()) != null)
                        {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The reply must contain a "cliente" array, or JSONException leaves aux at
                        // 7.
                        JSONArray clientes = respuestaJSON.getJSONArray("cliente");

                        // Each element overwrites devuelve, so only the last "Resultado" is kept.
                        // For example, elements "a" then "b" give "b". An empty array keeps "" and
                        // still counts as success.
                        for (int i = 0; i < clientes.length(); i++ )
                        {
                            devuelve = clientes.getJSONObject(i).getString("Resultado");
                        }

                        aux = 6;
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
            }

            else
            {
                // Unknown codes make no request. aux stays 0, so onPostExecute does nothing.
                return null;
            }

            // For codes 4 and 5 this is "" and unused. For code 6 it is the server's message, or
            // "" after a failure.
            return devuelve;
        }

        /**
         * onPreExecute, onProgressUpdate and onCancelled only delegate to AsyncTask. No progress
         * is published, and a cancelled task shows nothing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread. aux 0, left by failed catalog requests or unknown codes,
            // matches no case and changes nothing.
            switch (aux)
            {
                case 4:
                    spinnerResidencia.setAdapter(residencia_adap);
                    // Selection happens only after the adapter is set, because setSelection needs
                    // entries to index. Position 22 of llenarArray holds the residencia clave and
                    // 23 the forma de pago clave.
                    seleccionar(spinnerResidencia, residencia_array, 22);
                    break;
                case 5:
                    spinnerFormaP.setAdapter(formap_adap);
                    seleccionar(spinnerFormaP, formap_array, 23);
                    break;
                case 6:
                    // The dialog from barra() is dismissed here after a save that got HTTP 200
                    // and a parseable reply, and in case 7 after any other save outcome.
                    progress.dismiss();
                    // Shows the server's Resultado text, which may be empty, then closes the host
                    // activity.
                    Toast.makeText(getContext(),s,Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case 7:
                    progress.dismiss();
                    // The activity stays open after a failed save, so Guardar can be pressed
                    // again. Each press creates a fresh task, since an AsyncTask instance runs
                    // only once.
                    Toast.makeText(getContext(),"No se pudo guardar el proveedor", Toast.LENGTH_SHORT).show();
                    break;

            }
        }

        /**
         * Returning from cancellation leaves any open progress dialog untouched.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
