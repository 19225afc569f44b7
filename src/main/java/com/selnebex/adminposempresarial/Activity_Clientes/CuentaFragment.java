/*
 * Shows and fills a client's tax and billing fields: RFC, tax regime, tax residence, payment
 * method, credit terms, balances, wallet flag and notes. onCreateView binds the views and fills
 * the regime spinner from a local list. It then starts two ObtenerWebService tasks that download
 * the residence and payment-method catalogs. When Clientes_Completo.empre is not "0",
 * llenardatoscuenta copies values from the shared Clientes_Completo.Arrayllenar list into the
 * views by fixed index. Because the catalogs arrive asynchronously, the residence and payment
 * spinners are selected twice: once in llenardatoscuenta and again in onPostExecute after each
 * adapter is attached.
 */
package com.selnebex.adminposempresarial.Activity_Clientes;

import android.app.Activity;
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
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuentaFragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CuentaFragment() { }

    private Activity activity;
    /**
     * Tax-regime codes in the same order as RegimenFiscalDES (23 entries each), so index i of one
     * matches index i of the other; this is how a stored code becomes a spinner position.
     */
    public String [] RegimenFiscal={  "601","603","605","606","607","608","609","610","611","612","614","615","616","620","621","622","623","624","625","626","628","629","630" };
    public String [] RegimenFiscalDES={ "General de Ley Personas Morales - 601","Personas Morales con Fines no Lucrativos - 603","Sueldos y Salarios e Ingresos Asimilados a Salarios - 605","Arrendamiento - 606","Régimen de Enajenación o Adquisición de Bienes - 607","Demás ingresos - 608",
            "Consolidación - 609","Residentes en el Extranjero sin Establecimiento Permanente en México- 610","Ingresos por Dividendos (socios y accionistas) - 611","Personas Físicas con Actividades Empresariales y Profesionales - 612","Ingresos por intereses - 614",
            "Régimen de los ingresos por obtención de premios- 615","Sin obligaciones fiscales - 616","Sociedades Cooperativas de Producción que optan por diferir sus ingresos- 620","Incorporación Fiscal - 621","Actividades Agrícolas, Ganaderas, Silvícolas y Pesqueras - 622",
            "Opcional para Grupos de Sociedades - 623","Coordinados - 624","Régimen de las Actividades Empresariales con ingresos a través de Plataformas Tecnológicas - 625","Régimen Simplificado de Confianza - 626",
            "Hidrocarburos - 628","De los Regímenes Fiscales Preferentes y de las Empresas Multinacionales - 629","Enajenación de acciones en bolsa de valores - 630" };

    /**
     * Payment-method codes aligned index by index with formadepagoDES (22 entries each), which is
     * the list spinnerFormaP actually shows.
     */
    public String [] formadepago={"01","02","03","04","05","06","08","12","13","14","15","17","23","24","25","26","27","28","29","30","31","99"};
    public String [] formadepagoDES={"Efectivo - 01","Cheque nominativo - 02","Transferencia electrónica de fondo - 03","Tarjeta de crédito - 04","Monedero electrónico -05","Dinero electrónico - 06","Vales de despensa - 08",
        "Dación en pago - 12","Pago por subrogación - 13","Pago por consignación - 14","Condonación - 15","Compensación - 17","Novación - 23","Confusión - 24","Remisión de deuda - 25","Prescripción o caducidad - 26","A satisfacción del acreedor - 27",
        "Tarjeta de débito - 28","Tarjeta de servicios - 29","Aplicación de anticipos - 30","Intermediario pago - 31","Por definir - 99"};

    public EditText edtRFC,edtNombre,edtCorreo,edtCuentaP,edtDias,edtImporte,edtSaldo,edtSaldoM,edtObservaciones,edtInstrucciones,edtCodigoP;
    public Spinner spinnerRegimenFiscal,spinnerResidencia,spinnerFormaP;
    public CheckBox checkBoxMonedero;

    /**
     * Residence keys from the downloaded catalog, appended in the order of the spinner rows. It is
     * filled on a background thread and read on the UI thread, hence the synchronized blocks.
     */
    public ArrayList<String> residencia_array=new ArrayList<>();
    /**
     * Filled by the payment-method download; the selection code in this class matches against
     * formadepago, not this list.
     */
    public ArrayList<String> formap_array=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView= inflater.inflate(R.layout.fragment_cuenta, container, false);

        edtRFC= rootView.findViewById(R.id.edtRFC); spinnerRegimenFiscal= rootView.findViewById(R.id.spinnerRegimenFiscal); spinnerResidencia= rootView.findViewById(R.id.spinnerResidencia); spinnerFormaP= rootView.findViewById(R.id.spinnerFormaP);
        edtCuentaP= rootView.findViewById(R.id.edtCuentaP); edtDias= rootView.findViewById(R.id.edtDias); edtImporte= rootView.findViewById(R.id.edtImporte); edtSaldo= rootView.findViewById(R.id.edtSaldo); edtSaldoM= rootView.findViewById(R.id.edtSaldoM);
        checkBoxMonedero= rootView.findViewById(R.id.checkBoxMonedero); edtObservaciones= rootView.findViewById(R.id.edtObservaciones); edtInstrucciones= rootView.findViewById(R.id.edtInstrucciones); edtCorreo= rootView.findViewById(R.id.edtCorreo); edtNombre= rootView.findViewById(R.id.edtNombre); edtCodigoP=rootView.findViewById(R.id.edtCodigoP);

        // The regime spinner is filled at once from the local descriptions and starts on the first
        // entry, code "601".
        ArrayAdapter<String> regimen_adap = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad,RegimenFiscalDES );
        spinnerRegimenFiscal.setAdapter(regimen_adap);
        spinnerRegimenFiscal.setSelection(0);

        // The second argument picks which catalog doInBackground parses: "4" for residence, "5"
        // for payment method.
        new ObtenerWebService().execute("https://www.pos-service.example/wbsEmpresarial/select_residencia.php", "4");
        new ObtenerWebService().execute("https://www.pos-service.example/wbsEmpresarial/select_formap.php", "5");

        // An empre of "0" leaves the fields blank; any other value loads the client already held
        // in Arrayllenar.
        if (Clientes_Completo.empre.equals("0")){

        }else{
            llenardatoscuenta();
        }

        return rootView;
    }


    /**
     * Reads Arrayllenar by position: 2 name, 8 email, 13 postal code, 20 to 31 the account fields.
     * The list must hold at least 32 entries, otherwise get throws IndexOutOfBoundsException.
     */
    public void llenardatoscuenta(){

        edtRFC.setText(Clientes_Completo.Arrayllenar.get(20)); // rfc

        // Linear search for the stored regime code. For example, "612" matches at index 9, so the
        // spinner shows the description ending in "- 612". A code not in the list keeps the
        // default first row.
        for(int i=0;i<RegimenFiscal.length;i++){ // regimen fiscal
            if (RegimenFiscal[i].equals(Clientes_Completo.Arrayllenar.get(21))){
                spinnerRegimenFiscal.setSelection(i);
                // Setting i to the length ends the loop at the first match.
                i=RegimenFiscal.length;
            }
        }

        // residencia fiscal
        String resi=Clientes_Completo.Arrayllenar.get(22).trim();
        // The lock keeps this read from overlapping the background task's adds. If the download
        // has not finished, the list may be short or empty and no row is selected here;
        // onPostExecute case 4 repeats the search.
        synchronized (residencia_array) {
        int tamaño1=residencia_array.size();
        for(int i=0;i<tamaño1;i++){
            if (resi.equals(residencia_array.get(i).trim())){
                spinnerResidencia.setSelection(i);
                i=tamaño1+1;
            }
        }
        }

        // forma de pago
        String form=Clientes_Completo.Arrayllenar.get(23).trim();

        // Matched against the local formadepago codes; for example, "03" gives index 2.
        // spinnerFormaP gets its adapter only in onPostExecute, which repeats this search.
        int tamaño=formadepago.length;
        for(int i=0;i<tamaño;i++){
            if ((form.equals(formadepago[i].trim()))){
                spinnerFormaP.setSelection(i);
                i=tamaño+1;
            }
        }

        edtCuentaP.setText(Clientes_Completo.Arrayllenar.get(24)); //cuentas de pago
        edtDias.setText(Clientes_Completo.Arrayllenar.get(25));
        edtImporte.setText(Clientes_Completo.Arrayllenar.get(26));
        edtSaldo.setText(Clientes_Completo.Arrayllenar.get(27));

        String monedero = Clientes_Completo.Arrayllenar.get(28);

        edtNombre.setText(Clientes_Completo.Arrayllenar.get(2));
        edtCorreo.setText(Clientes_Completo.Arrayllenar.get(8));
        edtCodigoP.setText(Clientes_Completo.Arrayllenar.get(13));

        // Only the exact value "1" checks the wallet box; any other value, including an empty
        // string, unchecks it.
        if (monedero.equals("1")){
            checkBoxMonedero.setChecked(true);
        }else{
            checkBoxMonedero.setChecked(false);
        }
        edtSaldoM.setText(Clientes_Completo.Arrayllenar.get(29));
        edtObservaciones.setText(Clientes_Completo.Arrayllenar.get(30));
        edtInstrucciones.setText(Clientes_Completo.Arrayllenar.get(31));
    }

    /**
     * Downloads one catalog on a background thread and attaches it to its spinner on the UI
     * thread. params[0] is the URL and params[1] a numeric code. Results travel from
     * doInBackground to onPostExecute through the instance fields, not through the returned
     * String.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        ArrayList<String> general;
        /**
         * Records which catalog loaded. It stays 0 when the request fails, the status is not 200
         * or the JSON is malformed, and then onPostExecute attaches nothing.
         */
        int aux;
        ArrayAdapter<String> residencia_adap,formap_adap;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;
            // params[1] must be an integer string; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            if (Integer.parseInt(params[1])==4) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    // Firebase Performance wraps the connection so the request is measured; the
                    // cast expects an http or https URL.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int statusCode = urlConnection.getResponseCode();
                    String line;
                    StringBuilder result = new StringBuilder();
                    // Only a 200 response is read. Lines are joined without separators, which is
                    // harmless for JSON since its strings cannot hold raw line breaks.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                        while ((line = bufferReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferReader.close();
                        JSONObject jsonobject = new JSONObject(result.toString());
                        // Expects an object holding a "Residencia" array whose elements carry
                        // "Clave" and "Descripcion" strings. A missing key throws JSONException
                        // and leaves aux at 0.
                        JSONArray jsonarray = jsonobject.getJSONArray("Residencia");

                        general = new ArrayList<>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Key and description are appended in the same iteration, so the i-th
                            // key matches the i-th adapter row when residencia_array started
                            // empty.
                            synchronized (residencia_array) {
                                residencia_array.add(jsonarray.getJSONObject(i).getString("Clave"));
                            }
                            general.add(jsonarray.getJSONObject(i).getString("Descripcion"));
                        }
                        residencia_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        aux = 4;
                    }
                } catch (JSONException | IOException e) {
                    // Failures are only logged; finally still disconnects.
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

            }else{
                // Code 5 repeats the same request steps but reads the "FormaP" array.
                if (Integer.parseInt(params[1])==5) {
                    HttpURLConnection urlConnection = null;
                    try {
                        url = new URL(cadena);
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        int statusCode = urlConnection.getResponseCode();
                        String line;
                        StringBuilder result = new StringBuilder();
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
                            while ((line = bufferReader.readLine()) != null) {
                                result.append(line);
                            }
                            bufferReader.close();
                            JSONObject jsonobject = new JSONObject(result.toString());
                            JSONArray jsonarray = jsonobject.getJSONArray("FormaP");

                            general = new ArrayList<>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                formap_array.add(jsonarray.getJSONObject(i).getString("Clave"));
                                general.add(jsonarray.getJSONObject(i).getString("Descripcion"));
                            }
                            // Built from the local formadepagoDES, so spinner rows line up with
                            // formadepago, the array the selection code searches.
                            formap_adap = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, formadepagoDES);
                            aux = 5;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                }else{ return null;}
            }
            // Any handled code returns an empty string; an unknown code returns null earlier.
            // onPostExecute ignores this value and relies on aux.
            return "";
        }

        @Override
        protected void onPreExecute() { super.onPreExecute();}

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after doInBackground; the switch on aux attaches only the
            // adapter that was built.
            switch (aux){
                case 4: //residencia
                    spinnerResidencia.setAdapter(residencia_adap);
                    // The search is repeated because llenardatoscuenta may have run before this
                    // catalog arrived. The emptiness check keeps get(22) from running when no
                    // client was loaded.
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){

                        String resi=Clientes_Completo.Arrayllenar.get(22).trim();
                        int tamaño=residencia_array.size();
                        for(int i=0;i<tamaño;i++){
                            if (resi.equals(residencia_array.get(i).trim())){
                                spinnerResidencia.setSelection(i);
                                i=tamaño+1;
                            }
                        }

                    }
                    break;

                case 5: //formapago
                    // With the adapter attached, the stored code is matched again against
                    // formadepago; for example, "99" selects the last row, index 21.
                    spinnerFormaP.setAdapter(formap_adap);
                    if (!Clientes_Completo.Arrayllenar.isEmpty()){

                        String form=Clientes_Completo.Arrayllenar.get(23).trim();

                        int tamaño=formadepago.length;
                        for(int i=0;i<tamaño;i++){
                            if ((form.equals(formadepago[i].trim()))){
                                spinnerFormaP.setSelection(i);
                                i=tamaño+1;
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
}
