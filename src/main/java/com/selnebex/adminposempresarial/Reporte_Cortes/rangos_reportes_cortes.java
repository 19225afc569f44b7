package com.selnebex.adminposempresarial.Reporte_Cortes;

import android.app.Activity;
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
import android.widget.Spinner;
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

/**
 * Fragment para generar reportes de cortes de caja filtrados por rango de fechas.
 */
public class rangos_reportes_cortes extends Fragment {
    // ==================== Referencias a vistas ====================
    View vista;
    Spinner Nombre;
    Button botonazo2;
    EditText editTextFechaI2, editTextFechaF2;
    DatePickerDialog dpd, dpd2;
    Calendar c1, c2;
    private Activity activity;
    private PlantillaPDF plantillaPDF;

    // ==================== Conexion web ====================
    ObtenerWebService hiloconexion;

    // ==================== Endpoints API ====================
    String
        // API Endpoints REST
        IP = "https://www.servidor-pos.example/wbsEmpresarial",
        GET_Activos = IP + "/select_Usuario.php",
        GET_Cortes = IP + "/Reportes_Cortes.php?";

    // ==================== Almacenamiento de arrays ====================
    ArrayList<String> almacen_array = new ArrayList<>();

    // ==================== Variables de sesión ====================
    String usuario, basedatos;
    /**
     * These hold the range from the last button press, reused later for the PDF heading.
     */
    private String
        FechaI2 = "",
        FechaF2 = "";

    double
        totalEfectivoEntregado = 0;

    // ==================== Ciclo de vida del Fragment ====================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the date dialogs, toasts, spinner adapter and PDF, which all need a Context.
        activity = getActivity();

        // Inflar el layout correspondiente
        vista = inflater.inflate(R.layout.activity_rangos_reportes_cortes, container, false);

        // ==================== Configurar base de datos ====================
        basedatos = Reportes_corte.basedatos;

        // ==================== Inicializar vistas ====================
        botonazo2 = vista.findViewById(R.id.botonazo2);
        editTextFechaI2 = vista.findViewById(R.id.fechai2);
        editTextFechaF2 = vista.findViewById(R.id.fechaf2);
        Nombre = vista.findViewById(R.id.nombre);

        // ==================== Cargar usuarios activos para el spinner ====================
        hiloconexion = new ObtenerWebService();
        // Code "1" selects the active-users branch. Its result fills the spinner that the search
        // button reads later.
        hiloconexion.execute(GET_Activos + "?basedatos=" + Reportes_corte.basedatos, "1");

