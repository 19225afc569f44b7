/*
 * Builds a PDF of cancelled sales over a chosen date range. It creates its own Volley queue, loads
 * the user spinner on creation, and fills two EditTexts from date pickers as yyyyMMdd. The
 * generate button adds start-of-day and end-of-day times to those texts and maps the spinner
 * choice to usuario. It posts the period report only when both fields are non-empty. The response
 * fills canceladas, which creaPDFUtilidad turns into a five-column table and a summed total, with
 * each row's date reformatted by formatearFechaDesdeJSON.
 */
package com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lista_periodo_cancelados extends Fragment {
    public String e;
    private Spinner Nombre;
    /**
     * A queue owned by this fragment; both requests are added to it, so it must exist before
     * either runs.
     */
    private RequestQueue request;
    private EditText editTextFechaI2;
    private EditText editTextFechaF2;
    private DatePickerDialog dpd;
    private DatePickerDialog dpd2;
    private Calendar c1;
    private Calendar c2;
    private String usuario;
    private ArrayList<String> general;
    private ArrayAdapter<String> almacen_adap;
    private Activity activity;
    /**
     * Five columns in the same order as the values in each row from getUtilidad.
     */
    private final String[] headerUtilidad = {"Fecha","Cuenta", "Cantidad" ,"Producto", "Importe"};
    private final ArrayList<ModeloVentasCanceladas> canceladas = new ArrayList<>();
    /**
     * Set by the click handler just before the report request; getParams reads them when Volley
     * sends it.
     */
    private String FechaI2 = "";
    private String FechaF2 = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        final View root = inflater.inflate(R.layout.fragment_lista_periodo_cancelados, container, false);
        Button Generar =  root.findViewById(R.id.botonazoReporte);
        editTextFechaI2 = root.findViewById(R.id.fechaInicio);
        editTextFechaF2 = root.findViewById(R.id.fechaFinal);
        Nombre = root.findViewById(R.id.nombreUser);
        // Created before obtenerUsuarios, which adds to this queue at once.
        request = Volley.newRequestQueue(activity);
        obtenerUsuarios();

        // The picker opens on today's date. The month it returns is zero-based, so 1 is added;
        // month index 2 and day 5 give text ending in 0305.
        editTextFechaI2.setOnClickListener(view -> {
            try {
                c1 = Calendar.getInstance();
                int dia = c1.get(Calendar.DAY_OF_MONTH);
                int mes = c1.get(Calendar.MONTH);
                int anio = c1.get(Calendar.YEAR);
                dpd = new DatePickerDialog(getActivity(),
                        (view12, year, month, dayOfMonth) -> editTextFechaI2.setText(twoDigits(year) +
                                twoDigits(month + 1) + twoDigits(dayOfMonth)),
                        anio, mes, dia);
                dpd.show();
            } catch (Exception ignored) {
            }
        });
        // Same yyyyMMdd format as the start field; this picker has no try block.
        editTextFechaF2.setOnClickListener(view -> {
            c2 = Calendar.getInstance();
            int dia = c2.get(Calendar.DAY_OF_MONTH);
            int mes = c2.get(Calendar.MONTH);
            int anio = c2.get(Calendar.YEAR);

            dpd2 = new DatePickerDialog(activity,
                    (view1, year, month, dayOfMonth) -> editTextFechaF2.setText(twoDigits(year) +
                            twoDigits(month + 1) + twoDigits(dayOfMonth)), anio, mes, dia);
                 dpd2.show();
        });
        Generar.setOnClickListener(view -> {

            // The times are added before validation, so an empty field still yields " 00:00:00"
            // here. The check further down tests the EditText text, not these strings.
            FechaI2 = editTextFechaI2.getText().toString() + " 00:00:00";
            FechaF2 = editTextFechaF2.getText().toString() + " 23:59:59";
            // Covers a click before the user list has loaded, or after its request failed.
            if (Nombre.getSelectedItem() == null) {
                Toast.makeText(activity, "Error, No Se Han Cargado Los Usuarios", Toast.LENGTH_SHORT).show();
                return;
            }
            usuario = Nombre.getSelectedItem().toString();

            if (FechaI2.equals(FechaF2)) {
                FechaF2 = FechaF2 + "1";
            }
            // The placeholder entry is sent as an empty usuario; any other entry is sent as the
            // name shown.
            if (Nombre.getSelectedItem().toString().equals("Todos los Usuarios")) {
                usuario = "";
            } else {
                usuario = Nombre.getSelectedItem().toString();
            }
            // Only emptiness is checked; the code does not test the order or the format of the
            // dates.
            if (!editTextFechaI2.getText().toString().isEmpty() && !editTextFechaF2.getText().toString().isEmpty()) {
                ListaPeriodoCancelados();
            } else {
                Toast.makeText(activity, "Error, No Se Ingresaron Las Fechas", Toast.LENGTH_SHORT).show();
            }
        });

        return root;
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07", 12 gives "12", and a four-digit year is left
     * as it is.
     */
    private String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }
    public void obtenerUsuarios() {
        // The response must hold an insertar array of objects with NombreUsuario; the list starts
        // with the placeholder so the spinner selects it by default.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.reportes.example/wbsEmpresarial/select_usuarioVoley.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("insertar");
                general = new ArrayList<>();
                general.add("Todos los Usuarios");
                for (int i = 0; i < jsonArray.length(); i++) {
                    general.add(jsonArray.getJSONObject(i).getString("NombreUsuario"));
                }
                almacen_adap = new ArrayAdapter<>(activity.getApplicationContext(), R.layout.spinner_item_datos, general);
                Nombre.setAdapter(almacen_adap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Toast.makeText(activity, "Error, No Se Pudieron Obtener Los Usuarios", Toast.LENGTH_LONG).show();
        })       {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", lista_cancelados.basedatos);
                return parametros;
            }
        };
        // Each attempt has a 20000 ms timeout, with one retry; a backoff multiplier of 1.0 gives
        // the retry the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        request.add(stringRequest);
    }

    private void ListaPeriodoCancelados(){
        // Cleared before sending, so the list holds only rows from this response; if the request
        // fails, it stays empty.
        canceladas.clear();
        // This local StringRequest has the same name as the queue field, so the queue is reached
        // as this.request when enqueuing.
        final StringRequest request = new StringRequest(Request.Method.POST, "https://api.reportes.example/wbsEmpresarial/Reporte_Cancelados_Periodo_Usuario.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("tdetalles");
                for (int i = 0; i < jsonArray.length(); i++) {

                    // A missing key or a JSON null becomes an empty string, so the getters never
                    // return null.
                    ModeloVentasCanceladas modeloCan = new ModeloVentasCanceladas(
                            jsonArray.getJSONObject(i).isNull("Cantidad")    ? "" : jsonArray.getJSONObject(i).getString("Cantidad"),
                            jsonArray.getJSONObject(i).isNull("Descripcion") ? "" : jsonArray.getJSONObject(i).getString("Descripcion"),
                            jsonArray.getJSONObject(i).isNull("Importe")     ? "" : jsonArray.getJSONObject(i).getString("Importe"),
                            jsonArray.getJSONObject(i).isNull("Cuenta")      ? "" : jsonArray.getJSONObject(i).getString("Cuenta"),
                            jsonArray.getJSONObject(i).isNull("Fecha")      ? "" : jsonArray.getJSONObject(i).getString("Fecha")
                    );
                    canceladas.add(modeloCan);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list is empty when the array had no elements or the first element failed to
            // parse; a toast is shown instead of an empty PDF.
            if (canceladas.isEmpty()) {
                Toast.makeText(activity, "No Hay Información Para Mostrar", Toast.LENGTH_LONG).show();
            } else {
                creaPDFUtilidad();
            }}, error -> {
            Toast.makeText(activity, "Error, No Se Pudo Obtener El Reporte", Toast.LENGTH_LONG).show();
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("usuario", usuario);
                parametros.put("basededatos", lista_cancelados.basedatos);
                parametros.put("fechaInicial", FechaI2);
                parametros.put("fechaFinal", FechaF2);
                return parametros;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        this.request.add(request);
    }

    private String fechaCorta(String fecha) {
        return String.valueOf(fecha).substring(0, 9);
    }
    /**
     * Steps run in order: open, title, table, total, close, then view. The title date comes from
     * HoraInternetManager, not from the rows.
     */
    public void creaPDFUtilidad()  {
        PlantillaPDF pdfUtilidad = new PlantillaPDF(activity, "Reporte Ticket Cancelados Periodo");
        pdfUtilidad.openDocument();
        pdfUtilidad.addTitle("Reporte tickets detallado", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
        pdfUtilidad.createTable(headerUtilidad, getUtilidad());
        pdfUtilidad.addParagraph1("Total: $" + Herramientas.StringFormatterNumber(getTotalVentacImp()));
        pdfUtilidad.closeDocument();
        pdfUtilidad.viewPDF();
    }

    /**
     * Expects the Fecha text to be a JSON object whose date field has the form yyyy-MM-dd
     * HH:mm:ss.SSS, and drops the milliseconds: a time of 14:05:09.123 comes back as 14:05:09. Any
     * failure returns "", including non-JSON text, a missing key, an unparsable date, or the empty
     * string stored for a null Fecha.
     */
    public String formatearFechaDesdeJSON(String fechaJSON) {
        try {
            JSONObject obj = new JSONObject(fechaJSON);
            String fechaStr = obj.getString("date");
            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            Date fecha = sdfIn.parse(fechaStr);
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return sdfOut.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private ArrayList<String[]> getUtilidad(){
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i=0; i<canceladas.size(); i++){
            // Row order is Fecha, Cuenta, Cantidad, Producto, Importe, matching headerUtilidad;
            // only Fecha is reformatted.
            rows.add(new String[]{ formatearFechaDesdeJSON(canceladas.get(i).getFecha()), (canceladas.get(i)).getCuenta(), (canceladas.get(i)).getCantidad(), (canceladas.get(i)).getProducto(), (canceladas.get(i)).getImporte()});
        }

        return rows;
    }


    /**
     * The accumulator is local, so every call starts from zero. An empty Importe is skipped; any
     * other must parse as a number or parseDouble throws.
     */
    public double getTotalVentacImp() {
        double totalVentacImp = 0.0;
        for (int i=0; i<canceladas.size(); i++){
            if ((canceladas.get(i)).getImporte().isEmpty()) {
                continue;
            }
            totalVentacImp = totalVentacImp + Double.parseDouble((canceladas.get(i)).getImporte());
        }
        return  totalVentacImp;
    }

    /**
     * Takes a URL and a mode flag. For mode 1 it reads a Usuario array in the background into its
     * own list and adapter, which shadow the fragment's fields; this list has no placeholder
     * entry. onPostExecute attaches that adapter to the spinner only when aux was set to 1.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        int aux;
        ArrayList<String> general;
        ArrayAdapter<String> almacen_adap;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            // params[1] must parse as an int or NumberFormatException is thrown; any value other
            // than 1 returns null without connecting.
            if (Integer.parseInt(params[1]) == 1) {
                HttpURLConnection connection = null;
                try {
                    //crear url y conectar
                    URL url = new URL(cadena);
                    // Wraps the connection so Firebase Performance Monitoring records it.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int response = connection.getResponseCode();
                    StringBuilder responseBuilder = new StringBuilder();
                    // With any status other than 200, aux stays 0 and onPostExecute changes
                    // nothing.
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String linea;
                        // Line breaks are stripped and the lines joined with no separator before
                        // JSON parsing.
                        while ((linea = reader.readLine()) != null) {
                            responseBuilder.append(linea);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(String.valueOf(responseBuilder));
                        // The value is discarded, but a missing estado key throws here and skips
                        // building the adapter.
                        respuestaJSON.getString("estado");
                        JSONArray JSONUsuari = respuestaJSON.getJSONArray("Usuario");
                        general = new ArrayList<>();
                        for (int i = 0; i < JSONUsuari.length(); i++) {
                            general.add(JSONUsuari.getJSONObject(i).getString("Usuario"));
                        }
                        // Built on the background thread; it is attached to the spinner only in
                        // onPostExecute, on the main thread.
                        almacen_adap = new ArrayAdapter<>(getActivity()
                                .getApplicationContext(), R.layout.spinner_item_datos, general);
                        aux = 1;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after a caught exception alike.
                    if (connection != null) connection.disconnect();
                }
            } else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (aux == 1) {
                Nombre.setAdapter(almacen_adap);
            } else {
                if (aux == 3) {
                    Toast.makeText(getActivity().getApplicationContext(), "Error, no se han realizado cortes este dia", Toast.LENGTH_SHORT).show();
                }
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
