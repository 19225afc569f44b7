/*
 * Shows one candidate's curriculum, loaded by the id passed in the launching intent, and lets the
 * user send that candidate a link request with a chosen permission. onCreate binds the text views,
 * wires the link button to a confirmation dialog, and starts an ObtenerWebService task in mode 2
 * to load the record. The task posts JSON to a server script on a background thread. In mode 2 it
 * stores the record's fields in llenarArray, and onPostExecute then calls llenarDatos on the UI
 * thread. In mode 3 it posts the link request and toasts the server's reply, with the aux field
 * telling onPostExecute which mode succeeded.
 */
package com.selnebex.adminposempresarial;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class usuario_curriculum extends AppCompatActivity {

    private final String IP = "https://www.servidor.example/wbsEmpresarial";
    /**
     * Both endpoints are built on the IP base, so changing the server host means editing only that
     * constant.
     */
    private final String GET_CURRICULUM_ID = IP+"/select_curriculum_id.php";
    private final String EnviarVinculacion = IP+"/EnviarVinculacion.php";

    private TextView nombre, apellido, correo, celular, fecha_nacimiento, puesto, pais,
            estado, ciudad, codigo_postal, direccion, resumen, experiencia, formacion,
            cursos, idiomas, extracurricular, hobbies;
    private CardView btn_vincular;

    /**
     * Holds the curriculum fields as a flat list in the fixed order the parse loop adds them;
     * llenarDatos reads it by index, so the two must change together.
     */
    private ArrayList<String> llenarArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_curriculum);

        // The launching intent must carry the extras "id" and "nombre". "id" is the record to load
        // and the target of the link request, and "nombre" is only shown in the dialog text.
        String buscarId = getIntent().getExtras().getString("id");
        String nombreTemp = getIntent().getExtras().getString("nombre");

        nombre = findViewById(R.id.nombre_curriculum);
        apellido = findViewById(R.id.apellido_curriculum);
        correo = findViewById(R.id.coreo_curriculum);
        celular = findViewById(R.id.celular_curriculum);
        fecha_nacimiento = findViewById(R.id.nacimiento_curriculum);
        puesto = findViewById(R.id.puesto_curriculum);
        pais = findViewById(R.id.pais_curriculum);
        estado = findViewById(R.id.estado_curriculum);
        ciudad = findViewById(R.id.ciudad_curriculum);
        codigo_postal = findViewById(R.id.cp_curriculum);
        direccion = findViewById(R.id.direccion_curriculum);
        resumen = findViewById(R.id.resumen_profesional_curriculum);
        experiencia = findViewById(R.id.experiencia_curriculum);
        formacion = findViewById(R.id.formacion_curriculum);
        cursos = findViewById(R.id.cursos_curriculum);
        idiomas = findViewById(R.id.idiomas_curriculum);
        extracurricular = findViewById(R.id.extracurricular_curriculum);
        hobbies = findViewById(R.id.hobbies_curriculum);
        btn_vincular = findViewById(R.id.vincular_cuenta);

        // The dialog text and the values sent both read static members of subcuentas_crear, so
        // that class's state must already be set when this button is pressed.
        btn_vincular.setOnClickListener((View v) -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea en enviar la vinculacion a "+nombreTemp+" con permisos de "+ subcuentas_crear.Spermiso.getSelectedItem()+"?")
                    .setCancelable(false)
                    .setPositiveButton("SI, ENVIAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Mode 3 params are the endpoint, "3", the candidate id,
                            // subcuentas_crear.basedatos, and the permisos_array entry at the
                            // spinner's selected position. The message shows the spinner's item
                            // while the value sent comes from permisos_array at that same
                            // position, so both must list permissions in the same order.
                            new ObtenerWebService().execute(EnviarVinculacion, "3", buscarId, subcuentas_crear.basedatos,subcuentas_crear.permisos_array.get(subcuentas_crear.Spermiso.getSelectedItemPosition()));

                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton("NO, CANCELAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling sends nothing, and setCancelable(false) above means only
                            // these two buttons can close the dialog.
                            dialog.cancel();
                        }
                    });
            AlertDialog dialogo = builder.create();
            dialogo.setTitle("ALERTA");
            dialogo.show();

        });


        // Runs on every onCreate, so a recreated activity, for example after rotation, fetches the
        // curriculum again.
        new ObtenerWebService().execute(GET_CURRICULUM_ID, "2", buscarId);




    }

    /**
     * Must run only after a mode 2 parse has filled llenarArray with at least one record of 20
     * entries, and it reads the first record only. The indexes follow the add order: 1 is Nombres,
     * 8 is FechaNacimiento and 19 is Puesto, while 0 (Curriculum) and 18 (ID) are not displayed. A
     * second record would start at index 20 and is never shown.
     */
    public void llenarDatos(){
        nombre.setText(llenarArray.get(1));
        apellido.setText(llenarArray.get(2));
        correo.setText(llenarArray.get(3));
        celular.setText(llenarArray.get(4));
        fecha_nacimiento.setText(llenarArray.get(8));
        puesto.setText(llenarArray.get(19));
        pais.setText(llenarArray.get(5));
        estado.setText(llenarArray.get(6));
        ciudad.setText(llenarArray.get(7));
        codigo_postal.setText(llenarArray.get(9));
        direccion.setText(llenarArray.get(10));
        resumen.setText(llenarArray.get(11));
        experiencia.setText(llenarArray.get(12));
        formacion.setText(llenarArray.get(13));
        cursos.setText(llenarArray.get(14));
        idiomas.setText(llenarArray.get(15));
        extracurricular.setText(llenarArray.get(16));
        hobbies.setText(llenarArray.get(17));
    }

    /**
     * An inner class, so onPostExecute can call llenarDatos and reach the activity's fields. Each
     * execute call uses a fresh instance, so aux starts at 0 every time.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String>{


        /**
         * Stays 0 until a mode finishes successfully, then becomes 2 or 3, and onPostExecute
         * switches on it.
         */
        int aux;

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null;
            int temp = Integer.parseInt(params[1]);
            String respuesta = "";

            if (temp == 2){

                HttpURLConnection httpURLConnection = null;
                try {

                    url = new URL(cadena);
                    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setDoInput(true);
                    // setDoOutput(true) makes HttpURLConnection send the body with POST instead of
                    // GET.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    // The mode 2 body is {"id": <id>} with a lowercase key, unlike the "ID" key
                    // sent in mode 3.
                    jsonParam.put("id", params[2]);

                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();

                    // getResponseCode waits for the server's reply to the body written above; any
                    // status other than 200 skips parsing entirely.
                    int respuestaServe = httpURLConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuestaServe == HttpURLConnection.HTTP_OK){

                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        // readLine drops line breaks, so the lines are joined directly, which JSON
                        // parsing tolerates.
                        while ((line=br.readLine()) != null){
                            result.append(line);
                        }
                        br.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // The response must be an object holding a "Curriculum" array; a missing
                        // key or a missing field in any element throws JSONException and lands in
                        // the catch below.
                        JSONArray results = respuestaJSON.getJSONArray("Curriculum");
                        llenarArray = new ArrayList<>();

                        // Each element adds exactly 20 strings, and an empty array leaves
                        // llenarArray empty while still setting aux to 2.
                        for (int i=0;i<results.length();i++){
                            llenarArray.add(results.getJSONObject(i).getString("Curriculum"));
                            llenarArray.add(results.getJSONObject(i).getString("Nombres"));
                            llenarArray.add(results.getJSONObject(i).getString("Apellidos"));
                            llenarArray.add(results.getJSONObject(i).getString("Correo"));
                            llenarArray.add(results.getJSONObject(i).getString("Celular"));
                            llenarArray.add(results.getJSONObject(i).getString("Pais"));
                            llenarArray.add(results.getJSONObject(i).getString("Estado"));
                            llenarArray.add(results.getJSONObject(i).getString("Ciudad"));
                            llenarArray.add(results.getJSONObject(i).getString("FechaNacimiento"));
                            llenarArray.add(results.getJSONObject(i).getString("CodigoPostal"));
                            llenarArray.add(results.getJSONObject(i).getString("Direccion"));
                            llenarArray.add(results.getJSONObject(i).getString("ResumenProfesional"));
                            llenarArray.add(results.getJSONObject(i).getString("ExperienciaLaboral"));
                            llenarArray.add(results.getJSONObject(i).getString("FormacionAcademica"));
                            llenarArray.add(results.getJSONObject(i).getString("Cursos"));
                            llenarArray.add(results.getJSONObject(i).getString("Idiomas"));
                            llenarArray.add(results.getJSONObject(i).getString("Actividades"));
                            llenarArray.add(results.getJSONObject(i).getString("Hobbies"));
                            llenarArray.add(results.getJSONObject(i).getString("ID"));
                            llenarArray.add(results.getJSONObject(i).getString("Puesto"));

                        }

                        // aux is set only after a 200 response parses completely. On any other
                        // status or exception it stays 0; onPostExecute then fills nothing and
                        // shows the message that a caught exception leaves.
                        aux = 2;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    respuesta = "No se pudo cargar el curriculum";
                } catch (IOException e) {
                    e.printStackTrace();
                    respuesta = "No se pudo cargar el curriculum";
                } catch (JSONException e) {
                    e.printStackTrace();
                    respuesta = "No se pudo cargar el curriculum";
                } finally {
                    // disconnect runs after both success and failure, releasing the connection
                    // either way.
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }

            }else if(Integer.parseInt(params[1]) == 3){

                HttpURLConnection httpURLConnection = null;
                try {

                    url = new URL(cadena);
                    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    // The mode 3 body has the form {"ID": params[2], "BaseDatos": params[3],
                    // "Permiso": params[4]}.
                    jsonParam.put("ID", params[2]);
                    jsonParam.put("BaseDatos", params[3]);
                    jsonParam.put("Permiso", params[4]);

                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());

                    writer.flush();
                    writer.close();

                    int respuestaServe = httpURLConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuestaServe == HttpURLConnection.HTTP_OK){

                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while ((line=br.readLine()) != null){
                            result.append(line);
                        }
                        br.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray results = respuestaJSON.getJSONArray("Enviar");

                        // Only the last element's Mensaje survives the loop; with an empty array,
                        // respuesta stays "" and case 3 toasts an empty text.
                        for (int i=0;i<results.length();i++){
                            respuesta = results.getJSONObject(i).getString("Mensaje");
                        }

                        // As in mode 2, aux is set only after a 200 response parses fully.
                        // Otherwise the server's message is not shown.
                        aux = 3;

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    respuesta = "No se pudo enviar la vinculacion";
                } catch (IOException e) {
                    e.printStackTrace();
                    respuesta = "No se pudo enviar la vinculacion";
                } catch (JSONException e) {
                    e.printStackTrace();
                    respuesta = "No se pudo enviar la vinculacion";
                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }

            }else{
                // null reaches onPostExecute with aux at 0, so the default branch shows nothing.
                return null;
            }

            return respuesta;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, which is why llenarDatos can set the views from here rather
            // than from doInBackground.
            switch (aux){
                case 2:
                    llenarDatos();
                    break;
                case 3:
                    Toast.makeText(usuario_curriculum.this, s, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Reached only after a failure: it shows the catch message but skips the ""
                    // left by a non-200 reply without an exception, and the null returned for an
                    // unknown mode.
                    if (s != null && !s.isEmpty()) {
                        Toast.makeText(usuario_curriculum.this, s, Toast.LENGTH_SHORT).show();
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
