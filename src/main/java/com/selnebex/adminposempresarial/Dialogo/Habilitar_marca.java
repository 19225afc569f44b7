/*
 * Asks a web service to re-enable a brand, shown in a dialog with the brand's folio and name. The
 * name and folio come from the "palabra" argument, an ID and a description joined by a run of
 * spaces. The user and database names come from the host activity's intent extras. Pressing the
 * create button starts ObtenerWebService. It posts a JSON body built from the folio, mode "1", the
 * user and the database, parses the reply's "insertar" array into two lists split on each entry's
 * Modo, and on return builds list adapters from them. The host activity is taken as the input
 * listener when it implements OnInputListener.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.R;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Habilitar_marca extends DialogFragment {
    String IP = "https://www.servidor.example/wbsEmpresarial";
    String UPDATE = IP + "/Inhabilitar_Marca.php";
    String GET_Activos = IP + "/select_marcas.php";
    ObtenerWebService hiloconexion;

    String usuario,basedatos,idd,marca;
    TextView folio,nombre,id_2;

    /**
     * Stays null when the host activity does not implement OnInputListener, because onAttach
     * swallows the failed cast.
     */
    public OnInputListener mOnInputListener;





    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.habilitar_marca, null);
        folio=view.findViewById(R.id.et_foledit_i);
        nombre=view.findViewById(R.id.et_nomedit_i);

        // The host activity's intent must carry extras; both strings are later sent as Usuario and
        // basedatos.
        Bundle objetoEnviado =getActivity().getIntent().getExtras();
        usuario=objetoEnviado.getString("usuario");
        basedatos=objetoEnviado.getString("basedatos");

        final Button btn_crear=view.findViewById(R.id.btn_crear_i);
        final Button btn_cancelar=view.findViewById(R.id.btn_cancelar_i);


        if (getArguments() != null) {
            marca=getArguments().getString("palabra");
            // The separator is the same run of spaces that doInBackground puts between ID and
            // Descripcion, so parts[0] is the folio and parts[1] the name; text without it leaves
            // a single part and parts[1] throws.
            String[] parts = marca.split("                  ");
            folio.setText(parts[0]);
            nombre.setText(parts[1]);
            nombre.requestFocus();
            nombre.setSelectAllOnFocus(true);
        }

        if (getArguments() == null){
            Toast.makeText(getActivity(),"No recibi nada",Toast.LENGTH_SHORT).show();
        }
        btn_crear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is checked for emptiness, yet the request sends the folio field,
                // not the name.
                if(nombre.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Ingresa un Nombre de Marca", Toast.LENGTH_SHORT).show();
                }
                else{
                    hiloconexion = new ObtenerWebService();
                    //MODO 4
                    hiloconexion.execute(UPDATE,"4",folio.getText().toString(),"1",usuario,basedatos);
                    // Shown as soon as the task starts, before any reply arrives.
                    Toast.makeText(getActivity(), "Marca Habilitada", Toast.LENGTH_SHORT).show();
                    // hide keeps the fragment and its dialog alive while the background task runs,
                    // unlike the cancel button, which dismisses.
                    getDialog().hide();
                }
            }
        });
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            mOnInputListener = (OnInputListener) getActivity();

        }catch (ClassCastException e){

        }
    }

    public interface OnInputListener{
        void sendInput(String input);
    }
    /**
     * Holds the two brand lists and their adapters, filled by doInBackground on a worker thread
     * and then used in onPostExecute on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        ArrayList<String> marcas,marcas1;
        ArrayAdapter<String> adaptador3,adaptador4;

        @Override
        protected String doInBackground(String... params) {
            String cadena=params[0];
            String TraerLista="";
            URL url=null;
            HttpURLConnection urlConnection=null;
            // Only mode 4 performs a request; any other mode returns null without touching the
            // network.
            if (Integer.parseInt(params[1])==4)
            {
                try {
                    url=new URL(cadena);
                    urlConnection=(HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // With output enabled, HttpURLConnection sends the request as a POST; the JSON
                    // body is written after connect.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    // OBTENERES LOS PARAMETROS Y CONVERTIRLOS A JSON
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("Marca",params[2]);
                    jsonObject.put("Modo",params[3]);
                    jsonObject.put("Usuario",params[4]);
                    jsonObject.put("basedatos",params[5]);
                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    writer.write(jsonObject.toString());
                    writer.flush();
                    writer.close();
                    // LEEEMOS EL JSONQU ENOS ENVIO EL WEBSERVICE
                    StringBuilder result = new StringBuilder();
                    int responseCode = urlConnection.getResponseCode();
                    // Replies other than 200 skip reading, leave both lists unset and still return
                    // the empty TraerLista.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();
                        JSONObject response = new JSONObject(result.toString());
                        // Expects an object with an "insertar" array whose entries carry ID,
                        // Descripcion and Modo; a missing key throws JSONException, which the
                        // catch below turns into "".
                        JSONArray jsonArray=response.getJSONArray("insertar");
                        marcas=new ArrayList<>();
                        marcas1=new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // Entries with Modo "1" go to marcas, all others to marcas1, each
                            // stored as "ID", the spacing run, then "Descripcion".
                            if (jsonArray.getJSONObject(i).getString("Modo").equals("1")){
                                marcas.add(jsonArray.getJSONObject(i).getString("ID")+"                  "+
                                        jsonArray.getJSONObject(i).getString("Descripcion"));
                            }else{
                                marcas1.add(jsonArray.getJSONObject(i).getString("ID")+"                  "+
                                        jsonArray.getJSONObject(i).getString("Descripcion"));
                            }
                        }
                    }
                }
                catch (MalformedURLException e)
                {
                    // This path falls through to return TraerLista, so like the two below it ends
                    // with an empty string.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // TraerLista is never assigned after its declaration, so mode 4 always returns ""
                // whether the request succeeded or failed.
                return TraerLista;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String cadena2) {
            // A non-empty result would be shown as a toast; with the empty string every mode 4 run
            // produces, it goes straight to building the adapters.
            if(!cadena2.isEmpty()){
                Toast.makeText(getActivity().getApplicationContext(), cadena2, Toast.LENGTH_SHORT).show();
            }
            else{
                // Uses the application context for the adapters; getActivity must still be
                // attached when the task finishes.
                adaptador3=new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                adaptador4=new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas1);

            }
        }
    }
}
