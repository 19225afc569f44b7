/*
 * Shows and edits a supplier's general data: folio, alias, name, company type, active flag,
 * representative, phone and email. onCreateView binds the widgets and starts one background
 * request for the company-type list. It then seeds tipo_empresa_array with two fixed names and,
 * when Proveedores_Completo.empre is not "0", fills the fields from
 * Proveedores_Completo.Arrayllenar. ObtenerWebService downloads the list off the main thread. Its
 * onPostExecute swaps tipo_empresa_array for the downloaded IDs, attaches the adapter and selects
 * the stored type again.
 */
package com.selnebex.adminposempresarial.Activity_Proveedores;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFragmentPR extends Fragment {

    private final String[] tipo_empresa = {"Persona fisica", "Persona moral"};
    private final String get_tipo_empresa = "https://www.servicio-pos.example/wbs/select_tipo_empresa.php";
    /**
     * Holds the fixed names until onPostExecute replaces the reference with the downloaded ID
     * list. Which one is in place decides what Arrayllenar[3] is compared against.
     */
    public ArrayList<String> tipo_empresa_array = new ArrayList<>();
    public EditText edtFolio;
    public EditText edtAlias;
    public EditText edtNombre;
    public CheckBox checkBoxActivo;
    public Spinner spinnerTipoEmpresa;
    public EditText edtRepresentante;
    public EditText edtTelefono;
    public EditText edtCorreo;

    private Activity activity;

    public GeneralFragmentPR() {
        // Required empty public constructor

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_general_pr, container, false);


        edtFolio = view.findViewById(R.id.edtFolio);
        edtAlias = view.findViewById(R.id.edtAlias);
        edtNombre = view.findViewById(R.id.edtNombre);
        checkBoxActivo = view.findViewById(R.id.checkBoxActivo);
        spinnerTipoEmpresa = view.findViewById(R.id.spinnerTipoEmpresa);
        edtRepresentante = view.findViewById(R.id.edtRepresentante);
        edtTelefono = view.findViewById(R.id.edtTelefono);
        edtCorreo = view.findViewById(R.id.edtCorreo);

        // The task's onPostExecute cannot run until onCreateView returns on the main thread, so
        // the addAll below always happens before the list is replaced.
        new GeneralFragmentPR.ObtenerWebService().execute(get_tipo_empresa, "2");

        tipo_empresa_array.addAll(Arrays.asList(tipo_empresa));

        // At this point Arrayllenar[3] is matched against the two fixed names, for example
        // "Persona moral" selects row 1. After the download it is matched against IDs.
        if(!Proveedores_Completo.empre.equals("0")){
            llenardatos();
        }

        return view;
    }



    /**
     * Arrayllenar needs at least 9 entries: 0 folio, 1 alias, 2 name, 3 company type, 4 active
     * flag, 6 representative, 7 phone, 8 email.
     */
    public void llenardatos() {
        edtFolio.setText(Proveedores_Completo.Arrayllenar.get(0));
        edtAlias.setText(Proveedores_Completo.Arrayllenar.get(1));
        edtNombre.setText(Proveedores_Completo.Arrayllenar.get(2));
        String tipo_empr = Proveedores_Completo.Arrayllenar.get(3).trim();
        for (int i = 0; i < tipo_empresa_array.size(); i++) {
            if (tipo_empr.equals(tipo_empresa_array.get(i).trim())) {//la función trim elimina los espacios en blanco al inicio y al final, si queda algún espacio en blanco no funciona
                spinnerTipoEmpresa.setSelection(i);
                i = tipo_empresa_array.size() + 1;
            }
        }

        String activo = Proveedores_Completo.Arrayllenar.get(4);
        // Compared exactly, without trimming, so only "1" checks the box.
        checkBoxActivo.setChecked(activo.equals("1"));

        edtRepresentante.setText(Proveedores_Completo.Arrayllenar.get(6));
        edtTelefono.setText(Proveedores_Completo.Arrayllenar.get(7));
        edtCorreo.setText(Proveedores_Completo.Arrayllenar.get(8));
    }

    /**
     * aux is 2 once a company-type adapter is ready. It stays 0 otherwise, and then onPostExecute
     * leaves the spinner as it is.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;
        ArrayList<String> general;
        ArrayList<String> ids;
        ArrayAdapter<String> tipo_empresa_adap;
        ArrayAdapter<String> tipo_adap;

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            int tipo = Integer.parseInt(strings[1]);
            String line;

            try {
                line = realizarConsulta(cadena);
                // realizarConsulta returns "" when the status is not 200, so nothing is parsed and
                // aux stays 0.
                if (!line.isEmpty()) {
                    JSONObject jsonResponse = new JSONObject(line);
                    general = new ArrayList<>();

                    // Case 2 rebuilds the same ID list, description list and adapter that
                    // realizarConsulta already built, from the same text.
                    switch (tipo) {
                        case 2: // SELECCIONAR TIPO EMPRESA
                            JSONArray tipoEmpresaArray = jsonResponse.getJSONArray("Tipo_Empresa");
                            ids = new ArrayList<>();
                            for (int i = 0; i < tipoEmpresaArray.length(); i++) {
                                ids.add(tipoEmpresaArray.getJSONObject(i).getString("ID"));
                                general.add(tipoEmpresaArray.getJSONObject(i).getString("Descripcion"));
                            }
                            tipo_empresa_adap = new ArrayAdapter<String>(activity, R.layout.spinner_item_datos, general);
                            aux = 2;
                            break;
                        default:
                            Log.w("Consulta", "Tipo de consulta no reconocido: " + tipo);
                            break;
                    }
                }
            } catch (IOException | JSONException e) {
                // Invalid JSON or a missing "Tipo_Empresa" array ends up here, because
                // realizarConsulta ignored the same error.
                e.printStackTrace();
            }
            // Returns "" in every case. Success or failure is signalled only through aux.
            return "";
        }// fin de doInBackground

        /**
         * Performs the GET and returns the body as one string without line breaks. On status 200
         * it also fills the task's ID list, the adapter and aux from "Tipo_Empresa". A
         * JSONException there is ignored, and the caller parses the same text again.
         */
        private String realizarConsulta(String cadena) throws IOException {
            URL url = new URL(cadena);
            URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
            HttpURLConnection urlConnection = (HttpURLConnection) conn;
            BufferedReader bufferedReader = null;
            try {
                int status = urlConnection.getResponseCode();
                StringBuilder strBuff = new StringBuilder();
                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream inStream = new BufferedInputStream(urlConnection.getInputStream());
                    bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        strBuff.append(line);
                    }
                    try {
                        JSONObject jsonResponse = new JSONObject(strBuff.toString());
                        JSONArray jsonArray = jsonResponse.getJSONArray("Tipo_Empresa");
                        general = new ArrayList<>();
                        ids = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        tipo_empresa_adap = new ArrayAdapter<String>(activity, R.layout.spinner_item_datos, general);
                        aux = 2;
                    } catch (JSONException e) {
                    }
                }
                return strBuff.toString();
            } finally {
                if (bufferedReader != null) {
                    // The reader and connection are released even when reading throws. The
                    // IOException then still reaches doInBackground's catch.
                    bufferedReader.close();
                }
                urlConnection.disconnect();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            switch (aux) {
                case 2:
                    // The downloaded IDs replace the fixed names. ID i lines up with spinner row i
                    // because the adapter's descriptions come from the same JSON entries in order.
                    tipo_empresa_array = ids;
                    spinnerTipoEmpresa.setAdapter(tipo_empresa_adap);
                    // Skipped when no supplier data is loaded. Otherwise index 3 must exist.
                    if (!Proveedores_Completo.Arrayllenar.isEmpty()) {
                        String tipo_empr = Proveedores_Completo.Arrayllenar.get(3).trim();
                        for (int i = 0; i < tipo_empresa_array.size(); i++) {
                            if (tipo_empr.equals(tipo_empresa_array.get(i).trim())) {//la función trim elimina los espacios en blanco al inicio y al final, si queda algún espacio en blanco no funciona
                                spinnerTipoEmpresa.setSelection(i);
                                i = tipo_empresa_array.size() + 1;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }


}
