/*
 * Asks for a quantity of goods and a warehouse, then passes both to the host activity through
 * DialogAgregarMercanciasListener. When the dialog is built, it starts ObtenerWebService, which
 * downloads the warehouse list for basedatos on a background thread. onPostExecute then copies the
 * ids into idAlmacenes and sets the spinner adapter from the matching descriptions. The plus and
 * minus labels adjust the quantity. The add button reports a value only after the list has
 * arrived, because idAlmacenes maps the spinner position to a warehouse id.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAgregarMercancias extends AppCompatDialogFragment {
    private Activity activity;
    private EditText cantidad;
    private Spinner spin;
    private DialogAgregarMercanciasListener listener;
    private ObtenerWebService hiloconexion;

    private final String IP = "https://api.puntoventa.example/wbsEmpresarial";
    private final String GET_Activos = IP + "/select_almacenes.php";
    private final String basedatos;
    /**
     * Filled only on the UI thread, in onPostExecute, and indexed by spinner position, so it must
     * keep the same order as the adapter's descriptions.
     */
    private final ArrayList<String> idAlmacenes = new ArrayList<>();

    public DialogAgregarMercancias(String basedatos) {
        this.basedatos = basedatos;
    }

    public interface DialogAgregarMercanciasListener {
        void cantidadMercancia(double cantidad, String idAlmacen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogagregarmercancia, null);

        builder.setView(view)
                .setView(view)
                .setTitle("Agregar Mercancia");

        cantidad = view.findViewById(R.id.cantidadMercancia);
        TextView mas = view.findViewById(R.id.mas);
        TextView menos = view.findViewById(R.id.menos);
        Button cancela = view.findViewById(R.id.cancela);
        Button agrega = view.findViewById(R.id.agregar);
        spin = view.findViewById(R.id.almacenes);

        // Cleared each time the dialog is built, so a rebuilt dialog does not hold a second copy
        // of the ids once the new download finishes.
        idAlmacenes.clear();

        // The quantity is a double, so the text shows a decimal after a step: "2" becomes "3.0".
        // Empty text, or a value of 0 or below, resets the field to "1".
        mas.setOnClickListener(v -> {
            String auxcantidad = cantidad.getText().toString().trim();
            if (auxcantidad.isEmpty()) {
                cantidad.setText("1");
            } else {
                double numero = Herramientas.StringParseToDouble(auxcantidad);
                if (numero > 0) {
                    numero++;
                    cantidad.setText(""+numero);
                } else {
                    cantidad.setText("1");
                }
            }
        });

        // Never goes below 1: "3" becomes "2.0", while "1", "0.5" and empty text all end as "1".
        menos.setOnClickListener(v -> {
            String auxcantidad = cantidad.getText().toString().trim();
            if (auxcantidad.isEmpty()) {
                cantidad.setText("1");
            } else {
                double numero = Herramientas.StringParseToDouble(auxcantidad);
                if (numero > 1) {
                    numero--;
                    cantidad.setText(numero+"");
                } else {
                    cantidad.setText("1");
                }
            }
        });

        cancela.setOnClickListener(v -> getDialog().dismiss());

        // Checks run in this order: empty text, then a value above zero, then the warehouse list.
        // Fractional amounts such as 2.5 are passed on as they are.
        agrega.setOnClickListener(v -> {
            String auxcantidad = cantidad.getText().toString().trim();
            if (auxcantidad.isEmpty()) {
                Toast.makeText(activity, "El campo esta vacio", Toast.LENGTH_SHORT).show();
            } else {
                double numero = Herramientas.StringParseToDouble(auxcantidad);
                if (numero > 0) {
                    // Empty until the download ends with at least one warehouse, so a click made
                    // earlier, or after a failed download, shows "no hay almacenes".
                    if(!idAlmacenes.isEmpty()) {
                        listener.cantidadMercancia(numero, idAlmacenes.get(spin.getSelectedItemPosition()));
                        getDialog().dismiss();
                    }else {
                        Toast.makeText(activity, "no hay almacenes", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, "El campo debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                }
            }
        });

        hiloconexion = new ObtenerWebService();
        // The second argument chooses the branch in doInBackground. Only "1" has a case; any other
        // value returns null and leaves opc at 0, which gives the generic error.
        hiloconexion.execute(GET_Activos + "?basedatos=" + basedatos, "1");

        return builder.create();
    }

@Override
public void onAttach(@NonNull Context context) {
        super.onAttach(context) ;

        try {
        listener = (DialogAgregarMercanciasListener) context;
        } catch (ClassCastException e) {
        // Any host that is not a DialogAgregarMercanciasListener fails here, when the fragment
        // attaches and before the dialog is built.
        throw new ClassCastException(context + "Debe estar implementado DialogAgregarMercanciasListener");
        }
        }

public class ObtenerWebService extends AsyncTask<String, Void, String> {
    /**
     * Set to 1 only after the warehouse branch has run without error. onPostExecute shows a generic error for
     * any other value.
     */
    int opc = 0;
    /**
     * Filled on the background thread and read in onPostExecute. ids and descripcion always have
     * the same length, and ids stays null when the response is not HTTP 200.
     */
    ArrayList<String> ids;
    ArrayList<String> descripcion;
    ArrayAdapter<String> adaptador1;

    @Override
    protected String doInBackground(String... strings) {
        String cadena = strings[0], nom = "";
        int opcion = Integer.parseInt(strings[1]);
        switch (opcion) {
            case 1:// consulta de almacenes
                URL url = null;
                HttpURLConnection conexion = null;
                BufferedReader reader = null;
                try {
                    url = new URL(cadena);
                    conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = conexion.getResponseCode();
                    StringBuilder resultado = new StringBuilder();
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conexion.getInputStream()); // preparo la cadena de entrada

                        reader = new BufferedReader(new InputStreamReader(in)); // la introduzco en un BufferedReader

                        // El siguiente proceso lo hago porque el JSONOBject necesita un String y tengo
                        // que tranformar el BufferedReader a String. Esto lo hago a traves de un
                        // StringBuilder.

                        String line;

                        while ((line = reader.readLine()) != null) {
                            resultado.append(line); // Paso toda la entrada al StringBuilder
                        }

                        JSONObject respuestaJSON = new JSONObject(resultado.toString());   //Creo un JSONObject a partir del StringBuilder

                        //Accedemos al vector de resultados

                        respuestaJSON.getString("estado");   // estado es el nombre del campo en el JSON
                        // The getString call above needs an estado field. If it or the Producto
                        // array is missing, a JSONException skips the rest of the block and opc
                        // stays 0.
                        JSONArray registrosJSON = respuestaJSON.getJSONArray("Producto");   // productos es otro campo es un array.

                        descripcion = new ArrayList<>();
                        ids = new ArrayList<>();

                        for (int i = 0; i < registrosJSON.length(); i++) {
                            // Ids and descriptions are appended in pairs, so their positions line
                            // up. The ids are copied into idAlmacenes on the UI thread in
                            // onPostExecute.
                            ids.add(registrosJSON.getJSONObject(i).getString("ID"));
                            descripcion.add(registrosJSON.getJSONObject(i).getString("Descripcion"));
                        }
                        // Built from descripcion so its positions match ids. It is attached to the
                        // spinner later, on the UI thread, only when ids is not empty.
                        adaptador1 = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, descripcion);
                    }
                    nom = "";
                    // Also reached for a non-200 status. In that case ids is still null, and
                    // onPostExecute reports no warehouses instead of the generic error.
                    opc = 1;
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conexion != null) {
                        conexion.disconnect();
                    }
                }
                // Returns the empty string in every case. onPostExecute decides by opc and ids,
                // not by this value.
                return nom;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Example: a 200 response with an empty Producto array gives opc 1 and an empty ids list,
        // so the user sees "No tiene almacenes" and the spinner gets no adapter.
        switch (opc) {
            case 1:
                if (ids == null || ids.isEmpty()) {
                    Toast.makeText(activity, "No tiene almacenes", Toast.LENGTH_SHORT).show();
                } else {
                    idAlmacenes.addAll(ids);
                    spin.setAdapter(adaptador1);
                }
                break;
            default:
                Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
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
