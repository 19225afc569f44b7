/*
 * A dialog for adding or changing a table (mesa). As soon as it opens, it loads the list of areas
 * from a web service and fills a spinner with their descriptions. When the user accepts, it posts
 * the typed description, the chosen area id, the user, the database and the table id to a second
 * endpoint. Both requests run on the inner AsyncTask, which picks the request from its second
 * parameter and records the outcome in its aux field, so onPostExecute knows which screen update
 * to apply. The area ids and the spinner adapter are fields written on the background thread and
 * read on the UI thread only after the task ends.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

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

public class DialogMesas extends AppCompatDialogFragment {
    private EditText descripcion;
    private Button cancelar, aceptar;
    private Spinner spin;
    /**
     * Base address of the web service. The two endpoint fields below are joined to it once, when
     * the fields are initialised, so changing ip later would not change them.
     */
    private String ip = "https://www.servidor.example/wbsEmpresarial/";
    private String auxiliar = "", usuario, basedatos, consultarAreas = ip + "ObtenerAreas.php";
    private TextView areas;
    private String crear = ip + "CrearMesa.php";
    /**
     * Area ids, kept in the same order as the descriptions shown in the spinner, so spinner
     * position i maps to idArea.get(i).
     */
    private ArrayList<String> idArea = new ArrayList<>();
    private ArrayAdapter<String> adapterspinner;
    private String stringArea = "";
    private ObtenerWebService hiloconexion;
    /**
     * Spinner index that is selected once the areas arrive; it must fall inside the loaded list.
     */
    private int areaPosicion;
    /**
     * Table id, sent as "mesa" when the table is saved. The value "0" keeps the area picker
     * visible; any other value hides it.
     */
    private String id_2;

    /**
     * These values are kept in plain fields rather than fragment arguments, so they exist only in
     * this instance.
     */
    public DialogMesas(String usr, String baseds, String idd, int posicion) {
        usuario = usr;
        basedatos = baseds;
        id_2 = idd;
        areaPosicion = posicion;
    }

    public DialogMesas() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost its table and database, so it closes.
        if (id_2 == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_mesas, null);

        builder.setView(view)
                .setView(view)
                .setTitle("Añadir/Modificar Mesa");

        descripcion = view.findViewById(R.id.descripcion);
        aceptar = view.findViewById(R.id.agregar);
        cancelar = view.findViewById(R.id.cancelar);
        spin = view.findViewById(R.id.area);
        areas = view.findViewById(R.id.editable);

        // When the picker is hidden, the spinner still receives the adapter and the areaPosicion
        // selection, so accepting sends that preset area.
        if (!id_2.equals("0")) {
            spin.setVisibility(View.GONE);
            areas.setVisibility(View.GONE);
        }

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the areas arrive no area is selected, so the tap is ignored.
                if (spin.getSelectedItemPosition() < 0) return;
                auxiliar = descripcion.getText().toString().trim();

                if (!auxiliar.isEmpty()) {
                    // Maps the spinner position to its id. For example, position 2 sends the third
                    // "Area" value that the server returned.
                    stringArea = idArea.get(spin.getSelectedItemPosition());
                    hiloconexion = new ObtenerWebService();
                    // The order of the arguments must match how doInBackground reads params for
                    // request type 2: description, area, user, database, table.
                    hiloconexion.execute(crear, "2", auxiliar, stringArea, usuario, basedatos, id_2);
                } else {
                    Toast.makeText(getActivity(), "El campo no puede estar vacio", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // The areas request starts as soon as the dialog is built. If the user accepts,
        // hiloconexion is replaced, so onDestroy cancels only the latest task.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(consultarAreas, "1", basedatos);

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the dialog is gone has no screen to show on, so it is dropped.
        if (hiloconexion != null) hiloconexion.cancel(false);
    }

    /**
     * Runs one HTTP POST with a JSON body off the UI thread. params[0] is the URL and params[1]
     * chooses the request ("1" loads areas, "2" saves the table); the rest are request fields.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Outcome code: 0 means no result (error toast), 1 means the areas request finished, 2
         * means the save returned OK and was parsed.
         */
        int aux = 0;
        ArrayList<String> general;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url = null;

            // params[1] must be an integer string, otherwise parseInt throws before any request is
            // made.
            int tipo = Integer.parseInt(params[1]);

            //Areas
            if (tipo == 1) {

                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject parametros = new JSONObject();

                    // The body is a single JSON object holding only the database name, for example
                    // {"basedatos":"x"}.
                    parametros.put("basedatos", params[2]);

                    OutputStream output = con.getOutputStream();
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
                    write.write(parametros.toString());
                    write.flush();
                    write.close();

                    // Reading the response code completes the request. Any status other than 200
                    // leaves both idArea and the adapter untouched.
                    int respuesta = con.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedInputStream inputstream = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject responseJSON = new JSONObject(result.toString());

                        // Expects a body of the form {"Areas":[{"Area":...,"Descripcion":...}]}; a
                        // missing key throws JSONException and is caught below.
                        JSONArray jsonArray = responseJSON.getJSONArray("Areas");

                        general = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The id and its description are appended at the same index, which
                            // keeps the two lists parallel.
                            idArea.add(jsonArray.getJSONObject(i).getString("Area"));
                            general.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }

                        // The adapter is only built here; it is attached to the spinner later, on
                        // the UI thread, in onPostExecute.
                        adapterspinner = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, general);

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

                // This is set even after an exception or a non-200 status, so onPostExecute still
                // takes the areas branch and closes the dialog when no ids were loaded.
                aux = 1;
                return "";

                //envios
            } else if (Integer.parseInt(params[1]) == 2) {
                String inicio = "";

                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject parametros = new JSONObject();

                    parametros.put("descripcion", params[2]);
                    parametros.put("area", params[3]);
                    parametros.put("usuario", params[4]);
                    parametros.put("basedatos", params[5]);
                    parametros.put("mesa", params[6]);

                    OutputStream output = con.getOutputStream();
                    BufferedWriter write = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
                    write.write(parametros.toString());
                    write.flush();
                    write.close();

                    int respuesta = con.getResponseCode();

                    StringBuilder result = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedInputStream inputstream = new BufferedInputStream(con.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));

                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        JSONObject responseJSON = new JSONObject(result.toString());

                        // Expects a "Mesas" array. The loop keeps only the last "Mensaje", so with
                        // several entries only the final message is shown.
                        JSONArray jsonArray = responseJSON.getJSONArray("Mesas");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            inicio = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        // Reached only after a 200 response parsed without error; in every other
                        // case aux stays 0 and the generic error toast appears.
                        aux = 2;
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

                // An empty string is returned when no message was parsed.
                return inicio;
            }
            // Any other request type returns null with aux still 0, which leads to the error
            // toast.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            switch (aux) {
                case 1:

                    // An empty list, whether the server sent no areas or the request failed,
                    // closes the dialog.
                    if (idArea.isEmpty()) {
                        spin.setAdapter(null);
                        Toast.makeText(getActivity(), "No tiene areas registradas", Toast.LENGTH_SHORT).show();
                        getDialog().dismiss();
                    } else {
                        spin.setAdapter(adapterspinner);
                        // Pre-selects the area that the caller passed in as a position.
                        spin.setSelection(areaPosicion);
                    }
                    break;

                case 2:
                    // Shows the message returned by the server, then closes the dialog.
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    getDialog().dismiss();
                    break;

                default:
                    Toast.makeText(getActivity(), "Ocurrio un error al insertar", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Because onDestroy calls cancel(false), AsyncTask calls this method instead of
         * onPostExecute, so no toast or dismiss touches a dialog that is gone.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
