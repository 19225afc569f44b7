package com.selnebex.adminposempresarial.Tienda_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for opening (opc 1) or closing (opc 2) the cash register. It takes "titulo" and "opc"
 * from its arguments and "usuario" and "basedatos" from the host activity's intent.
 */
public class Caja_2 extends DialogFragment {

    //Dialog para Apertura o cierre de caja
    TextView titulo;
    EditText monto;
    Button aceptar;
    String usuario, basedatos;
    int opc;

    String IP = "https://www.pos-servicio.example/wbs";
    String Abrir_Caja = IP + "/Abrir_Caja.php";
    String Cerrar_Caja = IP + "/Cerrar_Caja.php";

    //se crea el objeto para llamar al web service
    ObtenerWebService hiloconexion;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.caja_2, null, false);
        // The host intent must carry extras, because getExtras() returns null when the intent has
        // none. The same Bundle is read again for "basedatos".
        usuario             = getActivity().getIntent().getExtras().getString("usuario");
        basedatos           = getActivity().getIntent().getExtras().getString("basedatos");
        titulo                  = view.findViewById(R.id.tv_title_caja);
        monto                   = view.findViewById(R.id.et_monto);
        aceptar                 = view.findViewById(R.id.btn_confirmar_caja);

        // Without arguments opc stays 0, and pressing the accept button sends nothing.
        if (getArguments() != null)
        {
            titulo.setText(getArguments().getString("titulo"));
            opc = getArguments().getInt("opc");
        }

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Aqui se envia la informacion los paramentros de esta funcion son: el nombre de la url que sirve para especificar el id o la accion a realizar y los datos que se van a enviar por medio del json
                if (opc == 1) {
                    System.out.println("datos: usuario: "+usuario +" fondo: "+monto.getText().toString());
                    hiloconexion = new ObtenerWebService();
                    // The second value picks the branch in doInBackground ("2" opens). "0" is sent
                    // as "caja". The order must match params[2] to params[5] there.
                    hiloconexion.execute(Abrir_Caja, "2", usuario, "0", monto.getText().toString(),basedatos);
                } else if (opc == 2) {
                    hiloconexion = new ObtenerWebService();
                    // The close request passes only five values, and branch "3" never reads
                    // params[5], so basedatos is not sent when closing.
                    hiloconexion.execute(Cerrar_Caja, "3", usuario, "0", monto.getText().toString());
                }
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Whatever a caller passes, the fragment stays non-cancelable. It leaves only through
        // dismiss after opening or by finishing the activity after closing.
        super.setCancelable(false);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Runs the open or close request off the main thread. estado, Mensaje and this task's own opc
     * are written in the background and read in onPostExecute. This opc is separate from the
     * fragment's opc.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        ArrayList<String> productos;
        int opc, estado;
        String Mensaje;
        List<Catalogo_2> catalogoList;
        RecyclerViewAdapter_2 myAdapter1;
        ArrayAdapter<String> adaptador1;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            HttpURLConnection urlConnection = null;
            // params[1] selects the request: 2 opens, 3 closes, and any other number returns null.
            if (Integer.parseInt(params[1]) == 2) {//Dependiendo el parametro que le llegue se sabe que hay que hacer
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
                    jsonParam.put("usuario", params[2]);
                    jsonParam.put("caja", params[3]);
                    jsonParam.put("fondo", params[4]);
                    jsonParam.put("basedatos", params[5]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    //Recibiendo el JSON
                    int HttpResult = urlConnection.getResponseCode(); //obtenemos el codigo que regresa el web service
                    StringBuilder sb = new StringBuilder(); //se prepara un StringBuilder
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
                        // The value is discarded. The call only makes a response without "estado"
                        // throw JSONException, which ends the task with opc 0.
                        respuestaJSON.getString("estado");      //estado es el nombre del campo el JSON
                        JSONArray ProductoJSON = respuestaJSON.getJSONArray("Producto");   //Producto es el nombre del JSONArray
                        // opc is set only after "estado" and "Producto" both parsed, so a failed
                        // parse shows only the error message.
                        opc=2;
                        // Only the last element's "Estado" is kept. An empty array leaves estado
                        // at 0, which does not count as opened.
                        for(int i = 0; i<ProductoJSON.length(); i++){
                            estado = ProductoJSON.getJSONObject(i).getInt("Estado");
                        }
                        return "";
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return "Error de conexión con el servidor";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error de conexión con el servidor";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Error de conexión con el servidor";
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // A non-200 reply ends here with "". Because opc was never set, onPostExecute takes
                // neither case.
                return "";
            } else if (Integer.parseInt(params[1]) == 3) {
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
                    jsonParam.put("usuario", params[2]);
                    jsonParam.put("caja", params[3]);
                    jsonParam.put("fondo", params[4]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    //Recibiendo el JSON
                    int HttpResult = urlConnection.getResponseCode(); //obtenemos el codigo que regresa el web service
                    StringBuilder sb = new StringBuilder(); //se prepara un StringBuilder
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
                        respuestaJSON.getString("estado");      //estado es el nombre del campo el JSON
                        JSONArray ProductoJSON = respuestaJSON.getJSONArray("Producto");   //Producto es el nombre del JSONArray
                        // As in the open branch, opc marks success only after the response parsed.
                        opc=3;
                        // The last element's "Mensaje" wins.
                        for(int i = 0; i<ProductoJSON.length(); i++){
                            Mensaje = ProductoJSON.getJSONObject(i).getString("Mensaje");
                        }
                        return "";
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return "Error de conexión con el servidor";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error de conexión con el servidor";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Error de conexión con el servidor";
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String resultado) {
            // Both request branches return "" unless an exception was caught, in which case the
            // returned message is shown. Otherwise the switch on opc decides what the user sees.
            if (!resultado.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
            } else {

                switch (opc) {
                    case 2:
                        // Only Estado 1 closes the dialog. Any other value leaves it open so the
                        // amount can be sent again.
                        if (estado == 1){
                            Toast.makeText(getActivity().getApplicationContext(), "Caja abierta con exito", Toast.LENGTH_SHORT).show();
                            getDialog().dismiss();
                        }
                        break;
                    case 3:
                        // The comparison is exact and case-sensitive against "OK". On success the
                        // whole host activity finishes, not just the dialog.
                        if ("OK".equals(Mensaje)){
                            Toast.makeText(getActivity().getApplicationContext(), "Caja cerrada con exito", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                        break;
                }
            }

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
