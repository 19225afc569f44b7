/*
 * Screen for creating or editing a supplier. onCreate copies the user, the database and an
 * optional ID from the launching intent into static fields, chooses edit or new mode, and builds a
 * three-tab pager with the General, Dirección and Factura fragments. In edit mode it opens a
 * progress dialog and starts ObtenerWebService. That task downloads the record off the main thread
 * and flattens it into the static list llenarArray. Back on the main thread, it either calls the
 * static fill methods of general and direccion or shows a toast and closes the screen.
 */
package com.selnebex.adminposempresarial.Fragment_Agregar_Provedor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.Admin_Proveedores;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.android.material.tabs.TabLayout;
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

public class agregar_provedor extends AppCompatActivity {

    /**
     * Holds 25 strings per returned record in a fixed order, so readers must index by position.
     * For the first record, entry 0 is ID and entry 20 is RFC.
     */
    public static ArrayList<String> llenarArray = new ArrayList<>();
private Activity activity;
    /**
     * These are static, so their values stay set after the activity closes and are overwritten on
     * the next launch. cambiar ends up as "Actualizar" or "Guardar", and titulo2 and titulo_pro
     * always receive the same text.
     */
    public static String id_2;
    public static String aux;
    public static  String nomb;
    public static String titulo2;
    public static String bdp;
    public static String empre;
    public static String Usuario;
    public static String cambiar;
    public static String usuario;
    public static String basedatos;
    public static String titulo_pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_agregar_provedor);
        setTitle(" ");


        // This intent value is stored, but the edit request below builds its URL from
        // Admin_Proveedores.basedatos instead.
        usuario=getIntent().getExtras().getString("usuario");
        basedatos=getIntent().getExtras().getString("basedatos");

        ViewPager vpager=findViewById(R.id.pagerv);
        TabLayout tabs=findViewById(R.id.tabfrag);
        TextView tv_provedor=findViewById(R.id.tv_titulo_pro);
        aux = getIntent().getExtras().getString("ID");


        // Edit mode needs an ID of the form "empresa, nombre" with the exact ", " separator. For
        // example, "12, Norte" gives empre "12" and nomb "Norte". A value without the separator
        // has no cadenas[1] and throws.
        if (getIntent().hasExtra("ID")) {
            String[] cadenas = aux.split(", ");

            empre = cadenas[0];
            nomb = cadenas[1];
            bdp=Admin_Proveedores.basedatos;
            cambiar="Actualizar";
            titulo2="Actualizar Proveedor";
            titulo_pro="Actualizar Proveedor";


            // The dialog opened here is closed only in onPostExecute, on both the success and
            // failure paths. The second argument "9" is the code that doInBackground requires
            // before it does any network work.
            DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
            new agregar_provedor.ObtenerWebService().execute("https://www.servicio.example/wbsEmpresarial/select_id_proveedores.php?Empresa=" + empre + "&basedatos=" + bdp + "&estado="+Admin_Proveedores.estado,"9");

        }else{

            // New mode uses "0" as the company id and fetches nothing, so no dialog is shown and
            // the tabs start empty.
            empre="0";
            cambiar="Guardar";
            titulo2="Nuevo Proveedor";
            titulo_pro="Nuevo Proveedor";

        }



        // The order of these calls fixes the tab positions that the TabLayout shows.
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new general(),"General");
        adapter.AddFragment(new direccion(),"Dirección");
        adapter.AddFragment(new factura(),"Factura");

        vpager.setAdapter(adapter);
        tabs.setupWithViewPager(vpager);




    tv_provedor.setText(titulo_pro);



    }
    /**
     * Reports its outcome through its own int field aux, which shadows the outer static String
     * aux. The field becomes 9 only after a 200 response has been read and fully parsed, and
     * onPostExecute branches on that value.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        int aux;
        @Override
        protected String doInBackground(String... params) {


            String direccion = params[0];
            // Only code 9 triggers a request; any other code returns null without touching the
            // network, llenarArray or aux.
            int code = Integer.parseInt(params[1]);
            if (code == 9) {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(direccion);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = con.getResponseCode();

                    StringBuilder sb = new StringBuilder();
                    String registro;
                    JSONArray resultadoJson = new JSONArray();
                    // Any status other than 200 skips reading and falls through to return "",
                    // leaving aux at 0 so that onPostExecute closes the screen.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        while ((registro = reader.readLine()) != null) {
                            sb.append(registro);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(sb.toString());

                        resultadoJson = respuestaJSON.getJSONArray("Empresa");//acá se guarda todo lo q esta en la raíz del arreglo

                        // A fresh list replaces the old one before the loop, so entries from an
                        // earlier fetch never mix with this one. If Empresa holds several records,
                        // their groups of 25 follow one after another.
                        llenarArray = new ArrayList<>();

                        for (int i = 0; i < resultadoJson.length(); i++) {
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("ID"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Alias"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Nombre"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Tipo_Empresa"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Activo"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Tipo"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Representante"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Telefono"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Correo"));

                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_Calle"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Entre_Calles"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_NoInterior"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_NoExterior"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_CodigoPostal"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Referencia"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_Colonia"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_Localidad"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_Municipio"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_Pais"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Fis_Estado"));

                            llenarArray.add(resultadoJson.getJSONObject(i).getString("RFC"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("NumRegIdTrib"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("ResidenciaFiscal"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Forma_Pago"));
                            llenarArray.add(resultadoJson.getJSONObject(i).getString("Cuenta_Pago"));



                        }


                        aux=9;
                        return "";
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            } else {
                return null;
            }
        }


        /**
         * These overrides only delegate to AsyncTask and add no behaviour of their own.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String cadena) {
            // Failure path: dismisses the dialog, shows the returned text (empty after a failed
            // fetch) and finishes the activity.
            if(aux!=9){
                DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getApplicationContext(), cadena, Toast.LENGTH_SHORT).show();
                agregar_provedor.this.finish();
            }else{

               // Success path: runs on the main thread only after llenarArray is fully built, and
               // dismisses the dialog after both fill calls return.
               general.llenardatos_General();
               direccion.llenardatos_Direccion();
                DialogUtils.dismissProgressDialog(activity);

                }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String cadena) {
            super.onCancelled(cadena);
        }
    }
}
