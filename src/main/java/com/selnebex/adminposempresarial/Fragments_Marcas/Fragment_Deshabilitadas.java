/*
 * Loads a list of brands from a web service and lets the user pick one to enable. When the view is
 * created, it reads "basedatos" from the hosting activity's intent and starts an ObtenerWebService
 * task that posts it to select_marcas.php. The task turns each returned row into an "ID + spaces +
 * Descripcion" string and shows the rows in a ListView. A long press first stores the pressed
 * row's text in marcaselec, and the context menu then opens Habilitar_marca with that text.
 */
package com.selnebex.adminposempresarial.Fragments_Marcas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.Dialogo.Habilitar_marca;
import com.selnebex.adminposempresarial.R;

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

public class Fragment_Deshabilitadas extends Fragment {


    View view;

    public String basedatos;
    /**
     * Base address of the web service; GET_Activos is built from it when the fragment is created.
     */
    String IP = "https://www.servidor.example/wbsEmpresarial";

    String GET_Activos = IP + "/select_marcas.php";
    ObtenerWebService hiloconexion;

    /**
     * Full text of the last long-pressed row, ID and description together, for example "12"
     * followed by spaces and then "Roja".
     */
    public String marcaselec;

    /**
     * Static, so it holds the ListView of the most recently created instance of this fragment.
     */
    public static ListView lista;


    public Fragment_Deshabilitadas() {
        // Required empty public constructor
    }


    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_marcasdesh, container, false);

        lista=view.findViewById(R.id.lv_mosrar_d);

        // The hosting activity's intent must carry extras with a "basedatos" entry, because
        // getExtras is read without a null check.
        Bundle b= getActivity().getIntent().getExtras();
        basedatos=b.getString("basedatos");

        hiloconexion = new ObtenerWebService();
        // The parameters are the URL, the branch selector "1", the Modo value "0" and the database
        // name, which doInBackground reads as params[0] to params[3].
        hiloconexion.execute(GET_Activos,"1","0",basedatos);

        registerForContextMenu(lista);

        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This runs before the registered context menu opens, so onContextItemSelected
                // later reads this row's text.
                marcaselec = lista.getItemAtPosition(i).toString();
                // Returning false leaves the long press unconsumed, so the ListView goes on to
                // show the context menu.
                return false;
            }
        });

        return view;
    }

    public boolean onContextItemSelected(MenuItem item) {

        // Only the habilitar2 item is handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.habilitar2)
        {

            Bundle bundle = new Bundle();
            // The dialog gets the whole row string, not only the ID.
            bundle.putString("palabra", marcaselec);

            Habilitar_marca myDialog = new Habilitar_marca();
            myDialog.setArguments(bundle);
            myDialog.show(getFragmentManager(), "Habilitar_marca");



            return true;

        }else{
            return super.onContextItemSelected(item);
        }

    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Menú");
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_inactivos, menu);

    }



    /**
     * Returns "" after a request attempt and null when opc is not 1; onPostExecute does not use
     * the result.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayAdapter<String> adaptador1;
        /**
         * Starts empty, so a failed request still leaves a list for onPostExecute to show, which
         * comes out empty.
         */
        ArrayList<String> marcas = new ArrayList<String>();

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            // A non-numeric params[1] throws NumberFormatException here. Any value other than 1
            // skips the request.
            int opc = Integer.parseInt(params[1]);

            if (opc == 1) {
                HttpURLConnection httpURLConnection = null;
                try {
                    url = new URL(cadena);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    // With output enabled, writing the body makes HttpURLConnection send a POST,
                    // carrying the JSON built below.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                    JSONObject respuestaJSON = new JSONObject(); //Este objeto se va a transformar a JSON

                    respuestaJSON.put("Modo", params[2]);
                    respuestaJSON.put("basedatos", params[3]);

                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(respuestaJSON.toString());
                    writer.flush();
                    writer.close();

                    // Any code other than 200 leaves marcas empty, and the screen then shows an
                    // empty list.
                    int respuesta = httpURLConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        // Paso toda la entrada al StringBuilder
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        //Creo un objeto JSONObject para poder acceder a los atributos (campos) del objeto.
                        JSONObject respuestaJSON2 = new JSONObject(result.toString());
                        //Accedo al vector de resultados

                        JSONArray marcasJSON = respuestaJSON2.getJSONArray("insertar");//aqui obtengo el nombre del datos json

                        marcas = new ArrayList<String>();

                        for (int i = 0; i < marcasJSON.length(); i++) {
                            // Each entry of the "insertar" array must have "ID" and "Descripcion",
                            // or a JSONException ends the loop with only the rows read so far.
                            marcas.add(marcasJSON.getJSONObject(i).getString("ID") + "                  " + marcasJSON.getJSONObject(i).getString("Descripcion"));
                        }

                    }


                } catch (MalformedURLException e) {
                    // Each failure is only logged; the task still returns "" and onPostExecute
                    // shows whatever marcas holds.
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // The connection is closed whether parsing succeeded or threw.
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                return "";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // This runs on the UI thread after doInBackground and shows whatever marcas holds at
            // that point, or nothing once the screen was left.
            if (getActivity() == null) return;
            // Uses the application context, so the adapter does not hold on to the activity.
            adaptador1= new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);

            lista.setAdapter(adaptador1);

        }
    }

}
