package com.selnebex.adminposempresarial.Fragments_Marcas;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadorMarcarInhabilitadas;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.AdaptadoresVacios;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.datosmarcasin;
import com.selnebex.adminposempresarial.Dialogo.Busqueda_Vacia;
import com.selnebex.adminposempresarial.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

/**
 * This fragment lists disabled brands in a RecyclerView with pull-to-refresh, filled by
 * ObtenerWebService.
 */
public class Fragment_MarcaDesh extends Fragment {


    public static RecyclerView lista;
    /**
     * These lists are static and shared with the adapters built in onCreateView. Each load clears
     * and refills these same instances rather than replacing them, so the adapters keep pointing
     * at current data.
     */
    public static ArrayList<datosmarcasin> listamarcasin = new ArrayList<>();
    public static ArrayList<String> auxlistamarca = new ArrayList<>();
    public static AdaptadorMarcarInhabilitadas adapter;
    public static AdaptadoresVacios adaptervacio;
    public static ArrayList<String> listadatosvacios = new ArrayList<>();


    SwipeRefreshLayout refreshLayout;
    ProgressDialog progress;

    View view;

    public String basedatos;
    String IP = "https://www.servidor.example/wbsEmpresarial";

    String GET_Activos = IP + "/select_marcas.php";
    ObtenerWebService hiloconexion;

    public String marcaselec;
    boolean click = false;


    public Fragment_MarcaDesh() {
        // Required empty public constructor
    }

    // Inflate the layout for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_marcas, container, false);
        refreshLayout = view.findViewById(R.id.refresh);

        Bundle b = getActivity().getIntent().getExtras();
        basedatos = b.getString("basedatos");

        FloatingActionButton añadir_marca = view.findViewById(R.id.añadir);
        // The add button from fragment_marcas is hidden on this screen.
        añadir_marca.setVisibility(View.GONE);