        // ==================== Listener para selector de fecha inicial ====================
        editTextFechaI2.setOnClickListener(new View.OnClickListener() {
            // Pads 0 to 9 with one leading zero so month and day are always two characters.
            // Four-digit years pass through unchanged.
            private String twoDigits(int n) {
                return (n <= 9) ? ("0" + n) : String.valueOf(n);
            }

            @Override
            public void onClick(View v) {
                // Obtener fecha actual
                c1 = Calendar.getInstance();
                final int dia = c1.get(Calendar.DAY_OF_MONTH);
                final int mes = c1.get(Calendar.MONTH);
                final int año = c1.get(Calendar.YEAR);

                // Mostrar selector de fecha
                dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, so it is shifted by one. Year, month
                        // and day are joined as yyyyMMdd with no separators, so month index 2 and
                        // day 5 give "...0305" after the year.
                        editTextFechaI2.setText((twoDigits(year) + "" + twoDigits(monthOfYear + 1) + "" + twoDigits(dayOfMonth)));
                    }
                }, año, mes, dia);
                dpd.show();
            }
        });

        // ==================== Listener para selector de fecha final ====================
        editTextFechaF2.setOnClickListener(new View.OnClickListener() {
            private String twoDigits(int n) {
                return (n <= 9) ? ("0" + n) : String.valueOf(n);
            }

            @Override
            public void onClick(View v) {
                // Obtener fecha actual
                c2 = Calendar.getInstance();
                final int dia = c2.get(Calendar.DAY_OF_MONTH);
                final int mes = c2.get(Calendar.MONTH);
                final int año = c2.get(Calendar.YEAR);

                // Mostrar selector de fecha
                dpd2 = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        editTextFechaF2.setText((twoDigits(year) + "" + twoDigits(monthOfYear + 1) + "" + twoDigits(dayOfMonth)));
                    }
                }, año, mes, dia);
                dpd2.show();
            }
        });

        // ==================== Listener para botón de búsqueda ====================
        botonazo2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Capturar valores de los campos
                FechaI2 = editTextFechaI2.getText().toString();
                FechaF2 = editTextFechaF2.getText().toString();
                // The spinner is filled by the code "1" request started when the view is created.
                if (Nombre.getSelectedItem() == null) {
                    Toast.makeText(activity, "Error, no se han cargado los usuarios", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new report waits until the previous one has been shown, as both use the same lists.
                if (hiloconexion.getStatus() != AsyncTask.Status.FINISHED) return;
                usuario = Nombre.getSelectedItem().toString();

                // Validar que las fechas estén ingresadas
                if (!FechaI2.isEmpty() && !FechaF2.isEmpty()) {
                    // Consultar cortes en el rango seleccionado
                    hiloconexion = new ObtenerWebService();
                    // Code "3" selects the range branch in doInBackground. The dates are the
                    // yyyyMMdd strings written by the pickers, and the user name is percent-encoded
                    // before it goes into the query string.
                    hiloconexion.execute(GET_Cortes + "Usuario=" + Uri.encode(usuario) + "&Fecha_I=" + FechaI2 + "&Fecha_F=" + FechaF2 + "&basedatos=" + basedatos, "3");
                } else {
                    // Mostrar mensaje de error
                    Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vista;
    }

    // ==================== Variables de almacenamiento de datos de cortes ====================
    ArrayList<String> arrayUsuario, arrayCorte, arrayInicio, arrayCierre, arrayEfectivo, arrayTarjetas, arrayCredito, arrayAbonos,
            arrayDepositos, arrayCheques, arrayOtros, arrayImportes_Caja, arrayMonedero, arrayTarjeta_Debito, arrayTarjeta_Servicio,
            arrayTransferencia, arrayEfectivo_Entregado, arrayFondo;

    /**
     * The column order must match the field order built in getCortes. "Fondo Inicial" is the fifth
     * column there as well.
     */
    private final String[] headerCorte = {
        "Usuario", "Corte", "Inicio", "Cierre", "Fondo Inicial", "Efectivo", "Tarje./Cred.",
        "Credito", "Abonos", "Depos.", "Cheques", "Otros", "Impor./Caja", "Monedero",
        "Tarje./Deb.", "Tarje./Serv.", "Transfe.", "Efec./Entr."
    };

    /**
     * Convierte los arrays de datos en una lista de arrays de string para el PDF.
     * @return Lista con todos los datos de cortes
     */
    private ArrayList<String[]> getCortes() {
        ArrayList<String[]> rows = new ArrayList<>();
        // The lists are read in parallel by index, so all of them must hold the same number of
        // entries. The size of arrayUsuario sets the row count.
        for (int i = 0; i < arrayUsuario.size(); i++) {
            rows.add(new String[]{
                arrayUsuario.get(i), arrayCorte.get(i), arrayInicio.get(i), arrayCierre.get(i),
                arrayFondo.get(i), arrayEfectivo.get(i), arrayTarjetas.get(i), arrayCredito.get(i),
                arrayAbonos.get(i), arrayDepositos.get(i), arrayCheques.get(i), arrayOtros.get(i),
                arrayImportes_Caja.get(i), arrayMonedero.get(i), arrayTarjeta_Debito.get(i),
                arrayTarjeta_Servicio.get(i), arrayTransferencia.get(i), arrayEfectivo_Entregado.get(i)
            });
        }
        return rows;
    }

    /**
     * Calcula el total de efectivo entregado sumando todos los valores.
     * @return Total de efectivo entregado
     */
    public double getTotalEfectivoEntregado(){
        // Reset before summing so repeated calls do not accumulate. Each entry must parse as a
        // number, or Double.parseDouble throws NumberFormatException; "100.50" and "20" give
        // 120.5.
        totalEfectivoEntregado = 0;
        for(int i = 0; i < arrayEfectivo_Entregado.size(); i++){
            String value = arrayEfectivo_Entregado.get(i);
            totalEfectivoEntregado += Double.parseDouble(value);
        }
        return totalEfectivoEntregado;
    }

    /**
     * Genera el PDF con el reporte de cortes en el rango de fechas.
     */
    public void creaPDFCortes() {
        // The document must be opened before content is added and closed last. viewPDF in
        // onPostExecute is called only after this method has finished.
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Corte Rango");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Autor");
        plantillaPDF.addTitle("Reporte Cortes", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
        // Uses the range captured at the last button press, in yyyyMMdd form.
        plantillaPDF.addParagraph("Rango de fechas del " + FechaI2 + " a " + FechaF2);
        plantillaPDF.createTable(headerCorte, getCortes());
        // The double is concatenated with default formatting, so 120.5 prints as "120.5", not
        // "120.50".
        plantillaPDF.addParagraph("Total Efectivo Entregado: " + getTotalEfectivoEntregado());
        plantillaPDF.closeDocument();
    }

    /**
     * Clase AsyncTask para ejecutar consultas HTTP en segundo plano.
     * Procesa la lista de usuarios o los datos de cortes según el código de operación.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        // ==================== Variables de instancia ====================
        ArrayAdapter<String> almacen_adap;
        ArrayList<String> general;
        int aux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = params[0];
            URL url = null;

            // ==================== Caso 3: Consulta de cortes por rango ====================
            if(Integer.parseInt(params[1]) == 3) {
                HttpURLConnection urlConnection = null;
                try {
                    // Establecer conexión con el servidor
                    url = new URL(s);
                    // Wrapped by Firebase Performance so the request is recorded as a network
                    // trace.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // Verificar código de respuesta HTTP 200 (OK)
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        // Leer respuesta del servidor
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without separators; the JSON still parses because
                            // newlines are only whitespace between tokens.
                            result.append(line);
                        }
                        reader.close();

                        // Parsear JSON y extraer datos
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Each element of "Usuario" must carry every key read below. A single
                        // missing key throws JSONException, which ends the loop; the partly
                        // filled lists are then dropped.
                        JSONArray array = jsonObject.getJSONArray("Usuario");

                        // Inicializar arrays para almacenar datos
                        arrayUsuario = new ArrayList<>();
                        arrayCorte = new ArrayList<>();
                        arrayInicio = new ArrayList<>();
                        arrayCierre = new ArrayList<>();
                        arrayEfectivo = new ArrayList<>();
                        arrayTarjetas = new ArrayList<>();
                        arrayCredito = new ArrayList<>();
                        arrayAbonos = new ArrayList<>();
                        arrayDepositos = new ArrayList<>();
                        arrayCheques = new ArrayList<>();
                        arrayOtros = new ArrayList<>();
                        arrayImportes_Caja = new ArrayList<>();
                        arrayMonedero = new ArrayList<>();
                        arrayTarjeta_Debito = new ArrayList<>();
                        arrayTarjeta_Servicio = new ArrayList<>();
                        arrayTransferencia = new ArrayList<>();
                        arrayEfectivo_Entregado = new ArrayList<>();
                        arrayFondo = new ArrayList<>();

                        // Llenar arrays con datos JSON
                        for (int i = 0; i < array.length(); i++) {
                            arrayUsuario.add(array.getJSONObject(i).getString("Usuario"));
                            arrayCorte.add(array.getJSONObject(i).getString("Corte"));
                            arrayInicio.add(array.getJSONObject(i).getString("Inicio"));
                            arrayCierre.add(array.getJSONObject(i).getString("Cierre"));
                            arrayFondo.add(array.getJSONObject(i).getString("Fondo"));
                            arrayEfectivo.add(array.getJSONObject(i).getString("Efectivo"));
                            arrayTarjetas.add(array.getJSONObject(i).getString("Tarjetas"));
                            arrayCredito.add(array.getJSONObject(i).getString("Credito"));
                            arrayAbonos.add(array.getJSONObject(i).getString("Abonos"));
                            arrayDepositos.add(array.getJSONObject(i).getString("Depositos"));
                            arrayCheques.add(array.getJSONObject(i).getString("Cheques"));
                            arrayOtros.add(array.getJSONObject(i).getString("Otros"));
                            arrayImportes_Caja.add(array.getJSONObject(i).getString("Importes_Caja"));
                            arrayMonedero.add(array.getJSONObject(i).getString("Monedero"));
                            arrayTarjeta_Debito.add(array.getJSONObject(i).getString("Tarjeta_Debito"));
                            arrayTarjeta_Servicio.add(array.getJSONObject(i).getString("Tarjeta_Servicio"));
                            arrayTransferencia.add(array.getJSONObject(i).getString("Transferencia"));
                            arrayEfectivo_Entregado.add(array.getJSONObject(i).getString("Efectivo_Entregado"));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    aux = 2;
                } catch (JSONException e) {
                    e.printStackTrace();
                    arrayUsuario = null;
                    aux = 2;
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

                // Verificar si se obtuvieron datos
                if (aux != 2 && (arrayUsuario == null || arrayUsuario.size() == 0)) {
                    aux = 3; // No hay datos
                }
                // Always returns an empty string; onPostExecute does not use the value.
                return "";
            }

            // ==================== Caso 1: Consulta de usuarios activos ====================
            if(Integer.parseInt(params[1]) == 1) {
                HttpURLConnection conn = null;
                try {
                    // Establecer conexión con el servidor
                    url = new URL(s);
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    // Verificar código de respuesta HTTP 200 (OK)
                    int statusCode = conn.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        // Leer respuesta del servidor
                        InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        // Parsear JSON y extraer usuarios
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // The value is discarded, but getString throws JSONException when "estado"
                        // is absent. A response without that key therefore never fills the
                        // spinner.
                        jsonObject.getString("estado");
                        JSONArray array = jsonObject.getJSONArray("Usuario");
                        general = new ArrayList<>();

                        // Llenar lista de usuarios
                        for(int i = 0; i < array.length(); i++){
                            general.add(array.getJSONObject(i).getString("Usuario"));
                        }

                        // Crear adapter para el spinner
                        almacen_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, general);
                        // Set only after the user list has been read completely; a failed request
                        // sets 2, and a status other than 200 leaves 0.
                        aux = 1; // Éxito
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    aux = 2;
                } catch (JSONException e) {
                    e.printStackTrace();
                    aux = 2;
                } finally {
                    if (conn != null) conn.disconnect();
                }
                return "";
            } else {
                // Codes other than 1 and 3 make no request.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // ==================== Caso 1: Actualizar spinner de usuarios ====================
            if(aux == 1) {
                Nombre.setAdapter(almacen_adap);
            } else if(aux == 3) {
                // ==================== Caso 3: Mostrar mensaje de error o generar PDF ====================
                Toast.makeText(activity, "Error, no se han realizado cortes en ese rango", Toast.LENGTH_SHORT).show();
            } else if (aux == 2) {
                Toast.makeText(activity, "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
            } else if (arrayUsuario != null) {
                // Generar y mostrar PDF con los datos de cortes
                creaPDFCortes();
                plantillaPDF.viewPDF();

                // Limpiar referencias de arrays
                arrayUsuario = null;
                arrayCorte = null;
                arrayInicio = null;
                arrayCierre = null;
                arrayFondo = null;
                arrayEfectivo = null;
                arrayTarjetas = null;
                arrayCredito = null;
                arrayAbonos = null;
                arrayDepositos = null;
                arrayCheques = null;
                arrayOtros = null;
                arrayImportes_Caja = null;
                arrayMonedero = null;
                arrayTarjeta_Debito = null;
                arrayTarjeta_Servicio = null;
                arrayTransferencia = null;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
