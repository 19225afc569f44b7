/*
 * Builds an address form whose country, state and city spinners are filled by a chain of HTTP
 * requests run on AsyncTask workers. onCreateView binds the text fields and spinners to static
 * fields and starts the chain with a country request. A finished country request starts a state
 * request, and a finished state request starts a city request. Picking a country or state in a
 * spinner restarts the chain from that level. Names and IDs sit in parallel static lists, so a
 * spinner position maps to the ID at the same index, and the chosen IDs are kept in static
 * strings.
 */
package com.selnebex.adminposempresarial.Fragment_Agregar_Provedor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.Activity_Clientes.Clientes_Completo;
import com.selnebex.adminposempresarial.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class direccion extends Fragment {
    private String calle;
    private String entreCalles;
    private String numInt;
    private String numExt;
    private String codigoPostal;
    private String referencia;
    private String colonia;
    private String localidad;
    private String municipio;
    private String pais;

    //direccion
    public static EditText edtCalle, edtEntreCalles, edtNumE, edtNumI, edtCodigoP, edtReferencia;
    /**
     * The views are held in static fields so the static llenardatos_Direccion can reach them; they
     * point at the views made by the most recent onCreateView.
     */
    public static EditText edtColonia, edtLocalidad, edtMunicipio, edtPais;

    //Direccion/spinners
    public static Spinner spinnerPais, spinnerEstado, spinnerMunicipio;
    private String estado;

    //Direccion//ArrayList
    public static ArrayList<String> estado_array= new ArrayList<>(); // Se guarda el ID del estado
    public static ArrayList<String> pais_array= new ArrayList<>();
    public static ArrayList<String> municipio_array= new ArrayList<>();
    /**
     * Hold the ID of the country, state and city last picked in the spinners; they start empty,
     * and picking a city that has no ID sets the city one back to empty.
     */
    public static String guardarIDpais_direccion="";
    public static String guardarIDestado_direccion="";
    public static String guardarIDciudad_direccion="";

    //Áreas
    public static ArrayList<String> listaPaises= new ArrayList<>();
    public static ArrayList<String> listaEstados= new ArrayList<>();
    public static ArrayList<String> listaCiudad= new ArrayList<>();

    /**
     * ID lists, filled in the same order as the name lists above, so spinner position i maps to ID
     * i; for example, the name at listaPaises index 1 belongs to the ID at listaIdsPaises index 1.
     */
    public static ArrayList<String> listaIdsPaises= new ArrayList<>();
    public static ArrayList<String> listaIdsEstados= new ArrayList<>();
    public static ArrayList<String> listaIdsCiudad= new ArrayList<>();

    /**
     * adaptador shows states, adaptador2 countries and adaptador3 cities; each is built in
     * doInBackground and set on its spinner in onPostExecute.
     */
    ArrayAdapter<String> adaptador, adaptador2, adaptador3;

    /**
     * Base URL shared by every endpoint below; each request URL is plain concatenation, with an ID
     * appended as a query parameter where one is needed.
     */
    String IP="https://www.backend.example/wbsEmpresarial";
    String get_estado=IP+"/select_estado.php";

    /**
     * GET_Estado is used when the user picks a country, while get_estado above is used for the
     * first country once the country list arrives; both feed a code 6 request.
     */
    String GET_Estado=IP+"/obtener_estado_nombre.php";
    String GET_Ciudad=IP+"/obtener_ciudad_nombre.php";
    String GET_PAISES=IP +"/obtener_pais.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view itself.
        View fragmentView= inflater.inflate(R.layout.fragment_direccion_prov, container, false);

        //Parte Direccion//
        edtCalle=fragmentView.findViewById(R.id.edtCalle);
        edtEntreCalles=fragmentView.findViewById(R.id.edtEntreCalles);
        edtNumE=fragmentView.findViewById(R.id.edtNumI);
        edtNumI=fragmentView.findViewById(R.id.edtNumI);
        edtCodigoP=fragmentView.findViewById(R.id.edtCodigoP);
        edtReferencia=fragmentView.findViewById(R.id.edtReferencia);
        edtColonia=fragmentView.findViewById(R.id.edtColonia);
        edtLocalidad=fragmentView.findViewById(R.id.edtLocalidad);
        edtMunicipio=fragmentView.findViewById(R.id.edtMunicipio);
        edtPais=fragmentView.findViewById(R.id.edtPais);

        //Spinners
        spinnerPais=fragmentView.findViewById(R.id.spinnerPais_agregar);
        spinnerEstado=fragmentView.findViewById(R.id.spinnerEstado);
        spinnerMunicipio=fragmentView.findViewById(R.id.spinnerMunicipio_agregar);

        // Selecting a country starts a state request (code 6) for that country's ID, and its
        // result in turn starts a city request.
        spinnerPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // A new task is made per selection because an AsyncTask instance can be executed
                // only once.
                final ObtenerWebService hiloconexion = new ObtenerWebService();
                // Position indexes listaIdsPaises because the country adapter wraps listaPaises,
                // which is filled in step with it; with IDs ["10", "20"], position 1 gives
                // ?id_pais=20.
                String cadena = GET_Estado + "?id_pais=" + listaIdsPaises.get(position);
                hiloconexion.execute(cadena, "6");
                // Stored after the request is queued; the request runs on a worker thread and
                // doesn't read this field.
                guardarIDpais_direccion = listaIdsPaises.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                final ObtenerWebService hiloconexion_estados = new ObtenerWebService();
                // Same pattern one level down: the state's ID from listaIdsEstados selects its
                // cities, and the result replaces the city spinner's contents (code 7).
                String cadena = GET_Ciudad + "?id_estado=" + listaIdsEstados.get(position);

                hiloconexion_estados.execute(cadena, "7");
                guardarIDestado_direccion=listaIdsEstados.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerMunicipio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                // Only stores the ID; no further request follows a city selection. The "SIN
                // ASIGNAR" label shown for a state without cities has no ID.
                guardarIDciudad_direccion = position < listaIdsCiudad.size() ? listaIdsCiudad.get(position) : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Llamar PAISES ID y NOMBRE
        final ObtenerWebService hiloconexion = new ObtenerWebService();
        // Starts the chain: countries (code 5), then states of the first country (code 6), then
        // cities of the selected state (code 7). Each step is started from onPostExecute of the step
        // before it.
        String cadena = GET_PAISES;
        hiloconexion.execute(cadena, "5");
        //termina paises proveedor

        return fragmentView;
    }

    /**
     * Copies saved address values into the fields from agregar_provedor.llenarArray positions 9
     * through 19, so it needs onCreateView to have bound the static views first and that list to
     * hold an entry at each of those positions.
     */
    public static void llenardatos_Direccion(){

        edtCalle.setText(agregar_provedor.llenarArray.get(9));//calle
        edtEntreCalles.setText(agregar_provedor.llenarArray.get(10));//entre calle
        edtNumI.setText(agregar_provedor.llenarArray.get(11));//numero int
        edtNumE.setText(agregar_provedor.llenarArray.get(12));//numero ext
        edtCodigoP.setText(agregar_provedor.llenarArray.get(13));//codigo post
        edtReferencia.setText(agregar_provedor.llenarArray.get(14));//referencia
        edtColonia.setText(agregar_provedor.llenarArray.get(15));//colonia
        edtLocalidad.setText(agregar_provedor.llenarArray.get(16));//localidad
        edtMunicipio.setText(agregar_provedor.llenarArray.get(17));//municipio
        edtPais.setText(agregar_provedor.llenarArray.get(18));//textview para el país

        // Position 19 holds the value compared with estado_array entries; trimming both sides lets
        // values that differ only by surrounding spaces still match.
        String comparacion = agregar_provedor.llenarArray.get(19).trim();

        // Solo se selecciona el estado si se encuentra en la lista
        for(int i=0;i<estado_array.size();i++){
            // The first match sets the state spinner to that index and stops the search; with no
            // match the spinner keeps its current selection.
            if(comparacion.equals(estado_array.get(i).trim())){
                spinnerEstado.setSelection(i);
                break;
            }
        }

    }

    //webServices
    public class ObtenerWebService extends AsyncTask<String,Void,String> {
        /**
         * aux records which request kind completed; it stays 0 when the response isn't HTTP 200 or
         * reading or parsing fails (apart from the city JSON case), so onPostExecute matches no
         * case and the chain stops there.
         */
        int aux;
        ArrayAdapter<String> estado_adap;
        /**
         * estado_adap and general are only set by the code 3 request.
         */
        ArrayList<String> general;
        // Names and IDs read by codes 6 and 7; onPostExecute puts them into the shown lists on the
        // UI thread.
        ArrayList<String> nombresNuevos = new ArrayList<>(), idsNuevos = new ArrayList<>();
        /**
         * params[0] is the full URL and params[1] the request kind as a decimal string. The kind
         * picks one branch, and each branch opens its own connection. Integer.parseInt throws
         * NumberFormatException on a kind that isn't a number.
         */
        protected String doInBackground(String[] params) {
            String cadena = params[0];//webservice

            URL url = null; // Url de donde queremos obtener información
            //Documentación
            //3 hace un select estados
            //5 select paises
            //6 select estados del país
            //7 select ciudades del estado

            if(Integer.parseInt(params[1])==3){

                // Code 3 reads the array under Estado and appends each ID to estado_array and each
                // Descripcion to general. It then adds a final ID "0" labelled SIN ASIGNAR, so two
                // states yield three entries.
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    // Wrapping with FirebasePerfUrlConnection.instrument lets Firebase Performance
                    // Monitoring time the request; the result is still used as an
                    // HttpURLConnection.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Set HTTP Request Header
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // Response code
                    int statusCode = urlConnection.getResponseCode();
                    // Lines are joined without separators; the JSON parser doesn't need the line
                    // breaks.
                    StringBuilder stringBuilder = new StringBuilder();
                    // Success
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = "";
                        // Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            stringBuilder.append(line );
                        }
                        reader.close();

                        JSONObject jsonRespuesta = new JSONObject(stringBuilder.toString());
                        // A response without an estado key throws JSONException here, which leaves
                        // aux at 0 and no adapter set.
                        String respuesta = jsonRespuesta.getString("estado");
                        JSONArray jsonArreglo= jsonRespuesta.getJSONArray("Estado");

                        general = new ArrayList<>();

                        for(int i=0; i< jsonArreglo.length();i++){
                            estado_array.add(jsonArreglo.getJSONObject(i).getString("ID"));
                            general.add(jsonArreglo.getJSONObject(i).getString("Descripcion"));

                        }
                        estado_array.add("0");
                        general.add("SIN ASIGNAR");

                        // The adapter is built on the worker thread but only attached to
                        // spinnerEstado in onPostExecute, which runs on the UI thread.
                        estado_adap = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_datos, general);
                        aux=3;

                    }
                }catch(MalformedURLException e){
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

                // The return value is ignored by onPostExecute, which branches on aux instead.
                return "";
            }

            // Code 5: the country lists are cleared and refilled here, on the worker thread.
            if (Integer.parseInt(params[1]) == 5) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Set HTTP Request Header
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // Response code
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Success
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = "";
                        // Read Server Response
                        while ((line = reader.readLine()) != null) {
                            // Append server response in string
                            stringBuilder.append(line);
                        }
                        reader.close();

                        JSONObject jsonRespuesta = new JSONObject(stringBuilder.toString());
                        JSONArray jsonArreglo= jsonRespuesta.getJSONArray("Paises");//importante llamar al objeto arreglo
                        listaPaises.clear();
                        listaIdsPaises.clear();

                        //llenado de etiquetas
                        //Al agregar país, spinner paises
                        for(int i=0; i< jsonArreglo.length();i++){

                            // Entries whose ID is the string "0" are left out of both lists,
                            // keeping names and IDs aligned; IDs "0", "10", "20" give two
                            // countries, at positions 0 and 1.
                            if("0".equals(jsonArreglo.getJSONObject(i).getString("ID"))){

                            }else{
                                listaIdsPaises.add(jsonArreglo.getJSONObject(i).getString("ID"));
                                listaPaises.add(jsonArreglo.getJSONObject(i).getString("NombrePais"));

                            }

                        }
                        // The adapter wraps listaPaises itself, so spinner positions line up with
                        // listaIdsPaises.
                        adaptador2=new ArrayAdapter<String>(getActivity(), R.layout.spinner_pais_estado_ciudad,listaPaises);

                        aux=5;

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

                return "";
            }
            // Code 6: the states of one country, read from the Estados array with fields ID and
            // Nombre into this task's own lists.
            if(Integer.parseInt(params[1])==6) { // 6
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Set HTTP Request Header
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // Response code
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Success
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = "";
                        // Read Server Response
                        while ((line = reader.readLine()) != null) {
                            // Append server response in string
                            stringBuilder.append(line);
                        }
                        reader.close();

                        JSONObject jsonRespuesta = new JSONObject(stringBuilder.toString());
                        JSONArray jsonArreglo= jsonRespuesta.getJSONArray("Estados");//importante llamar al objeto arreglo

                        //llenado de etiquetas
                        for (int i = 0; i < jsonArreglo.length(); i++) {
                            idsNuevos.add(jsonArreglo.getJSONObject(i).getString("ID"));
                            nombresNuevos.add(jsonArreglo.getJSONObject(i).getString("Nombre"));
                        }

                        // Built over the shared listaEstados, which onPostExecute refills from
                        // nombresNuevos before setting the adapter, so the spinner shows the new
                        // names even though the list still holds old ones at this point.
                        adaptador = new ArrayAdapter<String>(getActivity(), R.layout.spinner_pais_estado_ciudad, listaEstados);

                        aux = 6;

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

                return "";
            }
            // Code 7: the same for cities, read from the Ciudad array.
            if(Integer.parseInt(params[1])==7) { // 7
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Set HTTP Request Header
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    // Response code
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Success
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line = "";
                        // Read Server Response
                        while ((line = reader.readLine()) != null) {
                            // Append server response in string
                            stringBuilder.append(line);
                        }
                        reader.close();

                        JSONObject jsonRespuesta = new JSONObject(stringBuilder.toString());
                        JSONArray jsonArreglo = jsonRespuesta.getJSONArray("Ciudad");
                        //llenado de etiquetas
                        for(int i=0; i< jsonArreglo.length();i++){
                            idsNuevos.add(jsonArreglo.getJSONObject(i).getString("ID"));
                            nombresNuevos.add(jsonArreglo.getJSONObject(i).getString("Nombre"));

                        }
                        adaptador3=new ArrayAdapter<String>(getActivity(), R.layout.spinner_pais_estado_ciudad,listaCiudad);

                        aux = 7;

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (JSONException e){

                    /* error JSON: Sin ciudad que selecionar */
                    nombresNuevos.clear();
                    // A response without a readable Ciudad array ends here. Any partly read
                    // entries are dropped, and the spinner gets one SIN ASIGNAR label with no ID,
                    // so listaIdsCiudad ends up empty.
                    idsNuevos.clear();
                    nombresNuevos.add("SIN ASIGNAR");
                    adaptador3=new ArrayAdapter<String>(getActivity(), R.layout.spinner_pais_estado_ciudad,listaCiudad);
                    // Setting aux here, unlike the other failures, still lets onPostExecute
                    // install the placeholder.
                    aux = 7;
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return "";
            }

            // Reached only for a kind other than 3, 5, 6 or 7; no request is made and aux is still
            // 0, so onPostExecute does nothing.
            return null;
        }

        // Esto se ejecuta en la primera ejecución
        protected void onPreExecute() {
            super.onPreExecute();
         }

        // Esto se ejecuta cuando termina el proceso
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground; each case installs the data its request
            // gathered, and cases 5 and 6 start the next request, so the order is countries, then
            // states, then cities.
            switch (aux) {
                case 3:
                    spinnerEstado.setAdapter(estado_adap);
                    break;
                case 5:
                    spinnerPais.setAdapter(adaptador2);
                    // Requests the states of the first country in the list, unless the country
                    // list came back empty.
                    if (!listaIdsPaises.isEmpty()) {
                        String cadena = get_estado+"?id_pais="+listaIdsPaises.get(0);//consulta base de datos
                        // ObtenerWebService is an inner class, so the new task is tied to the same
                        // fragment instance as this one.
                        new direccion.ObtenerWebService().execute(cadena,"6");
                    }
                    break;
                case 6:
                    // The state names and IDs are replaced together, keeping both lists the same
                    // length, before the adapter that wraps listaEstados is set.
                    listaEstados.clear();
                    listaEstados.addAll(nombresNuevos);
                    listaIdsEstados.clear();
                    listaIdsEstados.addAll(idsNuevos);
                    spinnerEstado.setAdapter(adaptador);

                    // Síntesis: Si no está vacio en cliente completo es porque hay datos en cliente completo
                    if(!Clientes_Completo.Arrayllenar.isEmpty()){
                        // Position 19 of Clientes_Completo.Arrayllenar is compared by trimmed name
                        // with each state; a saved name equal to the third state selects position
                        // 2.
                        String comparacion = Clientes_Completo.Arrayllenar.get(19).trim();

                        for(int i=0;i<listaEstados.size();i++){
                            if(comparacion.equals(listaEstados.get(i).trim())){
                                spinnerEstado.setSelection(i);
                                break;
                            }
                        }

                    }
                    // Cities are requested for the state selected just above, unless the state
                    // list is empty.
                    if (!listaIdsEstados.isEmpty()) {
                        // Uses the position just selected above, or the spinner's current one when
                        // nothing matched, to pick the state ID for a code 7 request.
                        String cadena_ciudad = GET_Ciudad + "?id_estado=" + listaIdsEstados.get(spinnerEstado.getSelectedItemPosition());//consulta base de datos
                        new direccion.ObtenerWebService().execute(cadena_ciudad,"7");
                    }
                    break;
                case 7:
                    // The city lists are replaced on the UI thread; after a city JSON failure they
                    // hold one name and no IDs.
                    listaCiudad.clear();
                    listaCiudad.addAll(nombresNuevos);
                    listaIdsCiudad.clear();
                    listaIdsCiudad.addAll(idsNuevos);
                    spinnerMunicipio.setAdapter(adaptador3);
                    break;
            }

        }

        // Actualizaciones del progreso
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        // Se ejecuta si la tarea es cancelada
        protected void onCancelled(String s) {
            // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so a
            // cancelled request changes no spinner and starts no next step.
            super.onCancelled(s);
        }
    }

}