        lista = view.findViewById(R.id.lv_mosrarmarcas);
        lista.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                barra();
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GET_Activos, "1", "0", basedatos);
                // The spinner is turned off at once. The modal dialog from barra marks the load
                // until onPostExecute dismisses it.
                refreshLayout.setRefreshing(false);
            }
        });

        barra();
        hiloconexion = new ObtenerWebService();
        // The params are the URL, opc "1", Modo "0" and the database name from the launch intent.
        hiloconexion.execute(GET_Activos, "1", "0", basedatos);

        registerForContextMenu(lista);

        // The adapters wrap the static lists, so rows added by the task show once onPostExecute
        // attaches one of them.
        adapter = new AdaptadorMarcarInhabilitadas(getActivity(), listamarcasin, auxlistamarca);
        adaptervacio = new AdaptadoresVacios(listadatosvacios);


        return view;
    }

    /**
     * This is a modal, indeterminate dialog. Only the opcc 1 and 2 paths and a failed reload in
     * onPostExecute dismiss it, or the screen's end (onDestroy).
     */
    public void barra() {
        progress = ProgressDialog.show(getContext(), "Cargando", "Espera por favor...", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog belongs to the screen's window, so it goes with the screen.
        if (progress != null) progress.dismiss();
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayAdapter<String> adaptador1;
        ArrayList<String> marcas;
        /**
         * opcc records which branch parsed a response: 0 none, 1 list load, 2 search. aux3 becomes
         * 1 only when the placeholder row with ID "0" was seen by this task instance.
         */
        int opcc = 0;
        int aux3;
        // True for the reload started after a failed load, so its own failure does not reload again.
        boolean recarga = false;
        // Rows read by this task; onPostExecute copies them into the shown lists on the UI thread.
        ArrayList<datosmarcasin> nuevas = new ArrayList<>();
        ArrayList<String> nuevasaux = new ArrayList<>();
        ArrayList<String> nuevosvacios = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null; // Url de donde queremos obtener información
            int opc = Integer.parseInt(params[1]);

            if (opc == 1) {
                HttpURLConnection httpURLConnection = null;
                try {
                    url = new URL(cadena);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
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

                        // This is set only after the "insertar" array was read. A failed request,
                        // a non-200 code or a missing key leaves opcc at 0, which onPostExecute
                        // treats as the empty case. The shown lists are replaced in onPostExecute.
                        opcc = 1;

                        for (int i = 0; i < marcasJSON.length(); i++) {

                            // A row whose ID is "0" is the server's marker for "no inactive
                            // brands". It goes to the empty-state list instead of the brand lists
                            // and sets aux3 so onPostExecute shows adaptervacio.
                            if ("0".equals(marcasJSON.getJSONObject(i).getString("ID"))) {

                                nuevosvacios.add("SIN MARCAS INACTIVAS");
                                aux3 = 1;
                            } else {
                                String nombremarcas = marcasJSON.getJSONObject(i).getString("Descripcion");
                                String usuario = marcasJSON.getJSONObject(i).getString("Usuario");
                                nuevas.add(new datosmarcasin(usuario, nombremarcas));
                                // nuevasaux keeps the same index order as nuevas and
                                // holds "ID + spaces + Descripcion" per row. For example, ID "12"
                                // with Descripcion "Roja" gives "12" followed by 18 spaces, then
                                // "Roja".
                                nuevasaux.add(marcasJSON.getJSONObject(i).getString("ID") + "                  " + marcasJSON.getJSONObject(i).getString("Descripcion"));
                                marcas.add(marcasJSON.getJSONObject(i).getString("ID") + "                  " + marcasJSON.getJSONObject(i).getString("Descripcion"));
                            }
                        }

                        // adaptador1 is built here but never attached to a view in this class.
                        adaptador1 = new ArrayAdapter<>(lista.getContext().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);
                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                return "";

            } else if (opc == 3) {
                HttpURLConnection httpURLConnection = null;
                try {
                    url = new URL(cadena);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.connect();

                    JSONObject respuestaJSON = new JSONObject(); //Este objeto se va a transformar a JSON

                    respuestaJSON.put("opc", params[2]);
                    respuestaJSON.put("Descripcion", params[3]);
                    respuestaJSON.put("id", params[4]);
                    respuestaJSON.put("modo", params[5]);


                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(respuestaJSON.toString());
                    writer.flush();
                    writer.close();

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

                        JSONArray marcasJSON = respuestaJSON2.getJSONArray("busqueda");//aqui obtengo el nombre del datos json
                        marcas = new ArrayList<String>();

                        // The search branch clears the brand lists but not listadatosvacios, and
                        // it never sets aux3.
                        opcc = 2;
                        listamarcasin.clear();
                        auxlistamarca.clear();

                        for (int i = 0; i < marcasJSON.length(); i++) {


                            String nombremarcas = marcasJSON.getJSONObject(i).getString("Descripcion");
                            String usuario = marcasJSON.getJSONObject(i).getString("Usuario");
                            listamarcasin.add(new datosmarcasin(usuario, nombremarcas));
                            auxlistamarca.add(marcasJSON.getJSONObject(i).getString("ID") + "                  " + marcasJSON.getJSONObject(i).getString("Descripcion"));
                            marcas.add(marcasJSON.getJSONObject(i).getString("ID") + "                  " + marcasJSON.getJSONObject(i).getString("Descripcion"));

                        }
                        adaptador1 = new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, marcas);

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                return "";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The screen was left while the list loaded (its loading dialog went with it).
            if (getActivity() == null) return;
            if (opcc == 1) {
                listamarcasin.clear();
                listamarcasin.addAll(nuevas);
                auxlistamarca.clear();
                auxlistamarca.addAll(nuevasaux);
                listadatosvacios.clear();
                listadatosvacios.addAll(nuevosvacios);
            }
            // Both request branches return "", so the else branch is the normal path. A non-empty
            // string would be shown as a Toast.
            if (!s.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            } else {
                // opcc 0 means no branch parsed a response. The task then starts a new request
                // with Modo "0" and shows Busqueda_Vacia. The progress dialog from barra stays
                // open until that request ends; if it fails too, it is not retried again.
                if (opcc == 0 && !recarga) {
                    hiloconexion = new ObtenerWebService();
                    hiloconexion.recarga = true;
                    hiloconexion.execute(GET_Activos, "1", "0", basedatos);
                    Busqueda_Vacia myDialog = new Busqueda_Vacia();
                    // Not shown once the screen has saved its state; the reload still ends the loading.
                    if (!isStateSaved()) myDialog.show(getFragmentManager(), "Busqueda_Vacia");

                }else if(aux3 !=1){
                    progress.dismiss();
                    lista.setAdapter(adapter);

                }else{
                    progress.dismiss();
                    lista.setAdapter(adaptervacio);
                }

            }

        }

        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
