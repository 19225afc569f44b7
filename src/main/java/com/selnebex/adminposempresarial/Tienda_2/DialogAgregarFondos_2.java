package com.selnebex.adminposempresarial.Tienda_2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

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
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that posts a fund entry (usuario, fondo, descripcion, basedatos) and shows the server's
 * "Mensaje" as a toast.
 */
public class DialogAgregarFondos_2 extends AppCompatDialogFragment {
    private EditText fondo,textoDescripcion;
    private Button agregar,cancelar;
    private ProgressDialog progress;
    private String auxFondo,auxDescripcion,usuario,basedatos;
    private String agregarFondos = "https://www.pos-servicio.example/wbs/agregar_Fondos.php";
    private ObtenerWebService hiloconexion;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_agregarfondos_2, null);
        builder.setView(view)
                .setView(view)
                .setTitle("Agrege Fondos");

        /*Variables para recibir el usuario y la base de datos desde el intent*/
        usuario           = getActivity().getIntent().getExtras().getString("usuario");
        // Both values come from the host activity's intent extras, which must be present.
        basedatos         = getActivity().getIntent().getExtras().getString("basedatos");

        fondo           = view.findViewById(R.id.cantidad);
        agregar         = view.findViewById(R.id.agregarFondo);
        cancelar        = view.findViewById(R.id.cancelar);
        textoDescripcion= view.findViewById(R.id.descipcion);

        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auxFondo = fondo.getText().toString().trim();
                auxDescripcion = textoDescripcion.getText().toString().trim();
                // Both fields must be non-empty after trimming. fondo is sent as text without
                // parsing, so any non-blank string reaches the service.
                if (!auxFondo.isEmpty() && !auxDescripcion.isEmpty()){
                    // The progress dialog is shown before the task starts and is dismissed only in
                    // onPostExecute.
                    progress = ProgressDialog.show(getActivity(), "Cargando",
                            "Espera por favor...", true);
                    hiloconexion = new ObtenerWebService();
                    // The order must match params[1] to params[4] in doInBackground: usuario,
                    // fondo, descripcion, basedatos.
                    hiloconexion.execute(agregarFondos, usuario, auxFondo,auxDescripcion,basedatos);
                }else{
                    Toast.makeText(getActivity(), "Faltan datos por llenar", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return builder.create();
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        // Kept for onPostExecute, which may run after the dialog was closed and the fragment detached.
        private final Activity activity = getActivity();

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            HttpURLConnection urlConnection = null;
            // Starts empty, so a non-200 code or any caught exception returns "", which
            // onPostExecute tells as a connection error.
            String Mensaje = "";
            try {
                url = new URL(cadena);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                //Conexión
                urlConnection.connect(); //abre la conexión

                //Enviando el JSON
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("usuario", params[1]);
                jsonParam.put("fondo", params[2]);
                jsonParam.put("descripcion", params[3]);
                jsonParam.put("basedatos", params[4]);


                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonParam.toString());
                writer.flush();
                writer.close();

                //Recibiendo el JSON
                int HttpResult = urlConnection.getResponseCode(); //obtenemos el codigo que regresa el web service
                StringBuilder sb = new StringBuilder(); //se prepara un StringBuilder
                // Only HTTP 200 is read. Any other status skips to the final return with "".
                if (HttpResult == HttpURLConnection.HTTP_OK) { //Si el codigo de verificacion es igual a HttpURLConnection.HTTP_OK
                    BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
                    //el inputStream obtiene la bandera de aceptacion de datos, el BufferedInputStream se encarga de recibir los datos que se devuelven en el JSOn
                    //BufferedReader lee el flujo de datos generado en informacion
                    String line;
                    while ((line = br.readLine()) != null) { //leemos linea por linea
                        sb.append(line); //agregamos la linea al StringBuilder
                    }
                    br.close();
                    JSONObject respuestaJSON = new JSONObject(sb.toString());   //parseamos la informacion obtenida en el StringBuilder
                    // The reply must hold a "Caja" array. A missing key throws JSONException,
                    // which is caught and yields "".
                    JSONArray ProductoJSON = respuestaJSON.getJSONArray("Caja");   //Caja es el nombre del JSONArray
                    // Each pass overwrites Mensaje, so the last element's text is returned. An
                    // empty array keeps "".
                    for (int i = 0; i < ProductoJSON.length(); i++) {
                        //se puede acceder a la infomacion por medio del getString("Nombre del campo que se quiere obtener")
                        Mensaje = ProductoJSON.getJSONObject(i).getString("Mensaje");
                    }

                    return Mensaje;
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
            return Mensaje;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String resultado) {
            // Runs for every outcome: the progress dialog closes and the result is shown. The fund
            // dialog closes only with the server's message; without one it stays, to try again.
            progress.dismiss();
            Toast.makeText(activity, resultado.isEmpty() ? "Error de conexión con el servidor" : resultado, Toast.LENGTH_SHORT).show();
            if (!resultado.isEmpty() && getDialog() != null) getDialog().dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String resultado) {
            super.onCancelled(resultado);
        }
    }
}
