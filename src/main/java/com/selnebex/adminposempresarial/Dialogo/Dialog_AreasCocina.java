package com.selnebex.adminposempresarial.Dialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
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
 * Dialog for adding or renaming a kitchen area. idCocina is sent to the server as "cocina"; 0
 * creates a new kitchen, any other id renames that one. When editing, the current name is looked
 * up in ObtenerCocina. After a save the host activity reloads its list through
 * Dialog_AreasCocina_Listener.
 */
public class Dialog_AreasCocina extends AppCompatDialogFragment {
    private EditText descripcion;
    private final String ip = "https://www.servidor-pos.example/wbsEmpresarial/";
    private final String obtenerCocina = ip + "ObtenerCocina.php";
    private final String crearCocina = ip + "CrearCocina.php";
    private final String usuario;
    private final String basedatos;
    private final int idCocina;
    private Dialog_AreasCocina_Listener listener;
    private ObtenerWebService hiloconexion;

    public interface Dialog_AreasCocina_Listener {
        void refrescarLista();
    }

    public Dialog_AreasCocina(String usuario, String basedatos, int idCocina) {
        this.usuario = usuario;
        this.basedatos = basedatos;
        this.idCocina = idCocina;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public Dialog_AreasCocina() {
        this(null, null, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_areas_cocina, null);

        builder.setView(view)
                .setTitle(idCocina == 0 ? "Añadir Cocina" : "Modificar Cocina");

        descripcion = view.findViewById(R.id.descripcion);
        Button aceptar = view.findViewById(R.id.agregar);
        Button cancelar = view.findViewById(R.id.cancelar);

        aceptar.setOnClickListener(v -> {
            String nombre = descripcion.getText().toString().trim();
            if (!nombre.isEmpty()) {
                hiloconexion = new ObtenerWebService();
                // params[2..5] become descripcion, usuario, basedatos, cocina.
                hiloconexion.execute(crearCocina, "2", nombre, usuario, basedatos, String.valueOf(idCocina));
            } else {
                Toast.makeText(getActivity(), "El campo no puede estar vacio", Toast.LENGTH_SHORT).show();
            }
        });

        cancelar.setOnClickListener(v -> dismiss());

        // Only an existing kitchen has a name to show.
        if (idCocina != 0) {
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(obtenerCocina, "1", basedatos);
        }

        return builder.create();
    }

    /**
     * The host activity must implement Dialog_AreasCocina_Listener (AreasCocina does).
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (Dialog_AreasCocina_Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "Debe estar implementado Dialog_AreasCocina_Listener");
        }
    }

    /**
     * params[0] is the URL and params[1] the request: "1" reads the kitchens to find this one's
     * name, "2" creates/renames. aux is set only when the reply was read, so a failed save shows
     * the error toast.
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
                    parametros.put("cocina", Integer.parseInt(params[5]));
                } else {
                    return null;
                }

                String respuesta = enviar(params[0], parametros);
                if (respuesta == null) {
                    return "";
                }
                JSONArray jsonArray = new JSONObject(respuesta).getJSONArray("Cocina");

                if (tipo == 1) {
                    // Reply {"Cocina":[{"Cocina":id,"Descripcion":name,"Modifico":user}]}.
                    String nombre = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (String.valueOf(idCocina).equals(jsonArray.getJSONObject(i).getString("Cocina").trim())) {
                            nombre = jsonArray.getJSONObject(i).getString("Descripcion");
                        }
                    }
                    aux = 1;
                    return nombre;
                } else {
                    // Reply {"Cocina":[{"Mensaje":text}]}; only the last message is kept.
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
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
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
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(con.getInputStream())));
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            con.disconnect();
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog may have been closed while the request ran.
            if (!isAdded()) {
                return;
            }
            if (tipo == 1) {
                // A failed name lookup is silent; the looked-up name only fills an empty field.
                if (aux == 1 && !s.isEmpty() && descripcion.getText().toString().trim().isEmpty()) {
                    descripcion.setText(s);
                }
            } else if (tipo == 2) {
                if (aux == 2) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    listener.refrescarLista();
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Ocurrio un error al guardar", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
