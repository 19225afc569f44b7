/*
 * Shows the sale-completed dialog with the sale's folio and change, and on the "listo" button
 * either prints a ticket over Bluetooth or builds a PDF ticket for emailing. Both paths first run
 * requests through ObtenerWebService, whose background work fills the fields empresa, ventas,
 * prueba, imagen, Mensaje, remitente and password, which later steps read. In the print path the
 * logo request's onPostExecute starts imprimeTicket, which formats the ticket text and passes it
 * with an open socket to Imprimiendo for writing. In the email path the click handler spins on the
 * volatile counter contador, which the tasks and CrearTiket advance stage by stage, before calling
 * CrearTiket and then CrearTiketPDF. limpiarcarrito resets the static cart and payment state held
 * by the other Tienda_2 screens once a sale is finished.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.Clases.PrinterCommands;
import com.selnebex.adminposempresarial.Clases.Utils;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialogo_VentaDone_2 extends DialogFragment {

    /**
     * Milliseconds that the thread started in Imprimiendo waits before it writes anything to the
     * printer socket.
     */
    private final int _splashTime = 4000;
    private Thread splashTread;
    Button listo;
    /**
     * These three values are copied from Fragment_Pagar_2's static fields when this dialog object
     * is constructed, so those fields must already hold the finished sale; later changes to them
     * do not reach this dialog.
     */
    String cambio = Fragment_Pagar_2.cambiof;
    String monto = Fragment_Pagar_2.efectivor;
    String folio = Fragment_Pagar_2.folioVenta;
    TextView tvfolio,tvcambio;
    ObtenerWebService hiloconexion;
    /**
     * Filled by request code 3 with seven strings per record, in this order: Importe, Descripcion,
     * Descuento, IVA, IEPS, Subtotal, Usuario. The ticket builders read only indices 0 to 6, that
     * is the first record.
     */
    ArrayList<String> prueba;
    /**
     * Filled by request code 1 with five strings per company record: RFC, RazonSocial,
     * Representante, Telefono, Domicilio. The ticket builders read only indices 0 to 4, so only
     * the first record appears.
     */
    ArrayList<String> empresa;
    /**
     * Set to 1 only when request code 3 parsed its response; the email path builds the ticket only
     * when it is 1.
     */
    int checador;
    /**
     * Set to 1 at the end of CrearTiket; the email path checks it before choosing a mail host.
     */
    int checador2;
    /**
     * Stage counter shared between the UI thread and the background tasks: 1 after request 7, 2
     * after request 3, 3 after CrearTiket, 4 after CrearTiketPDF. It is volatile so the click
     * handler's spin loops see writes made on the task thread.
     */
    volatile int contador=0;
    private PlantillaPDF plantillaPDF;
    byte[] decodedString;
    Bitmap decodedByte;
    byte[] decodedString_byron;
    int acum=0;
    String texto2="";
    String nombreDelPDF;
    private Activity activity;
    Switch imprimir, btnenviarcorreos;
    /**
     * Number of printed copies wanted, read from preferences; imprimeTicket prints at least one
     * copy even when this is 0.
     */
    int vueltasss;
    /**
     * mac holds the printer address used by imprimeTicket, replaced in onCreateView by the saved
     * preference; imagen holds the Base64 text of the logo returned by request code 4.
     */
    String mac = "12:34:56:78:91:10",imagen = "";
    private ArrayList<String> cuentas_array;
    private ArrayAdapter<String> cuentas_adap;
    EditText correos;
    String auxcorreos;
    /**
     * Filled by request code 2 as a flat list of triples per sale line: Cantidad, Descripcion,
     * Importe. The ticket builders walk it three entries at a time.
     */
    ArrayList<String>ventas;
    /**
     * Mensaje, remitente and password are written together by request code 7 from the same
     * response record.
     */
    String Mensaje,remitente,password,basedatos;
    /**
     * Mail host chosen in the email path from the domain of remitente.
     */
    public static String smtp;
    /**
     * The fragment's own aux, separate from the field of the same name inside ObtenerWebService;
     * the email branches wait on this one.
     */
    int aux,acum3=0;
    String IP = "https://www.servidor-pos.example/wbs";
    String GET_EMPRESA = IP + "/datos_empresas.php";
    /**
     * Set to 3 by Imprimiendo; imprimeTicket waits for it to become positive before scheduling the
     * next copy.
     */
    int verificar=0;
    String GET_Ventas = IP + "/Ventas_ticket.php";
    String GET_PRUEBA = IP +"/Ventas_ticket_prueba.php";
    /**
     * The GET endpoints take folio and basedatos as query parameters; POS_BUSCAR instead receives
     * basedatos inside a JSON POST body.
     */
    String GET_IMAGEN = IP+"/imagen_empresa.php",POS_BUSCAR = IP+"/buscarcorreostikets.php";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ventadone_2, container, false);
        activity=getActivity();
        // Request code 1000 identifies this storage-write permission request in the activity's
        // permission result callback.
        if (ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        !=PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        }

        // The hosting activity must be started with an extras bundle carrying "basedatos"; without
        // extras this line throws, and the value is appended to every request.
        Bundle parametro = getActivity().getIntent().getExtras();
        basedatos = parametro.getString("basedatos");

        tvfolio = view.findViewById(R.id.tv_folio_d);
        tvcambio = view.findViewById(R.id.tv_cambio_d);
        tvfolio.setText(folio);
        btnenviarcorreos= view.findViewById(R.id.btnenviarcorreos);
        tvcambio.setText("$"+cambio);
        correos=view.findViewById(R.id.correos);
        imprimir = view.findViewById(R.id.sw_imprimir);
        // Checked here before any listener is attached, so this initial state triggers neither
        // toggle listener and the visibility of the email field comes from the layout.
        imprimir.setChecked(true);
        SharedPreferences preferences1 = activity.getSharedPreferences("numticket", Context.MODE_PRIVATE);
        // Copy count stored under "numveces"; a missing key gives 0, which imprimeTicket still
        // turns into one printed copy.
        vueltasss=preferences1.getInt("numveces",0);

        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        mac = preferences.getString("mac", "12:34:56:78:91:10");
        // The two switches act as a pair: turning one on turns the other off and shows or hides
        // the email field. The nested setChecked call fires the other listener only when it
        // changes state, and that listener sets this switch to the value it already has, so the
        // chain stops after one round.
        imprimir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    correos.setVisibility(View.GONE);
                    btnenviarcorreos.setChecked(false);
                }else {
                    correos.setVisibility(View.VISIBLE);
                    btnenviarcorreos.setChecked(true);
                }
            }
        });

        btnenviarcorreos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    correos.setVisibility(View.VISIBLE);
                    imprimir.setChecked(false);
                }else {
                    correos.setVisibility(View.GONE);
                    imprimir.setChecked(true);
                }
            }
        });

        listo = view.findViewById(R.id.btnlisto);
        listo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the stage counter so each click's spin loops wait for this click's
                // tasks rather than an earlier one.
                contador=0;


                // The payment inputs on Fragment_Pagar_2 are emptied before either path runs, even
                // if the email path later stops early.
                Fragment_Pagar_2.etefectivo.setText("");
                Fragment_Pagar_2.etdebito.setText("");
                Fragment_Pagar_2.etcredito.setText("");
                Fragment_Pagar_2.ettransBanc.setText("");
                if (imprimir.isChecked()) {
                    // AsyncTask.execute runs tasks one at a time on a shared background executor,
                    // so codes 1, 2 and 3 finish before code 4; code 4's onPostExecute starts
                    // printing, which relies on empresa, ventas and prueba having been filled
                    // first.
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.execute(GET_EMPRESA+"?basedatos="+basedatos, "1");

                    new ObtenerWebService().execute(GET_Ventas+"?Folio="+folio+"&basedatos="+basedatos, "2");

                    new ObtenerWebService().execute(GET_PRUEBA+"?Folio="+folio+"&basedatos="+basedatos, "3");

                    new ObtenerWebService().execute(GET_IMAGEN, "4");
                    // The cart is cleared and the dialog dismissed before the requests finish;
                    // printing later reads only this fragment's own fields, not the cart.
                    limpiarcarrito();
                    getDialog().dismiss();
                }else{
                    // Email path: the recipients typed by the user are trimmed, and an empty field
                    // only shows a toast.
                    auxcorreos=correos.getText().toString().trim();
                    if(!auxcorreos.isEmpty()) {

                        // The third argument becomes the "basedatos" member of the JSON body that
                        // request code 7 posts.
                        new ObtenerWebService().execute(POS_BUSCAR,"7",basedatos);

                        // Spins until request code 7 sets contador to 1. That task sets it after
                        // its finally block whether or not the request worked, so Mensaje can be
                        // empty when the loop ends.
                        while (contador<=0){
                            System.out.println(contador);
                        }
                        System.out.println(Mensaje);
                        System.out.println(Mensaje);
                        // Only the exact reply "si" continues; any other value leaves the dialog
                        // open, and the task's onPostExecute shows the missing-sender alert once
                        // this handler returns.
                        if ("si".equals(Mensaje)) {
                            hiloconexion = new ObtenerWebService();
                            hiloconexion.execute(GET_EMPRESA + "?basedatos=" + basedatos, "1");

                            new ObtenerWebService().execute(GET_Ventas + "?Folio=" + folio + "&basedatos=" + basedatos, "2");

                            new ObtenerWebService().execute(GET_PRUEBA + "?Folio=" + folio + "&basedatos=" + basedatos, "3");
                            // Waits for request code 3, which sets contador to 2 even when it
                            // fails; because tasks run one at a time, codes 1 and 2 have finished
                            // by then too.
                            while (contador<=1){
                                System.out.println(contador);

                            }

                            // checador is 1 only when request 3 parsed its data, so a failed
                            // totals request skips ticket creation and leaves the dialog open.
                            if (checador == 1) {
                                // CrearTiket sets contador to 3 on this same thread before
                                // returning, so the next loop exits at once; the loop after
                                // CrearTiketPDF exits the same way once it sets 4.
                                CrearTiket();
                                while (contador<=2){
                                    System.out.println(contador);
                                }
                                CrearTiketPDF(texto2);
                                while (contador<=3){
                                    System.out.println(contador);
                                }
                                System.out.println(contador);
                                System.out.println(contador);

                                // checador2 is set at the end of CrearTiket, so this is reached
                                // only when the ticket text was built without an exception.
                                if (checador2 == 1) {
                                    // revisar dominio de correo
                                    contador=0;
                                    acum=0;
                                    // Takes the part of the sender address after the first '@'; a
                                    // sender with no '@' makes array[1] throw. remitente is
                                    // written in the same loop that wrote Mensaje, so reaching
                                    // here with "si" means it was filled.
                                    String array[] = remitente.split("@");
                                    String correo = array[1];

                                    // Each known domain sets its SMTP host and then loops until
                                    // aux is 1 or 2: 1 shows a sent message, clears the cart and
                                    // dismisses, setting acum to 1; 2 shows a credential error and
                                    // sets acum to 2, leaving the dialog open.
                                    if ("yahoo.com".equals(correo)) {
                                        smtp = "smtp.mail.yahoo.com";
                                        while(acum<=0){
                                            if(aux==1){
                                                System.out.println("numero de repuesta es: "+aux);
                                                Toast.makeText(activity, "mensaje enviado",Toast.LENGTH_SHORT).show();
                                                limpiarcarrito();
                                                getDialog().dismiss();
                                                acum=1;
                                            }else if(aux==2){
                                                System.out.println("numero de repuesat es "+aux);
                                                Toast.makeText(activity, "Usuario o contraseña incorrecta, imprima tiket",Toast.LENGTH_SHORT).show();
                                                acum=2;
                                            }
                                            aux=0;
                                        }
                                        aux=0;

                                    } else if ("gmail.com".equals(correo)) {
                                        smtp = "smtp.gmail.com";
                                        while(acum<=0){
                                            if(aux==1){
                                                System.out.println("numero de repuesta es: "+aux);
                                                Toast.makeText(activity, "mensaje enviado",Toast.LENGTH_SHORT).show();
                                                acum=1;
                                                limpiarcarrito();
                                                getDialog().dismiss();
                                            }else if(aux==2){
                                                System.out.println("numero de repuesat es "+aux);
                                                Toast.makeText(activity, "Usuario o contraseña incorrecta,imprima tiket",Toast.LENGTH_SHORT).show();
                                                acum=2;
                                            }
                                        }
                                        aux=0;
                                    } else if ("hotmail.com".equals(correo)) {
                                        smtp = "smtp.live.com";
                                        while(acum<=0){
                                            if(aux==1){
                                                System.out.println("numero de repuesta es: "+aux);
                                                Toast.makeText(activity, "mensaje enviado",Toast.LENGTH_SHORT).show();
                                                acum=1;
                                                limpiarcarrito();
                                                getDialog().dismiss();
                                            }else if(aux==2){
                                                Toast.makeText(activity, "Usuario o contrseña incorrecta, imprima ticket",Toast.LENGTH_SHORT).show();
                                                acum=2;
                                            }
                                        }
                                        aux=0;
                                    } else {
                                        Toast.makeText(activity, "Correo remitente deber ser gmil, hotmail o yahoo, imprim tiket", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }else {
                        Toast.makeText(activity, "Escriba un correo",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    //consulta los servicios web segun el codigo recibido en params[1]
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Per-task result code, shadowing the fragment's aux; onPostExecute switches on it to
         * decide what to do on the UI thread.
         */
        int aux = 0;

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream;
            // params[0] is the full URL, params[1] the request code, and params[2] is read only by
            // code 7.
            String cadena2 = params[0];
            URL url = null;
            String devuelve = "";
            // Codes 1, 2 and 3 are matched as strings and the rest with Integer.parseInt, so a
            // non-numeric code other than these three throws NumberFormatException.
            if (params[1].equals("1")) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena2);
                    // The connection is wrapped by Firebase Performance Monitoring so the request
                    // is recorded; it is still used as a plain HttpURLConnection.
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // getResponseCode sends the GET request; any status other than 200 skips
                    // parsing, so empresa keeps whatever it held before, null on the first run.
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        inputStream = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBjecT necesita un String y tengo
                        // que tranformar el bufferReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        // The "Empresa" array gives five values per element, appended in a fixed
                        // order the ticket builders index by position.
                        JSONArray resultJSON2 = respuestaJSON.getJSONArray("Empresa");   // estraigo el JSONArray
                        empresa = new ArrayList<String>();
                        for (int i=0;i<resultJSON2.length();i++){
                            empresa.add(resultJSON2.getJSONObject(i).getString("RFC"));
                            empresa.add(resultJSON2.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(resultJSON2.getJSONObject(i).getString("Representante"));
                            empresa.add(resultJSON2.getJSONObject(i).getString("Telefono"));
                            empresa.add(resultJSON2.getJSONObject(i).getString("Domicilio"));

                        }
                        aux=1;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // Codes 1 to 5 return an empty string; onPostExecute acts on aux, not on this
                // value.
                return "";
            }
            else if(params[1].equals("2")){
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena2);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        inputStream = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBjecT necesita un String y tengo
                        // que tranformar el bufferReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        // Each element of "Cuenta" adds three entries, so ventas.size() is always
                        // a multiple of three, which the ticket column loop depends on.
                        JSONArray resultJSON= respuestaJSON.getJSONArray("Cuenta");   // estraigo el JSONArray
                        ventas = new ArrayList<String>();
                        for (int i=0;i<resultJSON.length();i++){
                            ventas.add(resultJSON.getJSONObject(i).getString("Cantidad"));
                            ventas.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            ventas.add(resultJSON.getJSONObject(i).getString("Importe"));

                        }
                        aux=2;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            }
            else if(params[1].equals("3")){

                HttpURLConnection con = null;
                try {
                    url = new URL(cadena2);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        inputStream = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBjecT necesita un String y tengo
                        // que tranformar el bufferReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        // The array is read under the key "Importe", and each element adds seven
                        // entries to prueba.
                        JSONArray resultJSON= respuestaJSON.getJSONArray("Importe");   // estraigo el JSONArray
                        prueba = new ArrayList<String>();
                        for (int i=0;i<resultJSON.length();i++){
                            prueba.add(resultJSON.getJSONObject(i).getString("Importe"));
                            prueba.add(resultJSON.getJSONObject(i).getString("Descripcion"));
                            prueba.add(resultJSON.getJSONObject(i).getString("Descuento"));
                            prueba.add(resultJSON.getJSONObject(i).getString("IVA"));
                            prueba.add(resultJSON.getJSONObject(i).getString("IEPS"));
                            prueba.add(resultJSON.getJSONObject(i).getString("Subtotal"));
                            prueba.add(resultJSON.getJSONObject(i).getString("Usuario"));

                        }
                        // checador is set only after every record parsed; an exception leaves it
                        // at its previous value.
                        checador = 1;
                        aux=3;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // Set outside the try, so the email path's wait for this stage ends whether the
                // request succeeded or failed.
                contador=2;
                return "";

            }else if (Integer.parseInt(params[1])==4) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena2);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        inputStream = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBjecT necesita un String y tengo
                        // que tranformar el bufferReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un JSONArray para poder acceder a los atributos (campos) de sus objetos.
                        JSONArray respuestaJSON = new JSONArray(result.toString());   //Creo un JSONArray a partir del StringBuilder pasado a cadena
                        // The response is a JSON array, not an object, and only its first
                        // element's "Imagen" is kept.
                        imagen = respuestaJSON.getJSONObject(0).getString("Imagen");  // extraigo la imagen del primer objeto
                        aux = 4;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // Set again after the finally block, so onPostExecute takes the logo branch and
                // starts printing even when this request failed; imagen then keeps its previous
                // value.
                aux = 4;
                return "";
            }
            else if (Integer.parseInt(params[1]) == 5) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena2);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        inputStream = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBjecT necesita un String y tengo
                        // que tranformar el bufferReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        JSONArray resultJSON= respuestaJSON.getJSONArray("Folio"); // estraigo el JSONArray
                        cuentas_array = new ArrayList<String>();
                        for (int i=0;i<resultJSON.length();i++){
                            cuentas_array.add(resultJSON.getJSONObject(i).getString("Cuenta"));
                        }
                        // The adapter is created here on the background thread and only assigned;
                        // nothing in this class attaches it to a view.
                        cuentas_adap=new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, cuentas_array);

                        aux=5;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return "";
            }
            else if (Integer.parseInt(params[1]) == 7) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena2);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    // setDoOutput(true) turns the request into a POST so the JSON body below can
                    // be written.
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);

                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");

                    con.connect();

                    // For example, params[2] equal to "demo" produces the body
                    // {"basedatos":"demo"}.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("basedatos", params[2]);

                    //SEND DATA
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Reading the response code completes the POST after the body stream is
                    // closed.
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        inputStream = new BufferedInputStream(con.getInputStream()); // preparo la cadena de entrada
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBjecT necesita un String y tengo
                        // que tranformar el bufferReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        // Paso toda la entrada al StringBuilder
                        }
                        reader.close();

                        //Creamos un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del StringBuilder pasado a cadena
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Existente");  // estraigo el JSONArray

                        aux = 7;

                        // Each element overwrites the three values, so with several records the
                        // last one wins.
                        for (int i = 0; i < resultJSON.length(); i++) {
                            devuelve = resultJSON.getJSONObject(i).getString("Mensaje");
                            remitente = resultJSON.getJSONObject(i).getString("Correo");
                            password = resultJSON.getJSONObject(i).getString("Password");

                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // These run after the finally block, so Mensaje and contador are always updated,
                // with Mensaje empty when the request or parsing failed; setting contador last
                // means the click handler sees Mensaje already assigned.
                aux = 7;
                Mensaje=devuelve;
                contador=1;
                return devuelve;
            }
            // Any numeric code without a branch returns null and leaves aux at 0, so onPostExecute
            // does nothing.
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String resultado) {
            // Runs on the UI thread after doInBackground; only codes 4 and 7 have effects here.
            switch (aux) {
                case 3 :
                    imprimir.isChecked();
                    break;
                case 4:
                    // Decodes the Base64 logo into bytes and a Bitmap. BitmapFactory returns null
                    // for bytes it cannot decode, in which case printPhoto skips the logo.
                    decodedString_byron = android.util.Base64.decode(imagen, android.util.Base64.DEFAULT);

                    decodedString = android.util.Base64.decode(imagen, android.util.Base64.DEFAULT);
                    decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    // Starts printing with the stored copy count and zero copies already made.
                    imprimeTicket(vueltasss,0);

                    break;
                case 7:
                    // resultado is what doInBackground returned for code 7, so an empty reply from
                    // a failed request also shows this alert.
                    if (!"si".equals(resultado)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("No se puede enviar tiket porque no a registrado un correo. Proporcione uno en el apartado de \"Configurar Correo\". \n Sugerencia: imprima el tiket")
                                .setCancelable(false)
                                .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("ALERTA");
                        alert.show();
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

    /**
     * Static, so it acts on the static fields of the cart, catalog, payment and admin screens; it
     * touches views, so it must run on the UI thread, as it does from the click handler.
     */
    public static void limpiarcarrito(){
        RecyclerViewAdapter_2.con = 0;
        Fragment_Carrito_2.lstCarrito.clear();
        Fragment_Carrito_2.myAdapter.notifyDataSetChanged();
        RecyclerViewAdapter_2.canti.clear();
        RecyclerViewAdapter_2.partida = 0;
        RecyclerViewAdapter_2.clic = 0;
        RecyclerViewAdapter_2.ieps = 0;
        RecyclerViewAdapter_2.iva = 0;
        RecyclerViewAdapter_2.total = 0;
        // Restores the cart screen's empty-state text and hides its total and pay controls below.
        Fragment_Carrito_2.tvtotal.setText("SU CARRITO ESTA VACIO  ☹");
        Fragment_Catalogo_2.widget.setVisibility(View.GONE);
        Fragment_Pagar_2.efectivo = "";
        Fragment_Pagar_2.efectivoCal = "";
        Fragment_Pagar_2.cambio = 0;
        Fragment_Pagar_2.totalf.setText("$0,000.00");
        Fragment_Pagar_2.totale.setText("$00.00");
        Fragment_Pagar_2.cambio_f.setText("0,000.00");
        // Both payment buttons are disabled until a new cart is built.
        Fragment_Pagar_2.btn_met_Pagar.setEnabled(false);
        Fragment_Pagar_2.btnpagar.setEnabled(false);
        Fragment_Carrito_2.total.setVisibility(View.GONE);
        Fragment_Carrito_2.hr.setVisibility(View.GONE);
        Admin_Tienda_2.tv_car.setVisibility(View.GONE);
        Fragment_Carrito_2.pagarCarrito.setVisibility(View.GONE);
    }

    /**
     * Builds the ticket text on a new thread, opens an RFCOMM socket to the printer at mac, and
     * prints one copy per call, calling itself again until the wanted count is reached. Example
     * with veces = 2: the call (2, 0) computes vuel = 1, prints and calls (2, 1); that call
     * computes vuel = 2, which is not below 2, so it prints once more and stops, giving two
     * copies. With veces = 0, vuel = 1 is not below 0, so exactly one copy prints.
     */
    public void imprimeTicket(int veces, int vueltas) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket bluetoothSocket = null;
                try {
                    // Prepares a Looper for this worker thread, which Android requires before code
                    // on it creates a Handler; each call runs on a fresh thread, so prepare runs
                    // only once per thread.
                    Looper.prepare();

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//obtenemos el adpatador servidor del dispositivo
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {//nos aseguramos que que el adaptador realmente existe y que ademas esta habilitado

                        // getRemoteDevice throws IllegalArgumentException for a malformed address;
                        // the catch below then reports a print failure.
                        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);//obtenemos el dispositivo de bluetooth por medio de mac

                        if (bluetoothDevice != null) {
                            //UUID del perfil de puerto serie (SPP)
                            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);//creamos una conexion que es un socket para enviar cierta información al dispositivo

                            if (bluetoothSocket != null) {//si la conexion es diferente a null nos conectamos
                                // connect blocks until the printer accepts or the attempt fails,
                                // and a failure lands in the catch below.
                                bluetoothSocket.connect();
                                String texto="";
                                // The company header is skipped when the list is empty; a null
                                // list makes this call throw and the catch reports a print
                                // failure.
                                if(!empresa.isEmpty()){

                                    texto+="RFC: "+empresa.get(0)+"\n";
                                    texto+="Empresa: "+empresa.get(1)+"\n";
                                    texto+="Representante: "+empresa.get(2).replace("Ñ","N")+"\n";
                                    texto+="Telefono: "+empresa.get(3)+"\n";
                                    texto+="Direccion: "+empresa.get(4)+"\n";
                                }

                                texto+="Folio: "+folio+"\n";
                                texto+="Fecha: "+HoraInternetManager.getInstancia().obtenerHorayFechaFormateada()+"\n";
                                texto+="-----------------------------\n";

                                texto+="Cant.     Descripcion   Precio\n";


                                // Walks ventas three entries at a time into fixed-width columns;
                                // columna cycles 1, 2, 3 and back to 1.
                                int columna=1;
                                for(int i=0; i<ventas.size();i++){
                                    if(columna==1) {
                                        // Quantity column padded to 9 characters: length n gets 9
                                        // - n spaces, and anything longer than 8 is cut to 8 plus
                                        // one space. A zero-length value falls to the default,
                                        // where substring throws.
                                        switch (ventas.get(i).length()) {
                                            case 1:
                                                texto+=ventas.get(i)+"        ";
                                                break;
                                            case 2:
                                                texto+=ventas.get(i)+"       ";
                                                break;
                                            case 3:
                                                texto+=ventas.get(i)+"      ";
                                                break;
                                            case 4:
                                                texto+=ventas.get(i)+"     ";
                                                break;
                                            case 5:
                                                texto+=ventas.get(i)+"    ";
                                                break;
                                            case 6:
                                                texto+=ventas.get(i)+"   ";
                                                break;
                                            case 7:
                                                texto+=ventas.get(i)+"  ";
                                                break;
                                            case 8:
                                                texto+=ventas.get(i)+" ";
                                                break;
                                            default:
                                                texto+=ventas.get(i).substring(0,8)+" ";
                                                break;
                                        }
                                    }else if (columna==2){
                                        // Description column padded to 14 characters the same way,
                                        // with values longer than 13 cut to 13 plus one space.
                                        // Example: "Refresco" (8) gets 6 spaces, so a line "2",
                                        // "Refresco", "25.00" prints as 2 + 8 spaces, Refresco + 6
                                        // spaces, then 25.00.
                                        switch (ventas.get(i).length()) {
                                            case 1:
                                                texto+=ventas.get(i)+"             ";
                                                break;
                                            case 2:
                                                texto+=ventas.get(i)+"            ";
                                                break;
                                            case 3:
                                                texto+=ventas.get(i)+"           ";
                                                break;
                                            case 4:
                                                texto+=ventas.get(i)+"          ";
                                                break;
                                            case 5:
                                                texto+=ventas.get(i)+"         ";
                                                break;
                                            case 6:
                                                texto+=ventas.get(i)+"        ";
                                                break;
                                            case 7:
                                                texto+=ventas.get(i)+"       ";
                                                break;
                                            case 8:
                                                texto+=ventas.get(i)+"      ";
                                                break;
                                            case 9:
                                                texto+=ventas.get(i)+"     ";
                                                break;
                                            case 10:
                                                texto+=ventas.get(i)+"    ";
                                                break;
                                            case 11:
                                                texto+=ventas.get(i)+"   ";
                                                break;
                                            case 12:
                                                texto+=ventas.get(i)+"  ";
                                                break;
                                            case 13:
                                                texto+=ventas.get(i)+" ";
                                                break;
                                            default:
                                                texto+=ventas.get(i).substring(0,13)+" ";
                                                break;
                                        }
                                    }else if (columna==3) {
                                        // Price column ends the line: lengths 1 to 5 and 9 are
                                        // written as they are, 6 and 7 get two leading spaces, 8
                                        // gets one, and longer values are cut to their first 8
                                        // characters.
                                        switch (ventas.get(i).length()) {
                                            case 1:
                                                texto+=ventas.get(i)+"\n";
                                                break;
                                            case 2:
                                                texto+=ventas.get(i)+"\n";
                                                break;
                                            case 3:
                                                texto+=ventas.get(i)+"\n";
                                                break;
                                            case 4:
                                                texto+=ventas.get(i)+"\n";
                                                break;
                                            case 5:
                                                texto+=ventas.get(i)+"\n";
                                                break;
                                            case 6:
                                                texto+="  "+ventas.get(i)+"\n";
                                                break;
                                            case 7:
                                                texto+="  "+ventas.get(i)+"\n";
                                                break;
                                            case 8:
                                                texto+=" "+ventas.get(i)+"\n";
                                                break;
                                            case 9:
                                                texto+=ventas.get(i)+"\n";
                                                break;
                                            default:
                                                texto+=ventas.get(i).substring(0,8)+"\n";
                                                break;
                                        }
                                        // Resets to the first column and skips the increment
                                        // below, so the next entry starts a new line.
                                        columna=1;
                                        continue;
                                    }
                                    columna++;
                                }

                                texto+="-----------------------------\n";

                                // Totals come from the first prueba record by position: index 1 is
                                // labelled as payment type, then 5 subtotal, 3 IVA, 4 IEPS, 2
                                // discount, 0 total and 6 the user.
                                texto+="Tipo de pago: "+prueba.get(1)+"\n";
                                texto+="Subtotal: "+prueba.get(5)+"\n";
                                texto+="IVA: "+prueba.get(3)+"\n";
                                texto+="IEPS: "+prueba.get(4)+"\n";
                                texto+="Descuento: "+prueba.get(2)+"\n";
                                texto+="Total: "+prueba.get(0)+"\n";

                                texto+="Recibido: "+monto+"\n";
                                texto+="Cambio: "+cambio+"\n";
                                texto+="Atendido por: "+prueba.get(6);

                                texto += "\n\n\n";
                                // Pauses 1.5 s after connecting before handing the socket to
                                // Imprimiendo.
                                Thread.sleep(1500);

                                final int totalVeces=veces;
                                int vuel = vueltas;
                                System.out.println("termino");
                                // vuel counts the copy being printed now, starting from 1 on the
                                // first call.
                                vuel = vuel + 1;
                                System.out.println("vueltas: " + vuel);


                                if(vuel < totalVeces){
                                    Dialogo_VentaDone_2.this.Imprimiendo(bluetoothSocket,texto);
                                    // Imprimiendo sets verificar to 3 before it returns, so this
                                    // loop ends as soon as that call has started the writer
                                    // thread.
                                    while(verificar <=0) {

                                    }

                                    System.out.println("termino 2 dentro del if");
                                    // The 9 s pause spaces copies apart; it is longer than the 4 s
                                    // wait plus 1.5 s sleep inside Imprimiendo's thread, so the
                                    // previous copy's socket has been written and closed before
                                    // the next call opens a new one.
                                    Thread.sleep(9000);
                                    System.out.println("termino 3 dentro del if");
                                    // Starts a new thread for the next copy, which rebuilds the
                                    // text, including a fresh date, and opens its own socket.
                                    imprimeTicket(totalVeces,vuel);
                                }else {
                                    Dialogo_VentaDone_2.this.Imprimiendo(bluetoothSocket, texto);
                                    System.out.println("termino 4 dentro del else");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing adapter entry or list, ends here and is
                    // reported through Herramientas.falloImpresion with whatever socket was
                    // created.
                    e.getMessage();
                    Herramientas.falloImpresion(activity, bluetoothSocket);
                }
            }
        }).start();
    }

    /**
     * Starts a thread that waits _splashTime milliseconds, then writes the logo and the text to
     * the socket, flushes, closes the stream and the socket, and dismisses the progress dialog.
     * The caller is not blocked; only verificar tells it the thread has been started.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir){
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this){
                        // wait on the thread object itself serves as a timed pause; an interrupt
                        // is swallowed and the finally block prints anyway.
                        wait(_splashTime);
                    }

                } catch(InterruptedException e) {}
                finally {

                    try {
                        //mandamos a imprimir
                        OutputStream outputStream = socket.getOutputStream();
                        // The logo goes out before the text; printPhoto handles its own errors, so
                        // a missing logo does not stop the text.
                        printPhoto(outputStream);
                        // getBytes uses the platform default charset, which is why the ticket
                        // builders replace "Ñ" with "N" in the representative's name.
                        outputStream.write(textoImprimir.getBytes());

                        Thread.sleep(1500);
                        outputStream.flush();
                        outputStream.close();
                        if (socket != null) {
                            socket.close();//termina la conexion
                        }

                        // Closes any progress dialog on both success and failure paths.
                        DialogUtils.dismissProgressDialog(activity);
                    } catch (Exception e) {
                        DialogUtils.dismissProgressDialog(activity);
                        Herramientas.falloImpresion(activity, socket);
                    }

                }
            }
        };

        splashTread.start();

        // Set right after the writer thread starts, not when printing ends.
        verificar=3;
        System.out.println(verificar);
        System.out.println(verificar);

    }

    /**
     * Sends the decoded logo as printer command bytes produced by Utils.decodeBitmap, followed by
     * a line feed; a null bitmap or a failure only logs.
     */
    public void printPhoto(OutputStream opstream) {
        try {
            android.graphics.Bitmap bmp = decodedByte;
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(decodedByte);

                printText(command, opstream);

            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Write errors are printed and swallowed, so the caller continues with the ticket text.
     */
    private void printText(byte[] msg, OutputStream opstream) {
        try {
            opstream.write(msg);
            printNewLine(opstream);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Printer a new line using the basic class
    private void printNewLine(OutputStream opstream) {
        try {
            opstream.write(PrinterCommands.FEED_LINE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same ticket layout as imprimeTicket into the field texto2 for the PDF, on the
     * calling thread. Unlike imprimeTicket it reads the five company values without checking that
     * empresa is filled.
     */
    public void CrearTiket(){

        texto2+="RFC: "+empresa.get(0)+"\n";
        texto2+="Empresa: "+empresa.get(1)+"\n";
        texto2+="Representante: "+empresa.get(2).replace("Ñ","N")+"\n";
        texto2+="Telefono: "+empresa.get(3)+"\n";
        texto2+="Direccion: "+empresa.get(4)+"\n";

        texto2+="Folio: "+folio+"\n";
        texto2+="Fecha: "+HoraInternetManager.getInstancia().obtenerHorayFechaFormateada()+"\n";
        texto2+="-----------------------------\n";

        texto2+="Cant.     Descripcion   Precio\n";


        // Same three-column layout as the print loop: widths 9 and 14, then the price and a
        // newline.
        int columna=1;
        for(int i=0; i<ventas.size();i++){
            if(columna==1) {
                switch (ventas.get(i).length()) {
                    case 1:
                        texto2+=ventas.get(i)+"        ";
                        break;
                    case 2:
                        texto2+=ventas.get(i)+"       ";
                        break;
                    case 3:
                        texto2+=ventas.get(i)+"      ";
                        break;
                    case 4:
                        texto2+=ventas.get(i)+"     ";
                        break;
                    case 5:
                        texto2+=ventas.get(i)+"    ";
                        break;
                    case 6:
                        texto2+=ventas.get(i)+"   ";
                        break;
                    case 7:
                        texto2+=ventas.get(i)+"  ";
                        break;
                    case 8:
                        texto2+=ventas.get(i)+" ";
                        break;
                    default:
                        texto2+=ventas.get(i).substring(0,8)+" ";
                        break;
                }
            }else if (columna==2){
                switch (ventas.get(i).length()) {
                    case 1:
                        texto2+=ventas.get(i)+"             ";
                        break;
                    case 2:
                        texto2+=ventas.get(i)+"            ";
                        break;
                    case 3:
                        texto2+=ventas.get(i)+"           ";
                        break;
                    case 4:
                        texto2+=ventas.get(i)+"          ";
                        break;
                    case 5:
                        texto2+=ventas.get(i)+"         ";
                        break;
                    case 6:
                        texto2+=ventas.get(i)+"        ";
                        break;
                    case 7:
                        texto2+=ventas.get(i)+"       ";
                        break;
                    case 8:
                        texto2+=ventas.get(i)+"      ";
                        break;
                    case 9:
                        texto2+=ventas.get(i)+"     ";
                        break;
                    case 10:
                        texto2+=ventas.get(i)+"    ";
                        break;
                    case 11:
                        texto2+=ventas.get(i)+"   ";
                        break;
                    case 12:
                        texto2+=ventas.get(i)+"  ";
                        break;
                    case 13:
                        texto2+=ventas.get(i)+" ";
                        break;
                    default:
                        texto2+=ventas.get(i).substring(0,13)+" ";
                        break;
                }
            }else if (columna==3) {
                switch (ventas.get(i).length()) {
                    case 1:
                        texto2+=ventas.get(i)+"\n";
                        break;
                    case 2:
                        texto2+=ventas.get(i)+"\n";
                        break;
                    case 3:
                        texto2+=ventas.get(i)+"\n";
                        break;
                    case 4:
                        texto2+=ventas.get(i)+"\n";
                        break;
                    case 5:
                        texto2+=ventas.get(i)+"\n";
                        break;
                    case 6:
                        texto2+="  "+ventas.get(i)+"\n";
                        break;
                    case 7:
                        texto2+="  "+ventas.get(i)+"\n";
                        break;
                    case 8:
                        texto2+=" "+ventas.get(i)+"\n";
                        break;
                    case 9:
                        texto2+=ventas.get(i)+"\n";
                        break;
                    default:
                        texto2+=ventas.get(i).substring(0,8)+"\n";
                        break;
                }
                columna=1;
                continue;
            }
            columna++;
        }

        texto2+="-----------------------------\n";

        // Totals use the same positions of the first prueba record as the printed ticket.
        texto2+="Tipo de pago: "+prueba.get(1)+"\n";
        texto2+="Subtotal: "+prueba.get(5)+"\n";
        texto2+="IVA: "+prueba.get(3)+"\n";
        texto2+="IEPS: "+prueba.get(4)+"\n";
        texto2+="Descuento: "+prueba.get(2)+"\n";
        texto2+="Total: "+prueba.get(0)+"\n";

        texto2+="Recibido: "+monto+"\n";
        texto2+="Cambio: "+cambio+"\n";
        texto2+="Atendido por: "+prueba.get(6);


        texto2+="\n\n\n";
        // These two writes signal the email path that the text is ready: checador2 allows
        // mail-host selection and contador 3 releases the wait that follows this call.
        checador2=1;
        contador=3;
    }

    //CREAR TIKET EN PDF
    public void CrearTiketPDF(final String texto) {
        // Writes texto2 into a PDF named after the folio through PlantillaPDF, then opens it for
        // viewing; the calls follow the order name, open, metadata, title, paragraph, read name,
        // close, view.
        Date horaActual = HoraInternetManager.getInstancia().getHoraActual();
        // The pattern gives day, abbreviated month name in the default locale, and four-digit
        // year, joined by hyphens.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String fechaActual = dateFormat.format(horaActual);

        plantillaPDF = new PlantillaPDF(activity, "Tickets");
        // Folio 125, for example, produces the file name "Tiket_125.pdf".
        plantillaPDF.setNombrePDF("Tiket_" + folio + ".pdf");
        plantillaPDF.openDocument();
        // The company name from empresa index 1 goes into the PDF metadata, so empresa must be
        // filled before this call.
        plantillaPDF.addMetaData("Tiket_" + folio, "Tiketcliente", empresa.get(1));
        plantillaPDF.addTitle("Tiket clinte", "Tiket", fechaActual);

        // The paragraph is taken from the field texto2 built by CrearTiket; the method's texto
        // parameter is not read.
        plantillaPDF.addParagraph(texto2);

        // The full file name is read before closeDocument and kept in nombreDelPDF.
        nombreDelPDF = plantillaPDF.getNombreCompletoPDF();
        plantillaPDF.closeDocument();
        // contador becomes 4 before viewPDF, which releases the click handler's last wait once
        // this method returns.
        contador=4;
        plantillaPDF.viewPDF();

    }
}
