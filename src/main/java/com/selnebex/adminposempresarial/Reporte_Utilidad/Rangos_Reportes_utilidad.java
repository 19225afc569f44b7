/*
 * Lets the user pick a start and end date, fetches per-item profit rows for that range from a web
 * service, and turns them into a PDF report. Tapping either date field opens a picker set to today
 * and writes the choice as the year, a two-digit month and a two-digit day. The button starts an
 * ObtenerWebService task. That task downloads the JSON on a worker thread and fills seventeen
 * parallel column lists held in the fragment's fields. Back on the main thread, the task either
 * shows a no-sales toast or calls creaPDFUtilidad, which reads those same lists through
 * getUtilidad and the two total methods, and then sets every list back to null.
 */
package com.selnebex.adminposempresarial.Reporte_Utilidad;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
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
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rangos_Reportes_utilidad extends Fragment {
    EditText TextFechaI, TextFechaF;
    /**
     * Dates sent with the current request. They are written only when a new request starts, so the
     * PDF heading shows the range that was actually queried.
     */
    private String FechaI = "", FechaF = "";
    String usuario;

    String FechaInicialS, FechaFinalS;

    Button botonFechaF, botonFechaI;

    Button botonazo;
    /*Listas del reporte de utilidad*/
    ArrayList<String> arrayFecha;
    /**
     * These lists and arrayFecha above are parallel: index i of every list belongs to the same
     * JSON row, and getUtilidad assumes each one is at least as long as arrayFecha.
     */
    ArrayList<String> arrayCuenta;
    ArrayList<String> arrayFolio;
    ArrayList<String> arrayDescripcion;
    ArrayList<String> arrayCantidad;
    ArrayList<String> arrayCosto_Unitario;
    ArrayList<String> arrayIEPS_de_costo_unitario;
    ArrayList<String> arrayIVA_de_costo_unitario;
    ArrayList<String> arrayCosto_unitario_con_impuestos;
    ArrayList<String> arrayCosto_sin_impuestos;
    ArrayList<String> arrayCosto_con_impuestos;
    ArrayList<String> arrayIngreso_Unitario;
    ArrayList<String> arrayIngreso;
    ArrayList<String> arrayIEPS_de_ingreso;
    ArrayList<String> arrayIVA_de_ingreso;
    ArrayList<String> arrayVenta_con_impuestos;
    ArrayList<String> arrayUtilidad;
    View v;

    String IP = "https://reportes.example/wbsEmpresarial";
    /**
     * Query parameters are appended straight after the trailing question mark, as the button
     * handler does.
     */
    String GET_Utilidad = IP + "/Reportes_Utilidad.php?";

    /**
     * Last task started; the button checks its status so that only one request runs at a time.
     */
    ObtenerWebService hiloconexion;

    /*variables totales*/
    double totalVentacImp = 0.0;
    /**
     * Both totals are reset to zero at the start of their getter, so calling a getter again does
     * not double the sum.
     */
    double totalUtil = 0.0;

    /*DatePicker*/
    Calendar c1;
    /**
     * Calendars and dialogs are created anew on every tap, so each picker opens on the current
     * day.
     */
    Calendar c2;
    DatePickerDialog dpd;
    DatePickerDialog dpd2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_rangos__reportes, container, false);
        TextFechaI = v.findViewById(R.id.fechai);
        TextFechaF = v.findViewById(R.id.fechaf);


        TextFechaI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    c1 = Calendar.getInstance();
                    int dia = c1.get(Calendar.DAY_OF_MONTH);
                    int mes = c1.get(Calendar.MONTH);
                    int anio = c1.get(Calendar.YEAR);

                    dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int ano, int mes, int dia_mes) {

                            // DatePicker months run from 0 to 11, hence mes + 1. For month index 2
                            // and day 7, the text becomes the year followed by 0307.
                            TextFechaI.setText(ano + twoDigits(mes + 1) + twoDigits(dia_mes));
                        }
                    }, anio, mes, dia
                    );
                    dpd.show();
                } catch (Exception e) {
                }
            }

            //Agregar un 0 en los días o meses menores a 10

            private String twoDigits(int date) {
                // Pads single digits: 3 gives 03, while 12 is returned unchanged.
                if (date <= 9) {

                    return "0" + date;
                } else {
                    return String.valueOf(date);
                }
            }
        });

        TextFechaF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c2 = Calendar.getInstance();
                int dia = c2.get(Calendar.DAY_OF_MONTH);
                int mes = c2.get(Calendar.MONTH);
                int anio = c2.get(Calendar.YEAR);

                dpd2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int ano, int mes, int dia_mes) {

                        // Same year, month, day layout as the start field, so both query
                        // parameters share one format.
                        TextFechaF.setText(ano + twoDigits(mes + 1) + twoDigits(dia_mes));
                    }
                }, anio, mes, dia

                );

                dpd2.show();


            }

            //Agregar un 0 en los días o meses menores a 10

            private String twoDigits(int date) {
                if (date <= 9) {

                    return "0" + date;
                } else {
                    return String.valueOf(date);
                }
            }


        });

        botonazo = v.findViewById(R.id.botonazo);
        TextFechaI = v.findViewById(R.id.fechai);
        TextFechaF = v.findViewById(R.id.fechaf);

        botonazo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One report at a time: the tasks share the fragment's lists.
                if (hiloconexion != null && hiloconexion.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                // The guard above runs before these fields change, so a tap during a running task
                // cannot alter the range that task's PDF will print.
                FechaI = TextFechaI.getText().toString();
                FechaF = TextFechaF.getText().toString();

                // Only emptiness is checked; nothing here checks that the start date is not after
                // the end date.
                if (!FechaI.isEmpty() && !FechaF.isEmpty()) {
                    hiloconexion = new ObtenerWebService();
                    // Both dates are URL-encoded. The database name comes from the hosting
                    // activity's intent extra, and the second argument, 1, selects the fetch
                    // branch of doInBackground.
                    hiloconexion.execute(GET_Utilidad + "Fecha_I=" + Uri.encode(FechaI) + "&Fecha_F=" + Uri.encode(FechaF) + "&basedatos=" + getActivity().getIntent().getStringExtra("basedatos"), "1");
                } else
                    Toast.makeText(getActivity().getApplicationContext(), "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();

            }
        });


        return v;
    }

    /**
     * Inner, non-static task, so its worker thread writes straight into the fragment's list fields
     * and onPostExecute can build the PDF from them.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * Result flag read by onPostExecute. It is set to 3 when no rows arrived; otherwise it
         * keeps its default of 0, which leads to the PDF branch.
         */
        int aux;
        ArrayList<String> productos;
        ArrayAdapter<String> adaptador1;

        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            URL url;
            HttpURLConnection urlConnection = null;
            InputStream inStream;


            StringBuilder respuesta = null;

            // Only mode 1 performs the request; any other mode returns null at once.
            int modo = Integer.parseInt(params[1]);
            if (modo == 1) {

                try {
                    url = new URL(cadena);

                    // Wrapping the connection with Firebase Performance Monitoring records the
                    // request's timing; the connection is otherwise used as normal.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");


                    //solicitamos conexion
                    int response = urlConnection.getResponseCode();

                    //creamos un objeto JSON
                    JSONArray respuestaJSON;
                    JSONObject rootObject;


                    // Any status other than 200 skips parsing, so the lists keep their previous
                    // state (null after the last reset) and the check below reports no sales.
                    if (response == HttpURLConnection.HTTP_OK) {
                        // Lee y abre el stream de entrada de la conexion
                        respuesta = new StringBuilder();
                        inStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                        String line = "";

                        // Lines are joined without separators, which is harmless for JSON.
                        while ((line = reader.readLine()) != null) {
                            respuesta.append(line);

                        }
                        reader.close();
                        rootObject = new JSONObject(respuesta.toString());

                        // The rows sit under the Utilidad key; a missing key or a malformed body
                        // throws JSONException, which is caught below.
                        respuestaJSON = rootObject.getJSONArray("Utilidad");

                        // Fresh lists are made for every request, only once the body has parsed,
                        // replacing whatever the fragment held before.
                        arrayFecha = new ArrayList<String>();
                        arrayCuenta = new ArrayList<String>();
                        arrayFolio = new ArrayList<String>();
                        arrayDescripcion = new ArrayList<String>();
                        arrayCantidad = new ArrayList<String>();
                        arrayCosto_Unitario = new ArrayList<String>();
                        arrayIEPS_de_costo_unitario = new ArrayList<String>();
                        arrayIVA_de_costo_unitario = new ArrayList<String>();
                        arrayCosto_unitario_con_impuestos = new ArrayList<String>();
                        arrayCosto_sin_impuestos = new ArrayList<String>();
                        arrayCosto_con_impuestos = new ArrayList<String>();
                        arrayIngreso_Unitario = new ArrayList<String>();
                        arrayIngreso = new ArrayList<String>();
                        arrayIEPS_de_ingreso = new ArrayList<String>();
                        arrayIVA_de_ingreso = new ArrayList<String>();
                        arrayVenta_con_impuestos = new ArrayList<String>();
                        arrayUtilidad = new ArrayList<String>();


                        int rango = respuestaJSON.length();

                        for (int i = 0; i < rango; i++) {

                            // Each key is read as a string, so numeric fields stay text until the
                            // total methods parse them. A row missing any key throws and ends the
                            // loop.
                            arrayFecha.add(respuestaJSON.getJSONObject(i).getString("Fecha"));
                            arrayCuenta.add(respuestaJSON.getJSONObject(i).getString("Cuenta"));
                            arrayFolio.add(respuestaJSON.getJSONObject(i).getString("Folio"));
                            arrayDescripcion.add(respuestaJSON.getJSONObject(i).getString("Descripcion"));
                            arrayCantidad.add(respuestaJSON.getJSONObject(i).getString("Cantidad"));
                            arrayCosto_Unitario.add(respuestaJSON.getJSONObject(i).getString("Costo_Unitario"));
                            arrayIEPS_de_costo_unitario.add(respuestaJSON.getJSONObject(i).getString("IEPS_de_costo_unitario"));
                            arrayIVA_de_costo_unitario.add(respuestaJSON.getJSONObject(i).getString("IVA_de_costo_unitario"));
                            arrayCosto_unitario_con_impuestos.add(respuestaJSON.getJSONObject(i).getString("Costo_unitario_con_impuestos"));
                            arrayCosto_sin_impuestos.add(respuestaJSON.getJSONObject(i).getString("Costo_sin_impuestos"));
                            arrayCosto_con_impuestos.add(respuestaJSON.getJSONObject(i).getString("Costo_con_impuestos"));
                            arrayIngreso_Unitario.add(respuestaJSON.getJSONObject(i).getString("Ingreso_Unitario"));
                            arrayIngreso.add(respuestaJSON.getJSONObject(i).getString("Ingreso"));
                            arrayIEPS_de_ingreso.add(respuestaJSON.getJSONObject(i).getString("IEPS_de_ingreso"));
                            arrayIVA_de_ingreso.add(respuestaJSON.getJSONObject(i).getString("IVA_de_ingreso"));
                            arrayVenta_con_impuestos.add(respuestaJSON.getJSONObject(i).getString("Venta_con_impuestos"));
                            arrayUtilidad.add(respuestaJSON.getJSONObject(i).getString("Utilidad"));

                        }


                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and after every caught failure, releasing the connection.
                    if (urlConnection != null) urlConnection.disconnect();
                }

                // arrayFecha stands in for all columns: null means nothing was parsed and empty
                // means the range had no rows. Either case sets aux to 3.
                if (arrayFecha == null || arrayFecha.size() == 0)
                    aux = 3;

                // onPostExecute does not read this returned string; it relies on aux instead.
                return "";
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(String s) {
            // The user left the screen meanwhile: no toast or PDF without an activity.
            if (getActivity() == null) return;

            // Runs on the main thread after doInBackground, so the toast and the PDF viewer can
            // touch the UI.
            switch (aux) {

//3 indica que no hubo ventas en el rango consultado


                case 3:

                    Toast.makeText(getActivity().getApplicationContext(), "Error, no se han realizado ventas en ese rango", Toast.LENGTH_SHORT).show();
                    break;

                default:

                    // creaPDFUtilidad reads the lists, so it and viewPDF must run before the reset
                    // below.
                    creaPDFUtilidad();
                    plantillaPDF.viewPDF();

                    /*Resetear listas para la siguiente consulta*/
                    arrayFecha = null;
                    // Nulling matters beyond freeing memory: if the next request fails before new
                    // lists are built, arrayFecha is null and the no-sales branch runs instead of
                    // reprinting this report.
                    arrayCuenta = null;
                    arrayFolio = null;
                    arrayDescripcion = null;
                    arrayCantidad = null;
                    arrayCosto_Unitario = null;
                    arrayIEPS_de_costo_unitario = null;
                    arrayIVA_de_costo_unitario = null;
                    arrayCosto_unitario_con_impuestos = null;
                    arrayCosto_sin_impuestos = null;
                    arrayCosto_con_impuestos = null;
                    arrayIngreso_Unitario = null;
                    arrayIngreso = null;
                    arrayIEPS_de_ingreso = null;
                    arrayIVA_de_ingreso = null;
                    arrayVenta_con_impuestos = null;
                    arrayUtilidad = null;

            }
                     /*Fin del switch*/
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }


    } /*Fin de la clase para conectarse a la API*/


    /*PDF*/
    /*Datos privados del objeto de metodos de pdf*/
    private PlantillaPDF plantillaPDF;
    private final String shortText = "";
    private final String longText = "";
    /**
     * Seventeen column titles whose order must match the row arrays built in getUtilidad. N°Ticket
     * is filled from Cuenta and Folio Prod. from Folio.
     */
    private final String[] headerUtilidad = new String[]{
            "Fecha",
            "N°Ticket",
            "Folio Prod.",
            "Descripcion",
            "Cantidad",
            "CostoUnit.",
            "IEPS Cost/U",
            "IVA Cost/U",
            "CostoU/Impuesto",
            "Costo s/Imp.",
            "Costo c/Imp.",
            "Ingr.Unit.",
            "Ingreso",
            "IEPS d/Ingr.",
            "IVA d/Ingr.",
            "Venta c/Imp",
            "Utilidad"};
    /*Metodo para incertar los datos de los array en una sola variable*/
    private ArrayList<String[]> getUtilidad() {
        // Turns the column lists into one row array per index; it throws NullPointerException if
        // called after the reset in onPostExecute.
        ArrayList<String[]> rows = new ArrayList<>();
        // The row count follows arrayFecha, so every other list must be at least that long.
        for (int i = 0; i < arrayFecha.size(); i++) {
            rows.add(new String[]{
                    arrayFecha.get(i),
                    arrayCuenta.get(i),
                    arrayFolio.get(i),
                    arrayDescripcion.get(i),
                    arrayCantidad.get(i),
                    arrayCosto_Unitario.get(i),

                    arrayIEPS_de_costo_unitario.get(i),
                    arrayIVA_de_costo_unitario.get(i),
                    arrayCosto_unitario_con_impuestos.get(i),
                    arrayCosto_sin_impuestos.get(i),
                    arrayCosto_con_impuestos.get(i),
                    arrayIngreso_Unitario.get(i),

                    arrayIngreso.get(i),
                    arrayIEPS_de_ingreso.get(i),
                    arrayIVA_de_ingreso.get(i),
                    arrayVenta_con_impuestos.get(i),
                    arrayUtilidad.get(i),

            });
        }
        return rows;
    }

    /*Totales*/
    /*Sumar el total de las ventas con impuestos en un Rango de dos fechas*/
    public double getTotalVentacImp() {
        totalVentacImp = 0.0;
        for (int i = 0; i < arrayVenta_con_impuestos.size(); i++) {
            // Each value must parse as a double. For example, the strings 10.5 and 4 add up to
            // 14.5, while a non-numeric string throws NumberFormatException out of
            // creaPDFUtilidad.
            totalVentacImp += Double.parseDouble(arrayVenta_con_impuestos.get(i));
        }
        return totalVentacImp;
    }

    /*Sumar el total de la utilidad en un Rango de dos fechas*/
    public double getTotalUtil() {
        totalUtil = 0.0;
        for (int i = 0; i < arrayUtilidad.size(); i++) {
            // Same rule as the sales total: every Utilidad string must be numeric.
            totalUtil += Double.parseDouble(arrayUtilidad.get(i));
        }
        return totalUtil;
    }


    public void creaPDFUtilidad() {

        // A new PlantillaPDF is made for each report, bound to the current activity, which
        // onPostExecute has already checked is not null.
        plantillaPDF = new PlantillaPDF(getActivity(), "Reporte de Utilidad Rango");
        // The calls keep this order: open, metadata, title, range line, table, the two totals,
        // then close.
        plantillaPDF.openDocument();

        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor Ejemplo");
        plantillaPDF.addTitle("Reporte Utilidad", shortText, HoraInternetManager.getInstancia().obtenerFechaFormateada());
        // FechaI and FechaF are the same raw year, month, day strings that were sent in the
        // request.
        plantillaPDF.addParagraph("Rango de fechas del " + FechaI + " a " + FechaF);
        plantillaPDF.createTable(headerUtilidad, getUtilidad());
        // Totals are printed with Java's default double formatting, so 14.5 appears as 14.5 and 20
        // as 20.0.
        plantillaPDF.addParagraph("Total Venta con impuestos: " + getTotalVentacImp());
        plantillaPDF.addParagraph("Total Utilidad: " + getTotalUtil());

        plantillaPDF.closeDocument();

    }



}
