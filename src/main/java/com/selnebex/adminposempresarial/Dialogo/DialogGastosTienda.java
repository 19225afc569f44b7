/*
 * Records a store expense from a dialog and prints a receipt for it. When the dialog opens, it
 * loads the expense types from the server into a spinner. Confirming the form posts the expense.
 * Success then starts a chain of background tasks: download the logo, fetch the company data, then
 * print the ticket and close the dialog. Every request runs in an AsyncTask whose doInBackground
 * leaves its outcome in the shared field aux, and onPostExecute branches on that field. The
 * dialog's inputs, the parallel type lists and the company list therefore stay in use until the
 * ticket is built.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.appcompat.app.AppCompatDialogFragment;

import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogGastosTienda extends AppCompatDialogFragment {
    private Spinner spinner;
    private EditText descripcion, importe;
    /**
     * Filled only in onPostExecute, case 1, on the UI thread, with ids and names appended pairwise
     * so that one index refers to the same expense type in both lists.
     */
    private final ArrayList<String> idGastos = new ArrayList<>();
    private final ArrayList<String> nombreGastos = new ArrayList<>();
    /**
     * Created in the background over nombreGastos itself, so the names copied into that list later
     * show up in the spinner once the adapter is set.
     */
    private ArrayAdapter<String> adaptador;

    /**
     * Holds the most recently started request task and is replaced on every request.
     */
    private ObtenerWebService hiloconexion;
    private final String consultarGastos = "https://api.tienda.example/wbsEmpresarial/obtener_tiposGastos.php";
    private final String gastos = "https://api.tienda.example/wbsEmpresarial/Gastos.php";
    /**
     * Read with a GET request, with basedatos appended as a query parameter; used only by option
     * 3.
     */
    private final String GET_EMPRESA = "https://api.tienda.example/wbsEmpresarial/datos_empresas.php";
    /**
     * Base folder for logos; the file requested is "logo-" plus basedatos plus ".png".
     */
    private final String download = "https://api.tienda.example/wbsEmpresarial/img/";
    private Activity activity;
    private String usuario, basedatos;
    // Resultado de la última consulta: 1 tipos de gasto, 2 gasto registrado, 3 datos de la empresa
    private int aux = 0;
    private boolean auxformatoticket;
    /**
     * Rebuilt by option 3, five strings per company in the fixed order RFC, business name,
     * representative, phone and address; crear_ticket reads indices 0 to 4.
     */
    private ArrayList<String> empresa;

    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_retiros_tienda, null);
        builder.setView(view).setView(view).setTitle("Realizar Gasto");

        //Variables que se reciben desde la actividad anterior
        usuario = this.activity.getIntent().getExtras().getString("usuario");
        // The launching activity's intent must carry both extras; basedatos is sent with every
        // server call and usuario appears in the request and on the ticket.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        spinner = view.findViewById(R.id.tiposRetiros);
        descripcion = view.findViewById(R.id.observaciones);
        importe = view.findViewById(R.id.retiroImporte);

        Button cancelar = view.findViewById(R.id.cancelarRetiro);
        Button agregar = view.findViewById(R.id.agregarRetiro);

        TextView texto = view.findViewById(R.id.modificable);
        texto.setText("Seleccione el tipo de gasto:");
        spinner.setVisibility(View.VISIBLE);

        SharedPreferences preferences = this.activity.getSharedPreferences("usuarioPreferencias", Activity.MODE_PRIVATE);
        // When the preference is missing, the default false selects the shorter separator line.
        auxformatoticket = preferences.getBoolean("BanderaFormatoTicket", false);

        hiloconexion = new ObtenerWebService();
        // Arguments map to strings[0] URL, strings[1] option and strings[2] database for
        // doInBackground.
        hiloconexion.execute(consultarGastos, "1", basedatos);


        cancelar.setOnClickListener(v -> {
            getDialog().dismiss();
        });

        agregar.setOnClickListener(v -> {
            // An empty list covers a type fetch that returned no rows, that failed, or that has
            // not finished yet; in all three cases the dialog closes instead of posting.
            if (nombreGastos.isEmpty()) {
                Toast.makeText(activity, "Debe tener regitrado tipos de gastos", Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
            } else {
                String descripcion_ = descripcion.getText().toString().trim();
                String importe_ = importe.getText().toString().trim();

                // Only emptiness is checked, so the amount is sent exactly as typed.
                if (descripcion_.isEmpty() || importe_.isEmpty()) {
                    Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
                } else {
                    // idGastos and nombreGastos are filled in parallel, so one spinner position
                    // indexes both lists. This sends the id, while the ticket prints the name.
                    String combo = idGastos.get(spinner.getSelectedItemPosition());
                    hiloconexion = new ObtenerWebService();
                    // Arguments land in strings[2] to strings[6] as amount, user, description,
                    // type id and database. A successful reply goes on to the logo, company and
                    // print steps.
                    hiloconexion.execute(gastos, "2", importe_, usuario, descripcion_, combo, basedatos);
                }
            }
        });

        return builder.create();
    }

    /**
     * One task class serves three request kinds chosen by strings[1]. The result goes mainly
     * through the outer field aux and the outer lists, not through the returned string.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        // Types read off the UI thread; copied into the spinner lists in onPostExecute, case 1.
        private final ArrayList<String> ids = new ArrayList<>(), nombres = new ArrayList<>();

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            // Options 1 and 2 are compared as integers and option 3 as a string. Any other value
            // returns null with aux left at 0, which sends onPostExecute to the default branch.
            int opcion = Integer.parseInt(strings[1]);

            if (opcion == 1) {
                URL url;
                HttpURLConnection urlConnection = null;

                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send a POST, whose body is the JSON
                    // written below.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject parametros = new JSONObject();
                    parametros.put("basedatos", strings[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 skips parsing and leaves aux at 0, so the dialog
                    // closes through the default branch.
                    int HttpResult = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            result.append(inputLine);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        // Expects an object whose "gastos" array holds items with "Gasto" as the
                        // id and "Descripcion" as the visible name.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("gastos");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids.add(jsonArray.getJSONObject(i).getString("Gasto"));
                            nombres.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        adaptador = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, nombreGastos);
                        // Set only after the whole array has been parsed, so a JSONException
                        // partway through leaves aux at 0 and the spinner is not updated.
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // This empty string is only shown when the default branch runs, as a toast after a
                // failed fetch.
                return "";
            } else if (Integer.parseInt(strings[1]) == 2) {
                URL url;
                HttpURLConnection urlConnection = null;
                String Mensaje = "";

                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject parametros = new JSONObject();
                    parametros.put("importe", strings[2]);
                    parametros.put("usuario", strings[3]);
                    parametros.put("descripcion", strings[4]);
                    parametros.put("tipogasto", strings[5]);
                    parametros.put("basedatos", strings[6]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(parametros.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            result.append(inputLine);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("gastos");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The loop keeps the last item's message: with entries "A" and "B",
                            // Mensaje ends as "B". An empty array still sets aux to 2, so printing
                            // goes ahead with an empty toast.
                            Mensaje = jsonArray.getJSONObject(i).getString("Mensaje");
                        }
                        aux = 2;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return Mensaje;
            } else if (strings[1].equals("3")) {
                URL url;
                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    // Unlike options 1 and 2, no body is written, so this is a plain GET carrying
                    // its parameter in the URL.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int HttpResult = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            result.append(inputLine);
                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Empresa");

                        // A fresh list on every call, so repeated fetches do not pile up entries.
                        empresa = new ArrayList<>();

                        // Two companies would give ten entries, yet crear_ticket reads only the
                        // first five.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            empresa.add(jsonArray.getJSONObject(i).getString("RFC"));
                            empresa.add(jsonArray.getJSONObject(i).getString("RazonSocial"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Representante"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Telefono"));
                            empresa.add(jsonArray.getJSONObject(i).getString("Domicilio"));
                        }

                        aux = 3;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return "";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sin resultado hasta que la consulta termine bien
            aux = 0;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, which is why the spinner lists and views are only changed
            // here and not in doInBackground.
            switch (aux) {
                case 1:
                    // Clearing first makes a repeated load replace the types instead of appending
                    // duplicates.
                    idGastos.clear();
                    nombreGastos.clear();
                    idGastos.addAll(ids);
                    nombreGastos.addAll(nombres);
                    spinner.setAdapter(adaptador);
                    break;
                case 2:
                    // Only the first link of the chain starts here; the logo task's onPostExecute
                    // starts option 3, and case 3 then prints.
                    new CargaImagenes().execute(download + "logo-" + basedatos + ".png");
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    Toast.makeText(activity, "Imprimiendo...", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The dialog is dismissed only after crear_ticket has read the amount,
                    // description and spinner selection.
                    PrinterDriverSingleton.getInstance(activity).printTicket(crear_ticket(),
                            activity, true, false, true, true);
                    if (getDialog() != null) getDialog().dismiss();
                    break;
                default:
                    // Reached when a request failed before aux was set, or when the option was not
                    // recognised; the dialog closes and the returned string is shown.
                    if (getDialog() != null) getDialog().dismiss();
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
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
     * Downloads the store logo, and afterwards starts the company-data request that leads to
     * printing.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        protected Bitmap doInBackground(String... strings) {
            HttpURLConnection connection = null;
            String urlDisplay = strings[0];
            Bitmap mIcon = null;
            try {
                URL url = new URL(urlDisplay);

                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                connection.connect();

                InputStream input = connection.getInputStream();
                // decodeStream yields null when the bytes cannot be decoded, and that null is
                // returned like any other result.
                mIcon = BitmapFactory.decodeStream(input);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs even when the bitmap is null, so a missing logo does not stop the ticket from
            // printing.
            new ObtenerWebService().execute(GET_EMPRESA + "?basedatos=" + basedatos, "3");
        }
    }

    /**
     * Builds the ticket text from the current field values and empresa, which must already be
     * filled, with at least five entries if not empty. It is called from case 3 after option 3 has
     * run.
     */
    public String crear_ticket() {
        String canti = importe.getText().toString().trim();
        String motivo = descripcion.getText().toString().trim();
        // Uses the same spinner position that chose the id sent to the server. For example, type
        // "Luz" with amount "150" prints "Gasto: Luz" and "Efectivo retirado: $ 150".
        String com = nombreGastos.get(spinner.getSelectedItemPosition());
        String mensaje = "\n";

        // Each header line is added only when its value is non-empty, so blank company fields
        // leave no empty labels.
        if (!empresa.isEmpty()) {

            if (!empresa.get(0).isEmpty())
                mensaje = mensaje + "RFC: " + empresa.get(0) + "\n";

            if (!empresa.get(1).isEmpty())
                mensaje = mensaje + "Empresa: " + empresa.get(1) + "\n";

            if (!empresa.get(2).isEmpty()) {
                // Only the representative's name has Ñ swapped for N.
                String nombreNuevo = empresa.get(2).replace("Ñ", "N");
                mensaje = mensaje + "Representante: " + nombreNuevo + "\n";
            }

            if (!empresa.get(3).isEmpty())
                mensaje = mensaje + "Telefono: " + empresa.get(3) + "\n";

            if (!empresa.get(4).isEmpty())
                mensaje = mensaje + "Direccion: " + empresa.get(4) + "\n";
        }

        mensaje = mensaje + separador();
        mensaje = mensaje + "Comprobante de Gasto\n";
        // The date is taken when the ticket is built, at print time, and not when the expense was
        // posted.
        mensaje = mensaje + "Fecha: " + HoraInternetManager.getInstancia().obtenerHorayFechaFormateada() + "\n";
        mensaje = mensaje + "Corte de " + usuario + "\n";
        mensaje = mensaje + "Gasto: " + com + "\n";
        mensaje = mensaje + "Efectivo retirado: $ " + canti + "\n";
        mensaje = mensaje + "Observaciones: " + "\n";
        mensaje = mensaje + motivo + "\n";
        mensaje = mensaje + separador();
        // Three blank lines leave room for a signature above the last separator and the "[c]Firma"
        // line.
        mensaje = mensaje + " " + "\n";
        mensaje = mensaje + " " + "\n";
        mensaje = mensaje + " " + "\n";
        mensaje = mensaje + separador();
        mensaje = mensaje + "[c]Firma" + "\n";
        return mensaje;
    }

    /**
     * Returns the longer dash line when the ticket-format flag is true and the shorter one
     * otherwise; each ends with a newline and keeps the "[c]" prefix.
     */
    private String separador() {
        String separador;
        if (!auxformatoticket)
            separador = "[c]-----------------------------" + "\n";
        else
            separador = "[c]------------------------------------------------" + "\n";
        return separador;
    }

}
