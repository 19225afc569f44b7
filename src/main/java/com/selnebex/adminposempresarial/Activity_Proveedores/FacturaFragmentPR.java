/*
 * Loads and shows a supplier's billing data: RFC, fiscal registration number, residence, payment
 * method and payment account. onCreateView binds the widgets and starts two background requests,
 * one for the residence list and one for the payment-method list. When Proveedores_Completo.empre
 * is not "0", it also fills the fields from Proveedores_Completo.Arrayllenar. Each
 * ObtenerWebService task downloads and parses its JSON on a background thread. onPostExecute then
 * runs on the main thread, attaches the adapter and selects the stored value. The selection is
 * repeated there because the key lists are empty until the responses arrive.
 */
package com.selnebex.adminposempresarial.Activity_Proveedores;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacturaFragmentPR extends Fragment {

    /**
     * These widgets are bound in onCreateView and are null before it runs.
     */
    public EditText edtRFC;
    public EditText edtNRegFiscal;
    public Spinner spinnerResidencia;
    public Spinner spinnerFormaP;
    public EditText edtCuentaP;

    private Activity activity;
    /**
     * Parallel to formadepago, item for item: both have 22 entries in the same order. Spinner row
     * i shows formadepagoDES[i] and stands for code formadepago[i].
     */
    private final String[] formadepagoDES = {"Efectivo - 01", "Cheque nominativo - 02", "Transferencia electrónica de fondo - 03", "Tarjeta de crédito - 04", "Monedero electrónico -05", "Dinero electrónico - 06",
            "Vales de despensa - 08", "Dación en pago - 12", "Pago por subrogación - 13", "Pago por consignación - 14", "Condonación - 15", "Compensación - 17", "Novación - 23",
            "Confusión - 24", "Remisión de deuda - 25", "Prescripción o caducidad - 26", "A satisfacción del acreedor - 27", "Tarjeta de débito - 28", "Tarjeta de servicios - 29",
            "Aplicación de anticipos - 30", "Intermediario pago - 31", "Por definir - 99"};
    /**
     * Gets the "Clave" values of the payment-method response on the background thread. The spinner
     * itself is built from formadepagoDES, not from this list.
     */
    private final ArrayList<String> formap_array = new ArrayList<>();
    public String[] formadepago = {"01", "02", "03", "04", "05", "06", "08", "12", "13", "14", "15", "17", "23", "24", "25", "26", "27", "28", "29", "30", "31", "99"};

    /**
     * Residence keys, appended in onPostExecute. Key i lines up with spinner row i because the
     * adapter's descriptions are read from the same JSON entries in the same order.
     */
    public ArrayList<String> residencia_array = new ArrayList<>();

    private Intent intent;

    public FacturaFragmentPR() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_factura_pr, container, false);

        edtRFC = view.findViewById(R.id.edtRFC);
        edtNRegFiscal = view.findViewById(R.id.edtNumRegFiscal);
        spinnerResidencia = view.findViewById(R.id.spinnerResidencia);
        spinnerFormaP = view.findViewById(R.id.spinnerFormaP);
        edtCuentaP = view.findViewById(R.id.edtCuentaP);
        // The second argument picks the branch in doInBackground: 4 for residence, 5 for payment
        // method. Results reach the spinners only after onCreateView has returned.
        new ObtenerWebService().execute("https://www.servicio-pos.example/wbsEmpresarial/select_residencia.php", "4");
        new ObtenerWebService().execute("https://www.servicio-pos.example/wbsEmpresarial/select_formap.php", "5");

        // On the first creation residencia_array is still empty here, so only the text fields and
        // the payment-method index take effect now. The residence is selected later in
        // onPostExecute.
        if(!Proveedores_Completo.empre.equals("0")){
            llenardatoscuenta();
        }

        return view;
    }


    /**
     * Needs Arrayllenar to hold at least 34 entries: 20 RFC, 21 fiscal number, 22 residence key,
     * 23 payment code, 33 account. Unlike onPostExecute, it does not check for an empty list
     * first.
     */
    public void llenardatoscuenta() {
        edtRFC.setText(Proveedores_Completo.Arrayllenar.get(20));
        edtNRegFiscal.setText(Proveedores_Completo.Arrayllenar.get(21));
        String resi = Proveedores_Completo.Arrayllenar.get(22).trim();
        for (int i = 0; i < residencia_array.size(); i++) {
            if (resi.equals(residencia_array.get(i).trim())) {//la función trim elimina los espacios en blanco al inicio y al final, si queda algún espacio en blanco no funciona
                spinnerResidencia.setSelection(i);
                // Pushing i past the size ends the loop at the first match.
                i = residencia_array.size() + 1;
            }
        }

        String formap = Proveedores_Completo.Arrayllenar.get(23).trim();
        // Example: a stored "03" matches formadepago[2], so row 2, "Transferencia electrónica de
        // fondo - 03", is selected. A code not in the table leaves the spinner unchanged.
        for (int i = 0; i < formadepago.length; i++) {
            if (formap.equals(formadepago[i].trim())) {//la función trim elimina los espacios en blanco al inicio y al final, si queda algún espacio en blanco no funciona
                spinnerFormaP.setSelection(i);
                i = formadepago.length + 1;
            }
        }

        edtCuentaP.setText(Proveedores_Completo.Arrayllenar.get(33));
    }

    public Intent getIntent() { return intent; }

    public void setIntent(Intent intent) { this.intent = intent; }

    /**
     * Each instance handles one request. aux records which result is ready (4 or 5). It stays 0 on
     * failure, a non-200 status or an unknown type, and then onPostExecute does nothing.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;
        ArrayList<String> general;
        ArrayAdapter<String> residencia_adap;
        ArrayAdapter<String> formap_adap;
        ArrayList<String> claves;

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            // A non-numeric second argument throws NumberFormatException, which is not caught
            // here.
            int tipo = Integer.parseInt(strings[1]);
            URL url = null; // Url de donde queremos obtener información
            URLConnection conn;
            HttpURLConnection urlConnection = null;
            int status;
            BufferedInputStream inStream;
            StringBuilder strBuff;
            BufferedReader bufferedReader = null;
            String line;

            if (tipo == 4) { //SELECCIONAR Residencia
                try {
                    url = new URL(cadena);
                    // The connection is wrapped for Firebase Performance network monitoring, then
                    // cast back so the HTTP status can be read.
                    conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    urlConnection = (HttpURLConnection) conn;
                    status = urlConnection.getResponseCode();
                    strBuff = new StringBuilder();
                    if (status == HttpURLConnection.HTTP_OK) {
                        inStream = new BufferedInputStream(urlConnection.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                        while ((line = bufferedReader.readLine()) != null) {
                            strBuff.append(line);
                        }
                        // Lines are joined without separators before parsing. The JSON must have a
                        // "Residencia" array of objects with "Clave" and "Descripcion".
                        JSONObject jsonResponse = new JSONObject(strBuff.toString());
                        JSONArray jsonArray = jsonResponse.getJSONArray("Residencia");
                        general = new ArrayList<>();
                        claves = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            claves.add(jsonArray.getJSONObject(i).getString("Clave"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        // The adapter is built off the main thread but attached only in
                        // onPostExecute.
                        residencia_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 4;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure. cerrar skips nulls, which covers a failure
                    // before the connection or reader exists.
                    cerrar(bufferedReader, urlConnection);
                }
            } else if (tipo == 5) { //SELECCIONAR Forma de pago
                try {
                    url = new URL(cadena);
                    conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    urlConnection = (HttpURLConnection) conn;
                    status = urlConnection.getResponseCode();
                    strBuff = new StringBuilder();
                    if (status == HttpURLConnection.HTTP_OK) {
                        inStream = new BufferedInputStream(urlConnection.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                        while ((line = bufferedReader.readLine()) != null) {
                            strBuff.append(line);
                        }
                        JSONObject jsonResponse = new JSONObject(strBuff.toString());
                        JSONArray jsonArray = jsonResponse.getJSONArray("FormaP");
                        general = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // formap_adap and aux are set inside the loop, so an empty "FormaP"
                            // array leaves aux at 0 and no adapter is attached. The adapter always
                            // shows the fixed formadepagoDES list, not the downloaded
                            // descriptions.
                            formap_array.add(jsonArray.getJSONObject(i).getString("Clave"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            formap_adap = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, formadepagoDES);
                            aux = 5;
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    cerrar(bufferedReader, urlConnection);
                }
            } else {
                // Any type other than 4 or 5 returns null without touching the network.
                return null;
            }
            return "";

        }

        /**
         * Closes the reader before disconnecting. A close failure is only printed, so the
         * connection is still released.
         */
        private void cerrar(BufferedReader reader, HttpURLConnection connection) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            switch (aux) {
                case 4:
                    spinnerResidencia.setAdapter(residencia_adap);
                    // Keys are appended, not replaced, and only after the adapter is set, so
                    // residencia_array positions match the rows now shown.
                    residencia_array.addAll(claves);
                    // Skipped when there is no stored supplier data. Otherwise index 22 must
                    // exist.
                    if (!Proveedores_Completo.Arrayllenar.isEmpty()) {
                        String resi = Proveedores_Completo.Arrayllenar.get(22).trim();
                        for (int i = 0; i < residencia_array.size(); i++) {
                            if (resi.equals(residencia_array.get(i).trim())) {//la función trim elimina los espacios en blanco al inicio y al final, si queda algún espacio en blanco no funciona
                                spinnerResidencia.setSelection(i);
                                i = residencia_array.size() + 1;
                            }
                        }
                    }
                    break;
                case 5:
                    spinnerFormaP.setAdapter(formap_adap);
                    if (!Proveedores_Completo.Arrayllenar.isEmpty()) {
                        String formap = Proveedores_Completo.Arrayllenar.get(23).trim();
                        for (int i = 0; i < formadepago.length; i++) {
                            if (formap.equals(formadepago[i].trim())) {//la función trim elimina los espacios en blanco al inicio y al final, si queda algún espacio en blanco no funciona
                                spinnerFormaP.setSelection(i);
                                i = formadepago.length + 1;
                            }
                        }
                    }
                    break;
                default:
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

}
