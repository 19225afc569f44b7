package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for adding or renaming a restaurant area (twin of DialogMesas). idArea is sent to the
 * server as "area"; "0" creates a new area, any other id renames that area. When editing, the
 * current name is looked up in ObtenerAreas and put in the field.
 */
public class DialogAreas extends AppCompatDialogFragment {
    private EditText descripcion;
    private final String ip = "https://www.servidor.example/wbsEmpresarial/";
    private final String consultarAreas = ip + "ObtenerAreas.php";
    private final String crear = ip + "CrearArea.php";
    private final String usuario;
    private final String basedatos;
    private final String idArea;
    private ObtenerWebService hiloconexion;

    public DialogAreas(String usuario, String basedatos, String idArea) {
        this.usuario = usuario;
        this.basedatos = basedatos;
        this.idArea = idArea;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_areas, null);

        builder.setView(view)
                .setTitle(idArea.equals("0") ? "Añadir Area" : "Modificar Area");

        descripcion = view.findViewById(R.id.descripcion);
        Button aceptar = view.findViewById(R.id.agregar);
        Button cancelar = view.findViewById(R.id.cancelar);

        aceptar.setOnClickListener(v -> {
            String nombre = descripcion.getText().toString().trim();
            if (!nombre.isEmpty()) {
                hiloconexion = new ObtenerWebService();
                // params[2..5] become descripcion, usuario, basedatos, area.
                hiloconexion.execute(crear, "2", nombre, usuario, basedatos, idArea);
            } else {
                Toast.makeText(getActivity(), "El campo no puede estar vacio", Toast.LENGTH_SHORT).show();
            }
        });

        cancelar.setOnClickListener(v -> dismiss());

        // Only an existing area has a name to show.
        if (!idArea.equals("0")) {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(consultarAreas, "1", basedatos);
        }

        return builder.create();
    }

    /**
     * params[0] is the URL and params[1] the request: "1" reads the areas to find this one's name,
     * "2" creates/renames. aux tells onPostExecute which branch finished; it stays 0 when the save
     * fails, which shows the error toast.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        int aux = 0;
        int tipo = 0;

        @Override
        protected String doInBackground(String... params) {
            tipo = Integer.parseInt(params[1]);
            JSONObject parametros = new JSONObject();
            try {
                if (tipo == 1) {
                    parametros.put("basedatos", params[2]);
                } else if (tipo == 2) {
                    parametros.put("descripcion", params[2]);
                    parametros.put("usuario", params[3]);
                    parametros.put("basedatos", params[4]);
                    parametros.put("area", params[5]);
                } else {
                    return null;
                }

                String respuesta = enviar(params[0], parametros);
                if (respuesta == null) {
                    return "";
                }
                JSONObject responseJSON = new JSONObject(respuesta);
                JSONArray jsonArray = responseJSON.getJSONArray("Areas");

                if (tipo == 1) {
                    // Reply {"Areas":[{"Area":id,"Descripcion":name,...}]}; the row whose id is
                    // this dialog's gives the current name.
                    String nombre = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (idArea.equals(jsonArray.getJSONObject(i).getString("Area"))) {
                            nombre = jsonArray.getJSONObject(i).getString("Descripcion");
                        }
                    }
                    aux = 1;
                    return nombre;
                } else {
                    // Reply {"Areas":[{"Mensaje":text}]}; only the last message is kept.
                    String mensaje = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                    }
                    aux = 2;
                    return mensaje;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * POSTs the JSON body and returns the reply text, or null when the status is not 200.
         */
        private String enviar(String cadena, JSONObject parametros) throws IOException {
            URL url = new URL(cadena);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.connect();

            OutputStream output = con.getOutputStream();
            BufferedWriter write = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
            write.write(parametros.toString());
            write.flush();
            write.close();

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return null;
            }
            StringBuilder result = new StringBuilder();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())))) {
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } finally {
                con.disconnect();
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog may have been closed while the request ran.
            if (!isAdded()) {
                return;
            }
            if (tipo == 1) {
                // A failed name lookup is silent: the field just stays empty. The user may already
                // have typed something; the looked-up name only fills an empty field.
                if (aux == 1 && !s.isEmpty() && descripcion.getText().toString().trim().isEmpty()) {
                    descripcion.setText(s);
                }
            } else if (tipo == 2) {
                if (aux == 2) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Ocurrio un error al guardar", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
