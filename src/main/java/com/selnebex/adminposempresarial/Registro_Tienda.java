package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

public class Registro_Tienda extends AppCompatActivity {
    private CustomViewPager panel;
    private Button Registrar;
    private ImageView Regresar;
    private ImageView Siguiente;
    private ObtenerWebService hiloconexion;
    /**
     * Kept so the lambdas and the inner task can pass the Activity to DialogUtils.
     */
    private Activity activity;
    //CONEXION A SERVIDOR
    private final String IP = "https://www.tienda-registro.example/wbsEmpresarial/";
    private final String GET_Insertar = IP + "CrearUsuarioTienda.php";
    /**
     * Index of the page being shown (0, 1 or 2). Swiping is turned off, so only the Siguiente and
     * Regresar handlers move the panel, and each one updates this value along with it.
     */
    private int aux = 0;
    private TextView punto1;
    private TextView punto2;
    private TextView punto3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        //AL CREAR NUESTR OCX PRIMERO RECUPERAMOS LOS ELEMENTOS DEL LAYOUT EN VARIABLES
        setContentView(R.layout.activity_registro__tienda);
        Toolbar toolbar = findViewById(R.id.header_R);
        panel = findViewById(R.id.PanelRegistrar);
        Registrar = findViewById(R.id.BtnRegistrar);
        Regresar = findViewById(R.id.BtnRegresar);
        Siguiente = findViewById(R.id.BtnSiguiente);
        punto1 = findViewById(R.id.punto1);
        punto2 = findViewById(R.id.punto2);
        punto3 = findViewById(R.id.punto3);
        //AL SER NUESTRO OCX UN PANEL DE PAGINAS PERO TODAS PARA HACER LA REFERENCIA O EL LLAMADO CADA FRAGMENT REQUIERE DE UN PAQUETE DE VIEWPAGER
        //Y AL INSTANCIARLO REQUIERE DE UN ADAPTADOR TAMBIEN QUE SERA EL ENCARGADO DE VER PANEL
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        //SE LLAMAN UNA POR UNA EN EN CADA POSICION DE LOS POINTER DEL MAIN
        viewPagerAdapter.AddFragment(new Registrar1Fragment(), "Registrar_1");
        // Registrar_1 is index 0, this one is 1 and the next is 2. The aux values, setCurrentItem
        // calls and onChangeTab cases all assume this order.
        viewPagerAdapter.AddFragment(new Registrar2Fragment(), "Registrar_2");
        viewPagerAdapter.AddFragment(new Registrar3Fragment(), "Registrar_3");


