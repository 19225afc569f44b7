/*
 * Shows a dialog that asks for a quantity and a warehouse, then hands both to the host activity.
 * When the dialog is built, an AsyncTask requests the warehouse list for the given database from a
 * web service. On a worker thread it fills idAlmacenes with IDs and builds an adapter of
 * descriptions in the same order. Back on the main thread the adapter goes into the spinner, so
 * spinner row i matches idAlmacenes entry i. The add button sends the quantity and that row's ID
 * through the listener that onAttach takes from the host.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_CambiarPermiso extends AppCompatDialogFragment {
    private EditText cantidad;
    private TextView plus, less;
    private Button cancelar, agregar;

    /**
     * Set in onAttach from the host activity, and called only by the add button.
     */
    private DialogAgregarMercanciasListener listener;
    private String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    /**
     * Built once from IP when the object is made, so changing IP later does not change this
     * address.
     */
    private String GET_Activos = IP + "/select_almacenes.php";
    /**
     * Kept so that onDestroy can cancel a download that is still running.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Filled by ObtenerWebService in step with the spinner rows, so a spinner position is also an
     * index into this list.
     */
    private ArrayList<String> idAlmacenes = new ArrayList<>();
    private Spinner spin;
    /**
     * Sent to the web service as the basedatos query parameter.
     */
    private String basedatos;

    public Dialog_CambiarPermiso(String basedatos) {
        this.basedatos = basedatos;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public Dialog_CambiarPermiso() {
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_cambiarpermiso, null);
        builder.setView(view)
                .setView(view)
                .setTitle("Agregar Mercancia");

        cantidad = view.findViewById(R.id.cantidadMercancia);
        plus = view.findViewById(R.id.mas);
        less = view.findViewById(R.id.menos);
        cancelar = view.findViewById(R.id.cancela);
        agregar = view.findViewById(R.id.agregar);
        spin = view.findViewById(R.id.almacenes);
        // Emptied before the task below appends to it, so earlier IDs cannot shift the match
        // between spinner rows and IDs.
        idAlmacenes.clear();

        // Empty, non-positive or non-numeric input resets to "1"; otherwise adds 1 and keeps
        // decimals, e.g. "2" becomes "3.0" and "2.5" becomes "3.5".
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valor;
                double a;

                valor = cantidad.getText().toString().trim();
                if (valor.isEmpty()) {
                    cantidad.setText("1");
                } else {
                    try {
                        a = Double.parseDouble(valor);
                    } catch (NumberFormatException e) {
                        a = 0; // text that is no number, such as a lone "." or "-", counts as none
                    }
                    if (a > 0) {
                        a++;
                        cantidad.setText(a + "");
                    } else {
                        cantidad.setText("1");
                    }


                }

            }
        });

        // Empty, non-numeric or values of 1 or less reset to "1". Values above 1 drop by 1, so "3"
        // becomes "2.0", and "1.5" becomes "0.5" because it is above 1.
        less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valor;
                double a;

                valor = cantidad.getText().toString().trim();
                if (valor.isEmpty()) {
                    cantidad.setText("1");
                } else {
                    try {
                        a = Double.parseDouble(valor);
                    } catch (NumberFormatException e) {
                        a = 0; // text that is no number, such as a lone "." or "-", counts as none
                    }
                    if (a > 1) {
                        a--;
                        cantidad.setText(a + "");
                    } else {
                        cantidad.setText("1");
                    }


                }

            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        // The pick is sent only when the quantity is above 0 and the spinner shows the loaded
        // warehouses; otherwise a toast is shown and the dialog stays open.
        agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valor;
                double num;

                valor = cantidad.getText().toString().trim();
                if (valor.isEmpty()) {
                    Toast.makeText(getActivity(), "El campo esta vacio", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        num = Double.parseDouble(valor);
                    } catch (NumberFormatException e) {
                        num = 0; // text that is no number, such as a lone "." or "-", counts as none
                    }
                    if (num > 0) {
                        // Spinner returns -1 when it has no rows, as happens before onPostExecute
                        // sets the adapter or when the list came back empty.
                        if (spin.getSelectedItemPosition() >= 0) {
                            // The ID sent is the one at the same index as the description the user
                            // picked.
                            listener.cantidadMercancia(num, idAlmacenes.get(spin.getSelectedItemPosition()));
                            getDialog().dismiss();
                        } else {
                            Toast.makeText(getActivity(), "no hay almacenes", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "El campo debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });


        hiloconexion = new ObtenerWebService();
        // The second argument "1" selects the only case that doInBackground handles. Any other
        // code would return null with opc left at 0.
        hiloconexion.execute(GET_Activos + "?basedatos=" + basedatos, "1");

        return builder.create();
    }

    /**
     * cancel(false) lets a request already in progress run to its end, but onCancelled is then
     * called in place of onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the dialog is gone has no screen to show on, so it is dropped.
        if (hiloconexion != null) hiloconexion.cancel(false);
    }

    /**
     * The host activity must implement DialogAgregarMercanciasListener; otherwise attaching fails
     * with a ClassCastException naming the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            listener = (DialogAgregarMercanciasListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    "Debe estar implementado DialogAgregarMercanciasListener");
        }

    }

    /**
     * doInBackground downloads and parses on a worker thread and leaves its results in these
     * fields. onPostExecute reads them on the main thread to fill the spinner.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        ArrayList<String> descripcion;
        ArrayAdapter<String> adaptador1;
        /**
         * Set to 1 once case 1 has run, whatever its outcome; onPostExecute treats 0 as an error.
         */
        int opc = 0;

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String URL = params[0];
            // params[1] must be a whole number, or Integer.parseInt throws before any request is
            // made.
            int cod = Integer.parseInt(params[1]);

            switch (cod) {
                case 1:
                    try {
                        URL url = new URL(URL);
                        // FirebasePerfUrlConnection wraps the connection so that Firebase
                        // Performance Monitoring records the request.
                        urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                        // This call sends the GET request. Any status other than 200 skips the
                        // parsing, leaving the list empty and no adapter.
                        int statusCode = urlConnection.getResponseCode();
                        StringBuilder result = new StringBuilder();

                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            String line;
                            // readLine strips line breaks, so a reply split over several lines is
                            // joined into one JSON string.
                            while ((line = bufferedReader.readLine()) != null) {
                                result.append(line);
                            }
                            bufferedReader.close();

                            // The reply must be an object with an "estado" field and a "Producto"
                            // array whose items have "ID" and "Descripcion". getString throws
                            // JSONException if "estado" is missing, which skips the list.
                            JSONObject jsonrespuesta = new JSONObject(result.toString());
                            jsonrespuesta.getString("estado");
                            JSONArray jsonArray = jsonrespuesta.getJSONArray("Producto");

                            descripcion = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // ID and description are appended together so that both lists keep
                                // the same index for each warehouse.
                                idAlmacenes.add(jsonArray.getJSONObject(i).getString("ID"));
                                descripcion.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                            }
                            adaptador1 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_datos, descripcion);

                        }
                    } catch (MalformedURLException e) {
                        // Each caught exception is only printed, so control still reaches opc = 1.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                    opc = 1;
                    return "";
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // With opc at 1, an empty idAlmacenes is the only sign that nothing was loaded,
            // whether from an error or an empty list.
            if (opc != 1) {
                Toast.makeText(getActivity(), "Ocurrio un error", Toast.LENGTH_SHORT).show();
            } else if (idAlmacenes.isEmpty()) {
                Toast.makeText(getActivity(), "No tiene almacenes", Toast.LENGTH_SHORT).show();
            } else {
                // Setting the adapter selects row 0, so the add button can now send a warehouse.
                spin.setAdapter(adaptador1);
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


    /**
     * Implemented by the host activity to receive the chosen quantity and the ID of the chosen
     * warehouse.
     */
    public interface DialogAgregarMercanciasListener {
        void cantidadMercancia(double cantida, String idAlmacen);
    }
}
