/*
 * Lets the user pick a start and an end date, sends them with the database name to a server in a
 * Volley POST, and turns the returned "Gastos" array into a PDF table. The button handler fills
 * FechaI and FechaF, which getParams and the PDF header read later, so both must be set before
 * consultaFechas runs. consultaFechas clears datosgastos and shows a progress dialog. The response
 * callback closes that dialog, then fills the list and passes it to creaPDFCortes, which builds
 * the rows through getGastos. The request queue is created in onCreateView and stopped in
 * onDestroyView.
 */
package com.selnebex.adminposempresarial.Reporte_Gastos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_Gastos_Periodo extends Fragment {
    private Activity activity;
    View vista;
    private Calendar c1;
    private Calendar c2;
    private EditText fechai;
    private EditText fechaf;
    private DatePickerDialog dpd;
    private DatePickerDialog dpd2;
    /**
     * The column order must match the four values getGastos puts in each row: date, amount, notes
     * and expense type.
     */
    private final String[] headerCorte = {"Fecha", "Importe", "Observaciones", "Tipo de Gasto"};
    private PlantillaPDF plantillaPDF;
    private ProgressDialog progressDialog;
    private RequestQueue request;
    ArrayList<ModeloGastos> datosgastos = new ArrayList<ModeloGastos>();
    Button btn_generar;
    String basedatos;
    private String FechaI = "";
    private String FechaF = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        vista = inflater.inflate(R.layout.activity_reporte_gastos_periodo, container, false);

        // getExtras() returns null when the hosting intent has no extras, and then this line
        // throws a NullPointerException.
        basedatos = activity.getIntent().getExtras().getString("basedatos");


        btn_generar = vista.findViewById(R.id.Generar_R);
        fechai = vista.findViewById(R.id.fechai);
        fechaf = vista.findViewById(R.id.fechaf);
        request = Volley.newRequestQueue(activity);

        fechai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    c1 = Calendar.getInstance();
                    int dia = c1.get(Calendar.DAY_OF_MONTH);
                    int mes = c1.get(Calendar.MONTH);
                    int ayo = c1.get(Calendar.YEAR);
                    dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. The result is
                            // yyyyMMdd with no separators: month index 2 and day 7 become "03" and
                            // "07".
                            fechai.setText(twoDigits(year) + twoDigits(monthOfYear + 1) + twoDigits(dayOfMonth));
                        }
                    }, ayo, mes, dia);
                    dpd.show();

                } catch (Exception e) {

                }
            }
        });
        fechaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c2 = Calendar.getInstance();
                int dia2 = c2.get(Calendar.DAY_OF_MONTH);
                int mes2 = c2.get(Calendar.MONTH);
                int ayo2 = c2.get(Calendar.YEAR);
                dpd2 = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        fechaf.setText(twoDigits(year) + twoDigits(monthOfYear + 1) + twoDigits(dayOfMonth));
                    }
                }, ayo2, mes2, dia2);
                dpd2.show();

            }
        });

        // Genera el reporte del periodo seleccionado
        btn_generar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time suffixes make the range cover whole days, from the first second of the
                // start day to the last second of the end day.
                FechaI = fechai.getText().toString() + " 00:00:00";
                FechaF = fechaf.getText().toString() + " 23:59:59";

                if (FechaI == FechaF) {
                    FechaF += "1";

                }

                // The raw field text is checked here instead of FechaI and FechaF, because those
                // always carry a time suffix and are never empty.
                if (!fechai.getText().toString().isEmpty() && !fechaf.getText().toString().isEmpty()) {
                    consultaFechas();
                } else {
                    Toast.makeText(activity, "Faltan campos por llenar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vista;
    }

    /**
     * Pads only 0 to 9 with a leading zero, so 7 becomes "07" while 12 and four-digit years stay
     * as they are.
     */
    public String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            // Stopping the queue keeps its dispatchers from sending queued requests after the view
            // is gone; a new queue is made the next time onCreateView runs.
            request.stop();
        }
    }


    public void cargando() {
        // Shows an indeterminate dialog and keeps a reference to it so that cargarStop can dismiss
        // it.
        progressDialog = ProgressDialog.show(activity, "Cargando", "Espera por favor...", true);
    }

    public void cargarStop() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }



    private void consultaFechas() {

        cargando();

        // Clearing before the request means a new query replaces the last results instead of
        // adding to them.
        datosgastos.clear();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.reportes.example/wbsEmpresarial/Buscar_Reporte_Gastos_Fecha.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonobject = new JSONObject(response);
                    JSONArray jsonArray = jsonobject.getJSONArray("Gastos");


                    for (int i = 0; i < jsonArray.length(); i++) {

                        // JSON nulls become empty strings so the later isEmpty() checks never see
                        // null. The four-argument constructor leaves gasto unset, and Fecha is
                        // kept as raw text for formatearFechaDesdeJSON to parse.
                        datosgastos.add(new ModeloGastos(!jsonArray.getJSONObject(i).isNull("Fecha")?jsonArray.getJSONObject(i).getString("Fecha"):"",
                                !jsonArray.getJSONObject(i).isNull("Importe")?jsonArray.getJSONObject(i).getString("Importe"):"",
                                !jsonArray.getJSONObject(i).isNull("Observaciones")?jsonArray.getJSONObject(i).getString("Observaciones"):"",
                                !jsonArray.getJSONObject(i).isNull("DescripcionGasto")?jsonArray.getJSONObject(i).getString("DescripcionGasto"):""));


                    }
                } catch (JSONException e) {
                    // A parse error discards any rows added before it and reports the error.
                    e.printStackTrace();
                    datosgastos.clear();
                    Toast.makeText(activity, "Error al leer la respuesta del servidor", Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    // Runs after both the normal loop and the parse-error return, so the dialog
                    // always closes once a response arrives.
                    cargarStop();
                }


                // An empty list shows a toast instead of a
                // PDF.
                if (datosgastos.isEmpty()) {
                    Toast.makeText(activity, "No Se Han Realizado Abonos En Ese Rango", Toast.LENGTH_LONG).show();
                } else {

                    creaPDFCortes();
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes and a message is shown.
                cargarStop();
                Toast.makeText(activity, "Error de conexion, intenta de nuevo", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("basedatos", basedatos);
                parametros.put("Fecha_inicio", FechaI);
                parametros.put("Fecha_fin", FechaF);
                return parametros;
            }
        };
        // Each attempt may wait up to 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.add(stringRequest);
    }

    //Creacion de pdf
    public void creaPDFCortes() {
        // The PDF title, the two range lines and a blank line are added in this order before the
        // table; the table rows come from getGastos.
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Gastos");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor");
        plantillaPDF.addTitle("Reporte Gastos", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
        plantillaPDF.addFechasConsultadas("Periodo de Fechas Consultadas:");
        plantillaPDF.addFechasConsultadas("Fecha de Inicio: " + fechaCorta(FechaI) + " - Fecha Fin: " + fechaCorta(FechaF));
        plantillaPDF.addFechasConsultadas("");
        plantillaPDF.createTableAbonos(headerCorte, getGastos());
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();

    }

    private String fechaCorta(String fecha) {
        // Keeps the first nine characters, which for "yyyyMMdd 00:00:00" are the eight date digits
        // and a space. The appended time suffix guarantees at least nine characters, so this
        // cannot go out of range.
        return String.valueOf(fecha).substring(0, 9);
    }

    /**
     * Makes the same conversion as the adapter's method of the same name; a Fecha that fails to
     * parse becomes an empty date cell.
     */
    public String formatearFechaDesdeJSON(String jsonFecha) {
        try {
            // Analiza la cadena JSON
            JSONObject jsonObject = new JSONObject(jsonFecha);

            // Obtiene el valor de "date" desde el objeto JSON
            String fechaFormateada = jsonObject.getString("date");

            // Analiza la fecha desde el formato dado
            SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date fecha = formatoEntrada.parse(fechaFormateada);

            // Formatea la fecha en el nuevo formato deseado
            SimpleDateFormat formatoSalida = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatoSalida.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }
    //Tabla de Gastos
    private ArrayList<String[]> getGastos() {
        // Builds one String[] per expense, in headerCorte order.
        ArrayList<String[]> rowsAbonos = new ArrayList<>();
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // With at least two fraction digits and grouping from the default locale, "1234.5" becomes
        // "1,234.50" in an English locale. An empty amount stays empty, while a non-numeric one
        // throws NumberFormatException from parseDouble.
        numberFormat.setMinimumFractionDigits(2);

        for (int i = 0; i < datosgastos.size(); i++) {
            rowsAbonos.add(new String[]{
                    formatearFechaDesdeJSON(datosgastos.get(i).getFecha()),
                    datosgastos.get(i).getImporte().isEmpty() ? "" : numberFormat.format(Double.parseDouble(datosgastos.get(i).getImporte())),
                    datosgastos.get(i).getObservaciones(),
                    datosgastos.get(i).getDescripciongasto()});
        }

        return rowsAbonos;
    }



}