        //DECIMOS QUE NUESTR OCX ES UN PAQUETE DE VIEWPAGER
        panel.setAdapter(viewPagerAdapter);
        //DECIMOS QUE NUESTR OCX NO TE DEJA CAMBIAR DE FRAGMENT DESLISANDO EL DEBE DE HACERLO CON LOS BOTONES QUE DECIDIMOS
        //PONER PARA TERMINAR DE CONFIGURAR NUESTRO OCX
        panel.setPagingEnabled(false);


        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("         ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        //ANIMACION AL LAYOUT
        RelativeLayout rl= findViewById(R.id.Rlayout2);
        rl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.uptodowndiagonal));

        Registrar.setOnClickListener(v -> {
            //LLAMMOS LOS ATRIBUTOS DEL ULTIMO FRAGMENT PARA PODER HACER LA VALIDACION SI FUE VALIDO
            Registrar3Fragment.Fragment3();
            if (!Registrar3Fragment.celular_aux.isEmpty()) {
                //YA VALIDADO
                if (Registrar3Fragment.verificado == true) {
                    DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
                    //CREAMOS NUESTRO HILO QUE SERA LA CONEXION CON EL SERVIDOR, LO INICIAMOS, LE CARGAMOS LOS DATOS QUE SE INSERTARAN EN DB Y TAMBIEN LA INFORMACION DE LA API Y LISTO
                    hiloconexion = new ObtenerWebService();
                    // The argument order is fixed: params[0] is the URL, params[1] "3" selects the
                    // registration branch, and params[2..7] become nombreUsuario, Correo,
                    // Contraseña, Pais, Ciudad and Celular, in that order.
                    hiloconexion.execute(GET_Insertar,
                            "3", Registrar2Fragment.aux_usuario,
                            Registrar1Fragment.aux_correo,
                            Registrar2Fragment.aux_contraseña,
                            Registrar1Fragment.id_pais,
                            Registrar1Fragment.id_ciudad,
                            Registrar3Fragment.celular_aux);
                } else {
                    Toast.makeText(getApplicationContext(), "Verifica que eres humano", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Hay espacios vacios", Toast.LENGTH_SHORT).show();
            }
        });

        // Regresar is hidden on page 0. Going from page 2 back to page 1 shows Siguiente again and
        // hides Registrar, which restores the page-1 button state.
        Regresar.setOnClickListener((View v) -> {
            if (aux == 1) {
                //AP EL APRETAR EL BOTON HACEMOS QUE DESAPAREZCA
                Regresar.setVisibility(View.INVISIBLE);
                panel.setCurrentItem(0);
                aux = 0;
            }
            else if (aux == 2) {
                panel.setCurrentItem(1);
                Siguiente.setVisibility(View.VISIBLE);
                //AP EL APRETAR EL BOTON HACEMOS QUE DESAPAREZCA
                Registrar.setVisibility(View.INVISIBLE);
                aux = 1;
            }
        });

        Siguiente.setOnClickListener((View v) -> {

            //SE CHECA EN QUE PAGINA ESTAMOS ENTONCES HACEMOS LO SIGUEINTE
            if (aux == 0) {
                //LLAMMOS LOS ATRIBUTOS DEL PRIMER FRAGMENT ESTO QUIERE DECIR MADAR LLAMAR AL FRAGMENT QUE ES LA POSICION 1 DEL OCX
                Registrar1Fragment.Fragment1();
                if (!Registrar1Fragment.aux_correo.isEmpty()) {
                    panel.setCurrentItem(1);
                    Regresar.setVisibility(View.VISIBLE);
                    aux++;
                } else {
                    Toast.makeText(getApplicationContext(), "Hay espacios vacios", Toast.LENGTH_SHORT).show();
                }

            } else if (aux == 1) {
                Registrar2Fragment.Fragment2();
                //Si estan llenos los campos
                if (!Registrar2Fragment.aux_contraseña2.isEmpty() && !Registrar2Fragment.aux_contraseña.isEmpty() && !Registrar2Fragment.aux_usuario.isEmpty()) {
                    //Si son iguales las contraseñas
                    if (Registrar2Fragment.aux_contraseña.equals(Registrar2Fragment.aux_contraseña2)) {
                        panel.setCurrentItem(2);
                        //AP EL APRETAR EL BOTON HACEMOS QUE DESAPAREZCA
                        Siguiente.setVisibility(View.INVISIBLE);
                        Registrar.setVisibility(View.VISIBLE);
                        aux++;
                    } else {
                        Toast.makeText(getApplicationContext(), "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Hay espacios vacios", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //ESTA ES CON LA QUE HACEMOS LA INDICACION DEL CAMBIO DE PANELES EN LA FORMA DE QUE EL PUNTO ES MAS GRANDE
        panel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                //PUEDE TOMAR LOS VALORES 0,1,2,3,4,5....etc ESTO YA QUE DEPENDE CUANTOS FRAGMENT SE AGREGUEN
                onChangeTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimpleIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The selected dot uses ColorIndicator at size 60 and the other two use colorAccent at size
     * 55. An index above 2 leaves the dots unchanged.
     */
    private void onChangeTab(int i) {
        switch (i) {
            case 0:
                punto1.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto1.setTextSize(60);
                punto2.setTextColor(getResources().getColor(R.color.colorAccent));
                punto2.setTextSize(55);
                punto3.setTextColor(getResources().getColor(R.color.colorAccent));
                punto3.setTextSize(55);
                break;
            case 1:
                punto2.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto2.setTextSize(60);
                punto1.setTextColor(getResources().getColor(R.color.colorAccent));
                punto1.setTextSize(55);
                punto3.setTextColor(getResources().getColor(R.color.colorAccent));
                punto3.setTextSize(55);
                break;
            case 2:
                punto3.setTextColor(getResources().getColor(R.color.ColorIndicator));
                punto3.setTextSize(60);
                punto1.setTextColor(getResources().getColor(R.color.colorAccent));
                punto1.setTextSize(55);
                punto2.setTextColor(getResources().getColor(R.color.colorAccent));
                punto2.setTextSize(55);
                break;
        }
    }


    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayList<String> general;
        ArrayAdapter<String> adaptador;
        /**
         * This aux belongs to the task and hides the activity's aux. It stays 0 unless a 200
         * response was read and parsed, and that is what onPostExecute branches on.
         */
        int aux = 0;
        String id;

        @Override
        protected String doInBackground(String... params) {
            //RUTA COMPLETA DEL SERVICIO AL QUE APUNTAMOS
            String cadena = params[0];
            //URL DE LA PETICION
            URL url = null;
            //AUX GENERAL
            String devuelve = "";
            // Only type 3 does anything. Any other value returns null without opening a
            // connection.
            int tipo = Integer.parseInt(params[1]);
            //TIPO = 3 INDICA EL REGISTRO DE LA TIENDA
            if (tipo == 3) {
                //SE COLOCA EN UN TRY CADCH YA QUE AQUI ESTAN LOS ERRORES PARA LEER ÑAS RUTAS
                HttpURLConnection urlConnection = null;
                try {
                    //DECIMOS QUE URL SERA IGUAL A LA CADENA
                    url = new URL(cadena);
                    //ABRIMOS LA CONEXION A LA URL
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    //CREAREMOS UN JSONOBJECT PARA EMPAQUETAR LAS VARIABLES A MANDAR
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("nombreUsuario",params[2]);
                    jsonObject.put("Correo",params[3]);
                    jsonObject.put("Contraseña",params[4]);
                    jsonObject.put("Pais",params[5]);
                    jsonObject.put("Ciudad",params[6]);
                    jsonObject.put("Celular",params[7]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    // The writer is closed before getResponseCode so the JSON body has been sent
                    // in full.
                    writer.close();
                    //ASIGNAMOS AL AUX LO QUE VA DEVOLVIENDO YA SEA 200 SI TODO ESTO BIEN
                    int respuesta = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    // For any code other than 200, devuelve stays "" and aux stays 0.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray Jarray;
                        Jarray = respuestaJSON.getJSONArray("insertar");

                        // If the array has several entries, only the last Resultado and ID are
                        // kept. If the array is empty, devuelve stays "" even though aux is still
                        // set to 3.
                        for (int i = 0; i < Jarray.length(); i++) {
                            devuelve = Jarray.getJSONObject(i).getString("Resultado");
                            id = Jarray.getJSONObject(i).getString("ID");

                        }
                        aux = 3;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    devuelve = "Error de conexión con el servidor";
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return devuelve;
            }
            return null;
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onPostExecute(String s) {
            if (aux == 3) {
                // Success is recognised only by this exact server text. Any other message is shown
                // in a toast and the activity stays open so the user can try again.
                if (s.equals("Se registro correctamente")) {
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    //QUITAMOS LA VENTANA EMERGENTE QUE CUANDO ENTRO CARGABAMOS
                    DialogUtils.dismissProgressDialog(activity);
                    //MANDAMOS A AVISARLE AL USUARIO QUE SE AREGISTRO EN SU CORREO ESTA EL LINK DE LA VERIFICACION
                    AlertDialog.Builder builder = new AlertDialog.Builder(Registro_Tienda.this);
                    builder.setMessage("Revise el link de verifiacion que hemos enviado a su correo para terminar su registro")
                            .setCancelable(false)
                            .setPositiveButton("ENTENDIDO", (dialog, id) -> {
                                finish();
                            });
                    AlertDialog alert = builder.create();
                    alert.setTitle("ALERTA");
                    alert.show();

                } else {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                }
            }
            else if (aux == 4) {
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                DialogUtils.dismissProgressDialog(activity);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
