/*
 * Edits a company's data in two tabs, datos_empresas and direccion, held by a ViewPager. onCreate
 * reads the database name and user from the intent into static fields. Once the pager is laid out,
 * it starts two background requests through the inner task: a GET for the company record and a
 * JSON POST for the business name. The task writes the parsed values into static fields of
 * datos_empresas and of this class. On the UI thread it then calls datos_empresas' static fill
 * methods, which use those fields. All state passes through these statics, so the fill only sees
 * values after doInBackground has written them.
 */
package com.selnebex.adminposempresarial.Activity_DatosEmpresas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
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

public class cambiar_datos_empresas extends AppCompatActivity {

    private ViewPager viewp;
    private TabLayout tabla;
    /**
     * Static, so it points at the label of the latest created instance; onPostExecute writes the
     * folio through it.
     */
    public static TextView folio_empresas;
    /**
     * Starts as "0", and mode 3 overwrites it with the company ID; being static, it keeps the last
     * value across instances of this activity.
     */
    public static String Folio_Empresas = "0";
    private final String IP = "https://www.servidorpos.example/wbsEmpresarial";
    private final String GET_Empresa = "https://www.servidorpos.example/wbsEmpresarial/seleccionar_empresa_id.php";

    private final String nombreNegocio = "https://www.servidorpos.example/wbsEmpresarial/NombreNegocio.php";
    private obtenerWebServices hiloconexion;
    /**
     * Sent as the Empresa query parameter in mode 3 and as the JSON body field in mode 4; if the
     * extra is missing it is null, and the query then reads Empresa=null.
     */
    public static String bd;
    /**
     * Written on the background thread in mode 3 and read in onPostExecute, which runs after
     * doInBackground finishes.
     */
    private String Clave_Fiel,RegimenFiscal;
    public static String NombreUsuario;
    private Button btnhome;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_datos_empresas);

        // Cambiar color de la barra de navegación
        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));


        viewp = findViewById(R.id.pagerv);
        tabla = findViewById(R.id.tabfrag);
        folio_empresas = findViewById(R.id.folio_empresas);
        btnhome = findViewById(R.id.btnhomedatosempre);
        // Shows the static value before any answer arrives, which is "0" or whatever a previous
        // instance left.
        folio_empresas.setText("Folio del cliente:  "+Folio_Empresas);

        bd = getIntent().getStringExtra("basedatos");
        NombreUsuario = getIntent().getStringExtra("usuario");

        ViewPagerAdapter viewPagerAdapter =new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.AddFragment(new datos_empresas(),"Datos de la empresa");
        viewPagerAdapter.AddFragment(new direccion(),"Dirección");
        viewp.setAdapter(viewPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive when the user switches
        // tabs.
        viewp.setOffscreenPageLimit(2);
        tabla.setupWithViewPager(viewp);


        // Mode "3" is a GET for the company record and mode "4" is a JSON POST for the business
        // name. AsyncTask.execute runs them one after the other on the shared serial executor.
        // They start once the pager has laid out its pages, whose views the answers fill.
        viewp.post(() -> {
            hiloconexion = new obtenerWebServices();
            hiloconexion.execute(GET_Empresa + "?Empresa=" + bd, "3");
            // The third argument carries bd into the JSON body built in mode 4.
            new obtenerWebServices().execute(nombreNegocio,"4",bd);
        });

        btnhome.setOnClickListener(view -> {
            finish();
        });



    }

    /**
     * params[0] is the URL, params[1] the mode "3" or "4", and params[2] the database name for
     * mode 4. doInBackground returns "" for both modes and null for any other mode. onPostExecute
     * ignores that result and instead switches on aux, which records which mode finished.
     */
    public class obtenerWebServices extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 unless a mode sets it, and 0 matches no case in onPostExecute, so nothing is
         * filled.
         */
        int aux;
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            String devuelve = "";

            if(params[1].equals("3")){
                HttpURLConnection connection = null;
                try {

                    url = new URL(cadena);


                    // The Firebase Performance wrapper records the request's timing and still
                    // returns a URLConnection, hence the cast.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    // No output is enabled in this mode, so the request goes out as a GET.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0" + " (Linux; Android 1.5; es-ES) Ejemplo HTTP");




                    // getResponseCode sends the request and waits for the reply; any status other
                    // than 200 skips parsing, so aux stays 0 and onPostExecute does nothing.
                    int respuesta = connection.getResponseCode();
                    StringBuilder resul = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                        // El siguiente proceso lo hago porque el JSONOObject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a través de un
                        // StringBuilder.
                        String linea = "";
                        // readLine drops the line breaks, which does not change the JSON, since
                        // raw line breaks are only whitespace between tokens.
                        while ((linea = reader.readLine()) != null) {
                            resul.append(linea);
                        }
                        reader.close();
                        JSONObject respuestaJSONOBtencion = new JSONObject(resul.toString());//creo un JSONOBject a partir del StringBuilder


                        // A missing or non-array "Empresas" key throws JSONException, which the
                        // outer catch takes, so aux stays 0.
                        JSONArray emppresaLlenarLista = respuestaJSONOBtencion.getJSONArray("Empresas");//estraigo el JSONOArray
                        ArrayList<String > Arrayllenar = new ArrayList<String>();
                        try {
                            // Every element overwrites the same static fields, so with several
                            // companies the last one wins. With an empty array nothing is
                            // assigned, but aux still becomes 3, and the fill uses whatever the
                            // fields held before.
                            for(int i=0;i<emppresaLlenarLista.length();i++){
                                // A missing key makes getString throw into the inner catch; fields
                                // already assigned for this element keep their new values, and aux
                                // = 3 is skipped.
                                Folio_Empresas=emppresaLlenarLista.getJSONObject(i).getString("ID");
                                datos_empresas.Sucursal=emppresaLlenarLista.getJSONObject(i).getString("Sucursal");
                                datos_empresas.Matriz=emppresaLlenarLista.getJSONObject(i).getString("Matriz");
                                datos_empresas.Actual=emppresaLlenarLista.getJSONObject(i).getString("Actual");

                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Activo"));
                                datos_empresas.Razon_social=emppresaLlenarLista.getJSONObject(i).getString("RazonSocial");
                                datos_empresas.Representante=emppresaLlenarLista.getJSONObject(i).getString("Representante");
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Observaciones"));
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Usuario"));
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Clave"));
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("BaseDatos"));
                                datos_empresas.Alias=emppresaLlenarLista.getJSONObject(i).getString("Alias");
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Archivo_Cer"));
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Archivo_Key"));
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Carpeta_Facturas"));
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Clave_Fiel"));
                                Clave_Fiel = emppresaLlenarLista.getJSONObject(i).getString("Clave_Fiel");//estraigo la clave fiel para enviarla a el metodo llenar edit text
                                datos_empresas.Tipo_empresa=emppresaLlenarLista.getJSONObject(i).getString("Tipo_Empresa");
                                datos_empresas.RFC_Representante=emppresaLlenarLista.getJSONObject(i).getString("Representante_RFC");
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Usuario_PAC"));
                                datos_empresas.UsuarioPACTXT = emppresaLlenarLista.getJSONObject(i).getString("Usuario_PAC");//estraigo el usario PAC para enviarlo a el metodo llenar edit text
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Clave_PAC"));
                                datos_empresas.PasswordPACTXT =  emppresaLlenarLista.getJSONObject(i).getString("Clave_PAC");//estraigo el ;password para enviarlo a el metodo llenar edit text
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Serie"));
                                datos_empresas.Serie=emppresaLlenarLista.getJSONObject(i).getString("Serie");
                                datos_empresas.RFC_Dueno=emppresaLlenarLista.getJSONObject(i).getString("RFC");
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Folio_inicial"));
                                datos_empresas.Folio =emppresaLlenarLista.getJSONObject(i).getString("Folio_inicial");
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("Regimen_Fiscal"));

                                // Both the Regimen_Fiscal and RegimenFiscal keys are read; only
                                // RegimenFiscal goes into the field passed to the fill method.
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("RegimenFiscal"));
                                RegimenFiscal = emppresaLlenarLista.getJSONObject(i).getString("RegimenFiscal");//estraigo el regimen fiscal para enviarlo a el metodo llenar edit text
                                Arrayllenar.add(emppresaLlenarLista.getJSONObject(i).getString("BaseDatos"));

                                datos_empresas.Beneficiario=emppresaLlenarLista.getJSONObject(i).getString("Beneficiario");
                                datos_empresas.RFCBeneficiario=emppresaLlenarLista.getJSONObject(i).getString("RFCBeneficiario");
                                datos_empresas.Banco=emppresaLlenarLista.getJSONObject(i).getString("Banco");
                                datos_empresas.SucursalBanco=emppresaLlenarLista.getJSONObject(i).getString("SucursalBanco");
                                // Read as text, so an account number keeps its leading zeros.
                                datos_empresas.NumeroCuenta = emppresaLlenarLista.getJSONObject(i).getString("NumeroCuenta");
                                datos_empresas.Clabe=emppresaLlenarLista.getJSONObject(i).getString("Clabe");
                                datos_empresas.Comprobante=emppresaLlenarLista.getJSONObject(i).getString("Comprobante");
                                datos_empresas.Condiciones=emppresaLlenarLista.getJSONObject(i).getString("Condiciones");

                                 }
                            // Reached only when the whole array parsed without an exception.
                            aux = 3;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }




                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

                // Returns "" on success and on failure alike; the outcome travels only through aux
                // and the static fields.
                return devuelve;
            }else {
                if(params[1].equals("4") ){
                    // Holds the JSON key name, not the database name, which arrives in params[2].
                    String BaseDatos = "basedatos";

                    HttpURLConnection connection = null;
                    try {

                        url = new URL(cadena);


                        connection =  (HttpURLConnection)  FirebasePerfUrlConnection.instrument(url.openConnection());

                        connection.setDoInput(true);
                        // Enabling output makes HttpURLConnection send a POST by default.
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);

                        // Seteas el tipo de contenido a JSON

                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");

                        connection.connect();

                        // Creas el objeto JSON para enviar.
                        JSONObject json = new JSONObject();
                        // With bd equal to "empresa1", the body becomes {"basedatos":"empresa1"}.
                        json.put(BaseDatos, params[2]);

                        // mandas el JSON a traves del OutPutStream
                        OutputStream outputStream = connection.getOutputStream();
                        // Encodes the body as UTF-8 explicitly instead of relying on the platform
                        // default.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                        writer.write(json.toString());

                        writer.flush();
                        // The body must be fully written and the writer closed before
                        // getResponseCode reads the reply.
                        writer.close();



                        int respuesta = connection.getResponseCode();
                        StringBuilder resul = new StringBuilder();
                        if (respuesta == HttpURLConnection.HTTP_OK) {
                            InputStream in = new BufferedInputStream(connection.getInputStream()); // preparo la cadena de entrada
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader
                            // El siguiente proceso lo hago porque el JSONOOBject necesita un String y tengo
                            // que tranformar el BufferedReader a String. Esto lo hago a través de un
                            // StringBuilder.
                            String linea = "";
                            while ((linea = reader.readLine()) != null) {
                                resul.append(linea);
                            }
                            reader.close();
                            JSONObject respuestaJSONOBtencion = new JSONObject(resul.toString());//creo un JSONOBject a partir del StringBuilder


                            // This answer uses the key "Empresa", while mode 3 reads "Empresas".
                            JSONArray emppresaLlenarLista = respuestaJSONOBtencion.getJSONArray("Empresa");//estraigo el JSONOArray

                            try {


                                // The last element's NombreNegocio wins; an empty array leaves
                                // stringNombreNegocio as it was.
                                for(int i=0;i<emppresaLlenarLista.length();i++){

                                    datos_empresas.stringNombreNegocio=emppresaLlenarLista.getJSONObject(i).getString("NombreNegocio");




                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }




                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }



                    // Set after the finally block whatever happened, so llenar_nombre_negocio runs
                    // even when the request or parsing failed.
                    aux=4;
                    return devuelve;

                }
            }




            // Reached only for a mode other than "3" or "4"; aux stays 0, and onPostExecute does
            // nothing.
            return  null;
            }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Runs on the UI thread, where views may be changed; each of the two tasks has its own
            // aux, so each one triggers its own case.
            switch (aux) {
                case 3:
                    // The fill gets RegimenFiscal and Clave_Fiel from the activity's fields; any
                    // other value it uses comes from the datos_empresas statics set in
                    // doInBackground.
                    datos_empresas.llenar_datos_empresa(RegimenFiscal,Clave_Fiel);
                    // An empty ID becomes "0", so the label reads "Folio del cliente:  0"; an ID
                    // of "17" shows "Folio del cliente:  17".
                    if(Folio_Empresas.isEmpty()){
                        Folio_Empresas="0";
                        folio_empresas.setText("Folio del cliente:  "+Folio_Empresas);
                    }else{
                        folio_empresas.setText("Folio del cliente:  "+Folio_Empresas);
                    }
                    break;

                case 4:
                    datos_empresas.llenar_nombre_negocio();
                    break;

            }



        }

        @Override
        protected void onCancelled(String s) {

            // Only delegates; a cancelled AsyncTask skips onPostExecute, so no fill happens.
            super.onCancelled(s);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
