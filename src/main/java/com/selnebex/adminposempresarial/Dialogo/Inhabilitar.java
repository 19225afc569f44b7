/*
 * Shows a dialog that disables one brand. It fills two fields from a "palabra" argument of the
 * form ID, eighteen spaces, description. On Aceptar it posts that ID with Modo "0" to a PHP
 * endpoint through an AsyncTask, along with the user and database name taken from the host
 * activity's intent extras. The task parses the reply's "insertar" array into two lists split by
 * each entry's Modo and wraps them in adapters. A host activity that implements OnInputListener is
 * picked up in onAttach.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.R;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inhabilitar extends DialogFragment {
    TextView folio;
    TextView nombre;
    String marca;
    public OnInputListener mOnInputListener;
    ObtenerWebService hiloconexion;
    /**
     * Base address that both endpoint strings below are built on.
     */
    String IP = "https://www.pos-backend.example/wbsEmpresarial";

    String UPDATE = IP+"/Inhabilitar_Marca.php";;
    String GET_Activos = IP+"/select_marcas.php";
    /**
     * usuario and basedatos come from the host activity's intent extras and are sent with every
     * request.
     */
    String idd,usuario,basedatos;

    TextView id_2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view1 = inflater.inflate(R.layout.inhabilitar_marca,null);
        folio = view1.findViewById(R.id.et_foledit_i);
        nombre = view1.findViewById(R.id.et_nomedit_i);
        // getExtras() must return non-null here, because usuario and basedatos are read from it
        // without a check.
        Bundle bundle = getActivity().getIntent().getExtras();
        usuario = bundle.getString("usuario");
        basedatos = bundle.getString("basedatos");
        final Button aceptar = view1.findViewById(R.id.btn_crear_i);
        Button cancelar = view1.findViewById(R.id.btn_cancelar_i);
        // marca is set only when arguments exist, and the else branch below relies on that.
        if(getArguments() != null)
            marca = getArguments().getString("palabra");


        if(getArguments() == null)
        {
            Toast.makeText(getActivity(), "No recibi nada", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The separator is eighteen spaces, the same joiner the task uses when it builds list
            // entries, so "12" + separator + "Cafe" gives folio "12" and nombre "Cafe"; a value
            // without the separator leaves aux with one element and aux[1] throws
            // ArrayIndexOutOfBoundsException.
            String []aux = marca.split("                  ");
            folio.setText(aux[0]);
            nombre.setText(aux[1]);
            nombre.requestFocus();
            nombre.setSelectAllOnFocus(true);
        }
        
        //--------------------------COMPROBACION BOTONES--------------------------//
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name blocks the request; the folio sent is whatever the folio
                // field holds.
                if(nombre.getText().toString().equals(""))
                    Toast.makeText(getActivity(), "Ingresa un Nombre de Marca", Toast.LENGTH_SHORT).show();
                else
                {
                    hiloconexion = new ObtenerWebService();
                    // The arguments map to doInBackground's params in order: URL, option "4" (the
                    // only option the task handles), folio as Marca, "0" as Modo, then user and
                    // database.
                    hiloconexion.execute(UPDATE,"4",folio.getText().toString(),"0",usuario,basedatos);
                    // The toast and hide() run right after execute() starts the task, without
                    // waiting for the server's reply.
                    Toast.makeText(getActivity(),"Marca Deshabilitada", Toast.LENGTH_SHORT).show();
                    getDialog().hide();
                }
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        //----------------------------------CONFIGURACION DIALOGO
        builder.setView(view1);
        return builder.create();
    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try{
            // A ClassCastException is swallowed, so mOnInputListener stays null when the activity
            // does not implement OnInputListener.
            mOnInputListener = (OnInputListener) getActivity();
        }
        catch (ClassCastException e){
        }
    }
    /**
     * Callback contract that a host activity implements so it is stored in mOnInputListener.
     */
    public interface OnInputListener{
        void sendInput(String input);
    }
    //------------------------------------HILO CONEXION------------------------------------//

    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Entries whose Modo is "1" go to marcas and all others go to marcas1, each formatted as
         * ID, eighteen spaces, Descripcion.
         */
        ArrayList<String> marcas;
        ArrayList<String> marcas1;

        ArrayAdapter<String> adaptador3;
        ArrayAdapter<String> adaptador4;
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            HttpURLConnection urlConnection = null;
            URL url = null;
            // params[1] selects the request; any value other than 4 skips the network work and
            // returns null.
            int opc = Integer.parseInt(params[1]);
            if (opc == 4) {

                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();

                    // The request body is a JSON object with keys Marca, Modo, Usuario and
                    // basedatos, taken from params[2] to params[5].
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Marca", params[2]);
                    jsonParam.put("Modo", params[3]);
                    jsonParam.put("Usuario",params[4]);
                    jsonParam.put("basedatos",params[5]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    // Closing the writer completes the request body before getResponseCode() waits
                    // for the reply.
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    // A status other than 200 leaves both lists null and falls through to return
                    // "".
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line = null;

                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        br.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del
                        //StringBuilder pasado a cadena
                        JSONArray JSONlista = respuestaJSON.getJSONArray("insertar");
                        marcas =  new ArrayList<String>();
                        marcas1 =  new ArrayList<String>();
                        for (int i = 0; i < JSONlista.length(); i++) {
                            if(JSONlista.getJSONObject(i).getString("Modo").equals("1"))
                                marcas.add(JSONlista.getJSONObject(i).getString("ID") + "                  " + JSONlista.getJSONObject(i).getString("Descripcion"));
                            else
                                marcas1.add(JSONlista.getJSONObject(i).getString("ID") + "                  " + JSONlista.getJSONObject(i).getString("Descripcion"));
                        }
                        // Success and every caught failure both return "", so onPostExecute cannot
                        // tell them apart from the result.
                        return "";
                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including after a caught exception, so the connection is
                    // always released.
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }
       return null;
        }

        protected void onPostExecute(String result) {
            // With option 4, doInBackground returns "" on every handled path, so the else branch
            // is the one that runs.
            if(!result.isEmpty())
                Toast.makeText(getActivity().getApplicationContext(),result,Toast.LENGTH_SHORT).show();
            else
            {
                // The adapters wrap the lists built in the background; if the request did not get
                // a 200 reply, those lists are still null.
                adaptador3 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                adaptador4 = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas1);
            }
        }

    }




}
