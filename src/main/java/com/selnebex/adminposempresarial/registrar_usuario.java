/*
 * Runs a three-page sign-up wizard and sends the collected account data to the server. The pager
 * is set up with setPagingEnabled(false). The Siguiente and Regresar buttons change pages with
 * setCurrentItem and track the page in aux. Before each move they check the static fields that
 * each Registrar fragment holds after its Fragment1/2/3 method is called. On the last page the
 * Registrar button starts ObtenerWebService, which posts the data as JSON off the main thread and
 * passes the server's result text to onPostExecute. A success message ends in a dialog that clears
 * the first page's static fields and closes the activity.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.CustomViewPager;
import com.selnebex.adminposempresarial.Fragment_RegistrarUsuario.Registrar1Fragment;
import com.selnebex.adminposempresarial.Fragment_RegistrarUsuario.Registrar2Fragment;
import com.selnebex.adminposempresarial.Fragment_RegistrarUsuario.Registrar3Fragment;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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

public class registrar_usuario extends AppCompatActivity {

    /**
     * Base address of the web service; GET_Insertar adds the user-creation script, and that full
     * URL is passed to the task as its first parameter.
     */
    private final String IP          = "https://www.servidor.example/wbsEmpresarial/";
    private final String GET_Insertar    = IP + "crear_usuario.php";


    /**
     * A new task is created for each click because an AsyncTask instance can be executed only
     * once.
     */
    private ObtenerWebService hiloconexion;

    private TextView punto1,punto2,punto3;
    private ImageView Regresar,Siguiente;
    private Button Registrar;
    private CustomViewPager panel;
    /**
     * Kept so the lambdas and the inner task can pass this activity to DialogUtils.
     */
    private Activity activity;

    /**
     * Index of the wizard page on screen, 0 to 2; every button handler changes the pager and this
     * counter together, so the two must stay equal.
     */
    private int aux=0;

    public registrar_usuario(){
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.registrar_usuario);



        Toolbar toolbar  = findViewById(R.id.header_R);
        panel            = findViewById(R.id.PanelRegistrar);

        Registrar        = findViewById(R.id.BtnRegistrar);
        Regresar         = findViewById(R.id.BtnRegresar);
        Siguiente        = findViewById(R.id.BtnSiguiente);

        punto1           = findViewById(R.id.punto1);
        punto2           = findViewById(R.id.punto2);
        punto3           = findViewById(R.id.punto3);



        // The order of these calls fixes the pager indexes 0, 1 and 2 that aux and onChangeTab
        // rely on.
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new Registrar1Fragment(),"Registrar_1");
        adapter.AddFragment(new Registrar2Fragment(),"Registrar_2");
        adapter.AddFragment(new Registrar3Fragment(),"Registrar_3");

        panel.setAdapter(adapter);
        panel.setPagingEnabled(false);


        setSupportActionBar(toolbar);
        // The title is blank, so the toolbar shows only the up arrow, which onOptionsItemSelected
        // handles.
        getSupportActionBar().setTitle("         ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        RelativeLayout Rlayout2=findViewById(R.id.Rlayout2);
        Animation animationT= AnimationUtils.loadAnimation(this,R.anim.uptodowndiagonal);
        Rlayout2.setAnimation(animationT);


            Registrar.setOnClickListener(v -> {

                // Fragment3 is called before its static fields are read, so the checks below see
                // whatever that call left in them.
                Registrar3Fragment.Fragment3();

                // Representative, phone and business must all be non-empty; otherwise only the
                // empty-fields toast is shown and nothing is sent.
                if(!Registrar3Fragment.representante_aux.isEmpty() && !Registrar3Fragment.celular_aux.isEmpty() && !Registrar3Fragment.negocio_aux.isEmpty()){

                    if(Registrar3Fragment.verificado){
                        // The progress dialog opened here is dismissed in every branch of
                        // onPostExecute.
                        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

                        hiloconexion = new ObtenerWebService();
                        // Arguments are read by position. Index 0 is the URL and 1 the action
                        // code; only 3 sends a request. Indexes 2 to 10 are user, email, password,
                        // country, city, representative, business, phone and seller, in the order
                        // doInBackground maps them to JSON keys, so any reordering here must be
                        // matched there.
                        hiloconexion.execute(GET_Insertar,"3",
                                Registrar2Fragment.aux_usuario,
                                Registrar1Fragment.aux_correo,
                                Registrar2Fragment.aux_contraseña,
                                Registrar1Fragment.id_pais,
                                Registrar1Fragment.id_ciudad,
                                Registrar3Fragment.representante_aux,
                                Registrar3Fragment.negocio_aux,
                                Registrar3Fragment.celular_aux,
                                Registrar2Fragment.idVendedor
                        ); // parametros que recibe doInBackground
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), "Verifica que eres humano", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Hay espacios vacios", Toast.LENGTH_SHORT);
                    toast.show();
                }

            });


        Regresar.setOnClickListener(v -> {
            // Going back from page 1 to page 0 hides Regresar because page 0 has no page before
            // it; at aux 0 the click does nothing.
            if(aux==1){
                Regresar.setVisibility(View.INVISIBLE);
                panel.setCurrentItem(0);
                aux=0;
            }else if(aux==2){
                // Leaving the last page swaps Registrar back out for Siguiente.
                panel.setCurrentItem(1);
                Siguiente.setVisibility(View.VISIBLE);
                Registrar.setVisibility(View.INVISIBLE);
                aux=1;
            }

        });


        Siguiente.setOnClickListener(v -> {

            if(aux==0){
                // Page 0 advances only when email, country, state and city are all non-empty;
                // state is checked here but is not among the values sent in the request.
                Registrar1Fragment.Fragment1();
                if(!Registrar1Fragment.aux_correo.isEmpty() && !Registrar1Fragment.id_pais.isEmpty() && !Registrar1Fragment.id_estado.isEmpty() && !Registrar1Fragment.id_ciudad.isEmpty()){
                    panel.setCurrentItem(1);
                    Regresar.setVisibility(View.VISIBLE);
                    aux++;
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Hay espacios vacios", Toast.LENGTH_SHORT);
                    toast.show();
                }

            }else if(aux==1){
                Registrar2Fragment.Fragment2();
                if(!Registrar2Fragment.aux_contraseña2.isEmpty() && !Registrar2Fragment.aux_contraseña.isEmpty() && !Registrar2Fragment.aux_usuario.isEmpty() && !Registrar2Fragment.idVendedor.isEmpty()){
                    // The two non-empty passwords must match exactly (String.equals is
                    // case-sensitive); on reaching the last page Siguiente is hidden and Registrar
                    // shown in its place.
                    if(Registrar2Fragment.aux_contraseña.equals(Registrar2Fragment.aux_contraseña2)){
                        panel.setCurrentItem(2);
                        Siguiente.setVisibility(View.INVISIBLE);
                        Registrar.setVisibility(View.VISIBLE);
                        aux++;
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), "Las contraseñas no coinciden", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Hay espacios vacios", Toast.LENGTH_SHORT);
                    toast.show();
                }

            }

        });

        // Only onPageSelected does anything: it restyles the page dots each time the pager lands
        // on a page.
        panel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                onChangeTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Highlights the dot for page i in the indicator colour at size 60 and sets the other two to
     * the accent colour at size 55 (setTextSize(float) takes scaled pixels); an index outside 0 to
     * 2 changes nothing.
     */
    private void onChangeTab(int i){
        switch (i){
            case 0:
                punto1.setTextColor(getResources().getColor(R.color.ColorIndicator)); punto1.setTextSize(60);
                punto2.setTextColor(getResources().getColor(R.color.colorAccent)); punto2.setTextSize(55);
                punto3.setTextColor(getResources().getColor(R.color.colorAccent)); punto3.setTextSize(55);
                break;

            case 1:
                punto2.setTextColor(getResources().getColor(R.color.ColorIndicator)); punto2.setTextSize(60);
                punto1.setTextColor(getResources().getColor(R.color.colorAccent)); punto1.setTextSize(55);
                punto3.setTextColor(getResources().getColor(R.color.colorAccent)); punto3.setTextSize(55);
                break;

            case 2:
                punto3.setTextColor(getResources().getColor(R.color.ColorIndicator)); punto3.setTextSize(60);
                punto1.setTextColor(getResources().getColor(R.color.colorAccent)); punto1.setTextSize(55);
                punto2.setTextColor(getResources().getColor(R.color.colorAccent)); punto2.setTextSize(55);
                break;
        }

    }


    /*****************************************************************************************
     * **************************** CONEXION CON EL WEBSERVICE *******************************
     *****************************************************************************************/


    public class ObtenerWebService extends AsyncTask<String,Void,String> {

        /**
         * Receives the ID of the last element in the response's insertar array.
         */
        String id;
        /**
         * Result code of this task; it shadows the activity's page counter of the same name. It
         * becomes 3 only after an HTTP 200 reply is fully parsed and stays 0 on any error.
         */
        int aux=0;
        ArrayList<String> general;
        ArrayAdapter<String> adaptador;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground( String... params){

            String cadena;
            String devuelve="";
            String cadena2 = params[0];
            // Throws NumberFormatException if params[1] is not an integer; any code other than 3
            // returns null without a request.
            int action = Integer.parseInt(params[1]);
            URL url ;

            if(action==3){

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena2);
                    // The connection is wrapped by Firebase Performance so the request is
                    // measured; setDoOutput(true) makes HttpURLConnection send the body as a POST.
                    connection =  (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type","application/json");
                    connection.setRequestProperty("Accept","application/json");
                    connection.connect();
                    String valor1 =params[2];//nickname
                    String valor2=params[3];//correo
                    String valor3=params[4];//pswd
                    String valor4=params[5];//IDpais
                    String valor5=params[6];//IDciudad
                    String valor6=params[7];//Nombre representante
                    String valor7=params[8];//Nombre Negocio
                    String valor8=params[9];//num celular
                    String valor9=params[10];//vendedor

                    // Each of the nine values is put as a string under its own key; the writer
                    // below encodes the whole body, including the key Contraseña, in UTF-8.
                    JSONObject datosJson = new JSONObject();
                    datosJson.put("nombreUsuario",valor1);
                    datosJson.put("Correo",valor2);
                    datosJson.put("Contraseña",valor3);
                    datosJson.put("Pais",valor4);
                    datosJson.put("Ciudad",valor5);
                    datosJson.put("NombreCliente",valor6);
                    datosJson.put("NombreNegocio",valor7);
                    datosJson.put("Celular",valor8);
                    datosJson.put("Vendedor",valor9);

                    OutputStream outputStream = connection.getOutputStream();
                    BufferedWriter bufferedWriter= new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(datosJson.toString());
                    bufferedWriter.flush();
                    // Closing the writer completes the body before getResponseCode, which blocks
                    // until the server replies.
                    bufferedWriter.close();

                    int response_code = connection.getResponseCode();

                    // Any status other than 200 leaves devuelve empty and aux at 0, so
                    // onPostExecute shows an empty toast through its default branch.
                    if(response_code == HttpURLConnection.HTTP_OK){

                        InputStream inputStream = connection.getInputStream();
                        // The reply is decoded with the platform default charset, and its lines
                        // are joined without line breaks.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder result = new StringBuilder();
                        while ((cadena = reader.readLine()) != null)
                            result.append(cadena);
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");

                        // Each element overwrites devuelve and id, so only the last one counts:
                        // with two elements, the Resultado and ID of index 1 are kept. An empty
                        // array leaves devuelve empty while aux still becomes 3.
                        for (int i=0; i<resultJSON.length(); i++){
                            devuelve = resultJSON.getJSONObject(i).getString("Resultado");
                            id= resultJSON.getJSONObject(i).getString("ID");
                        }
                        aux=3;
                    }

                } catch ( IOException | JSONException e) {
                    e.printStackTrace();
                    // A network or JSON failure returns this message with aux still 0, so the
                    // default branch of onPostExecute shows it.
                    devuelve = "Error de conexión con el servidor";
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }else{
                return null;
            }

            return devuelve;
        }



        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread with the text returned by doInBackground; aux chooses the
            // branch.
            switch (aux) {

                case 3: {


                    // Only this exact text counts as a finished sign-up; any other server text is
                    // shown as a toast and the wizard stays open.
                    if (s.equals("Se registro correctamente")) {

                        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
                        toast.show();

                        DialogUtils.dismissProgressDialog(activity) ;

                        AlertDialog.Builder builder = new AlertDialog.Builder(registrar_usuario.this);
                        builder.setMessage("Revise el link de verifiacion que hemos enviado a su correo para terminar su registro")
                                .setCancelable(false)
                                .setPositiveButton("ENTENDIDO", (dialog, which) -> {
                                    // Only Registrar1Fragment's statics are reset here; the other
                                    // two fragments' statics keep their values after finish().
                                    Registrar1Fragment.aux_correo = "";
                                    Registrar1Fragment.id_pais = "";
                                    Registrar1Fragment.id_estado = "";
                                    Registrar1Fragment.id_ciudad = "";
                                    Registrar1Fragment.guardarIDpais = "";
                                    Registrar1Fragment.guardarIDestado = "";
                                    Registrar1Fragment.guardarIDciudad = "";
                                    finish();
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("ALERTA");
                        alertDialog.show();

                    } else {
                        DialogUtils.dismissProgressDialog(activity) ;
                        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    break;
                }

                case 4:
                    DialogUtils.dismissProgressDialog(activity) ;
                    Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
                    toast.show();

                    finish();
                    break;

                default:
                    // Reached while aux is still 0: after a failed request, a non-200 reply or an
                    // action other than 3.
                    DialogUtils.dismissProgressDialog(activity) ;
                     toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
                    toast.show();

                    break;
            }

        }

    }
}
