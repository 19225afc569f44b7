package com.selnebex.adminposempresarial.Fragments_Utilidades_simple;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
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
 * Fragment for the "Fechas" tab. The user picks a start and an end date, the rows for that range
 * are fetched over HTTP GET, and they are rendered as a PDF.
 */
public class Rangos_Utilidad_sencillo extends Fragment {


    //Arreglos con los datos del servicio web
    private ArrayList<String> arrayFecha;
    /**
     * These are parallel lists: index i in every list describes the same row. They are created
     * together in doInBackground and read by index in getUtilidad.
     */
    private ArrayList<String> arrayCuenta;
    private ArrayList<String> arrayFolio;
    private ArrayList<String> arrayDescripcion;
    private ArrayList<String> arrayCantidad;
    private ArrayList<String> arrayCosto_Unitario;
    private ArrayList<String> arrayCosto_sin_impuestos;
    private ArrayList<String> arrayIVA_de_ingreso;
    private ArrayList<String> arrayVenta_con_impuestos;
    private ArrayList<String> arrayUtilidad;
    private String basedatos;

    //Calendar para seleccionar las fechas
    private DatePickerDialog dpd;
    private DatePickerDialog dpd2;
    private Calendar c1;
    private Calendar c2;

    private EditText TextFechaI;
    private EditText TextFechaF;

    private final String[] headerUtilidad = new String[] {"Fecha","N°Ticket","Folio Prod.","Descripcion","Cantidad"
                                            ,"Costo Unitario","Costo total", "Venta Unitaria", "Venta Total", "Utilidad"};

    private final String IP = "https://www.reportes-pos.example/wbsEmpresarial";
    private final String GET_Utilidad = IP+"/Reportes_Utilidad.php?";

    //Datos para hacer rapido el calculo de totales
    private double globalTotal = 0, globalCosto = 0, globalVenta = 0;

    private PlantillaPDF plantillaPDF;

    private Activity activity;

    //Strings con las fechas
	private String FechaI = "", FechaF = "";

	private ObtenerWebService hiloconexion;

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 activity = getActivity();

		 View v = inflater.inflate(R.layout.rangos_utilidad_sencillo, container, false);
		Intent i = activity.getIntent();
		Bundle extras = i.getExtras();
		basedatos = extras.getString("basedatos");


		TextFechaI = v.findViewById(R.id.fechai);
		TextFechaF = v.findViewById(R.id.fechaf);

		TextFechaI.setOnClickListener(
				new View.OnClickListener() {
					// Pads to two digits, so 7 becomes "07". Year, month and day are joined
					// without separators.
					private String twoDigits(int n) {
						return n<=9 ? "0"+n : String.valueOf(n);
					}
					@Override
					public void onClick(View v) {
						try {
							c1 = Calendar.getInstance();
							int day = c1.get(Calendar.DAY_OF_MONTH);
							int month = c1.get(Calendar.MONTH);
							int year = c1.get(Calendar.YEAR);
							// The picker opens on today's date. monthOfYear is zero-based, hence
							// the +1: index 2 becomes "03".
							dpd = new DatePickerDialog(activity,
									(view, year1, monthOfYear, dayOfMonth) -> TextFechaI.setText(twoDigits(year1) + twoDigits(monthOfYear + 1) + twoDigits(dayOfMonth)), year, month, day);
							dpd.show();
						}catch(Exception ignored){}
					}
				}
		);
		TextFechaF.setOnClickListener(
				new View.OnClickListener() {
					private String twoDigits(int n) {
						return n<=9 ? "0"+n : String.valueOf(n);
					}
					@Override
					public void onClick(View v) {
						c2 = Calendar.getInstance();
						int day = c2.get(Calendar.DAY_OF_MONTH);
						int month = c2.get(Calendar.MONTH);
						int year = c2.get(Calendar.YEAR);
						dpd2 = new DatePickerDialog(activity, (view, year1, monthOfYear, dayOfMonth) -> TextFechaF.setText(twoDigits(year1) + twoDigits(monthOfYear + 1) + twoDigits(dayOfMonth)), year, month, day);
						dpd2.show();
					}
				}
		);





		 Button botonazo = v.findViewById(R.id.botonazo);
		 // These are the same ids as above, so the fields point to the same views.
		 TextFechaI = v.findViewById(R.id.fechai);
		 TextFechaF = v.findViewById(R.id.fechaf);


		botonazo.setOnClickListener(view -> {
			FechaI = TextFechaI.getText().toString();
			FechaF = TextFechaF.getText().toString();
			// Only emptiness is checked. The start date is not compared with the end date.
			if(!FechaI.isEmpty() && !FechaF.isEmpty()) {

				//Llamada al hilo que se conecta con el servicio
				DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
				hiloconexion = new ObtenerWebService();
				// The dates and database name are appended to the query string as they are. The
				// second argument "1" selects the only branch of doInBackground that makes the
				// request.
				hiloconexion.execute(GET_Utilidad+"Fecha_I="+FechaI+"&Fecha_F="+FechaF+"&basedatos="+basedatos,"1");
			}else{
				Toast.makeText(activity, "Error, no se ingresaron las fechas", Toast.LENGTH_SHORT).show();
			}

		});

        return v;
    }

	/**
	 * doInBackground runs off the main thread and fills the field lists. onPostExecute runs on the
	 * main thread and builds the PDF.
	 */
	public class ObtenerWebService extends AsyncTask<String,Void,String> {
		ArrayAdapter<String>adaptador1;
		/**
		 * Set to 3 when nothing was parsed; onPostExecute treats any other value as success unless
		 * error is set. A new instance is created per tap, so aux starts at 0 each time.
		 */
		int aux;
		boolean error;
		ArrayList<String> productos;
		@Override
		protected String doInBackground(String... params) {
			String cade = params[0];
			URL url = null; // Url de donde queremos obtener información
			String devuelve="";
			// Any value other than 1 returns null without a request. A non-numeric value throws
			// NumberFormatException.
			if(Integer.parseInt(params[1]) ==1) {
				HttpURLConnection urlConnection = null;
				try {
					url = new URL(cade);
					urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
					urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
					// On any status other than 200 the lists are not rebuilt and the failure is
					// reported to the user.
					int statusCode = urlConnection.getResponseCode();
					//Solo si la respuesta del servidor es OK se lee la cadena
					StringBuilder result = new StringBuilder();

					if (statusCode == HttpURLConnection.HTTP_OK) {
						BufferedInputStream inputStream = new BufferedInputStream(
								urlConnection.getInputStream());
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(inputStream));
						String line = "";
						//Cadena que transforma el InputStream obtenido
						while ((line = bufferedReader.readLine()) != null)
							result.append(line);
						bufferedReader.close();

						JSONObject jsonObject = new JSONObject(result.toString());
						JSONArray jsonArray = jsonObject.getJSONArray("Utilidad");

						// The lists are recreated before each parse so that rows from an earlier
						// range are not kept.
						arrayFecha = new ArrayList<>();
						arrayCuenta = new ArrayList<>();
						arrayFolio = new ArrayList<>();
						arrayDescripcion = new ArrayList<>();
						arrayCantidad = new ArrayList<>();
						arrayCosto_Unitario = new ArrayList<>();
						arrayCosto_sin_impuestos = new ArrayList<>();
						arrayIVA_de_ingreso = new ArrayList<>();
						arrayVenta_con_impuestos = new ArrayList<>();
						arrayUtilidad = new ArrayList<String>();
						//Se guarda cada campo del JsonArray en su arreglo correspondiente
							for (int i = 0; i < jsonArray.length(); i++) {
								// getString throws on a missing key. One incomplete row ends
								// parsing through the JSONException catch, and the failure is
								// shown instead of a partial report. A null or missing cost or
								// sale counts as 0.
								arrayFecha.add(jsonArray.getJSONObject(i).getString("Fecha"));
								arrayCuenta.add(jsonArray.getJSONObject(i).getString("Cuenta"));
								arrayFolio.add(jsonArray.getJSONObject(i).getString("Folio"));
								arrayDescripcion.add(jsonArray.getJSONObject(i).getString("Descripcion"));
								arrayCantidad.add(jsonArray.getJSONObject(i).getString("Cantidad"));
								arrayCosto_Unitario.add(jsonArray.getJSONObject(i).getString("Costo_Unitario"));
								arrayCosto_sin_impuestos.add(jsonArray.getJSONObject(i).isNull("Costo_sin_impuestos") ? "0" : jsonArray.getJSONObject(i).getString("Costo_sin_impuestos"));
								arrayIVA_de_ingreso.add(jsonArray.getJSONObject(i).getString("IVA_de_ingreso"));
								arrayVenta_con_impuestos.add(jsonArray.getJSONObject(i).isNull("Venta_con_impuestos") ? "0" : jsonArray.getJSONObject(i).getString("Venta_con_impuestos"));
								arrayUtilidad.add(jsonArray.getJSONObject(i).getString("Utilidad"));
							}


					} else {
						error = true;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					error = true;

				} catch (IOException e) {
					e.printStackTrace();
					error = true;

				} catch (JSONException e) {
					e.printStackTrace();
					error = true;
				} finally {
					if (urlConnection != null) urlConnection.disconnect();
				}
				// Null means no 200 response or a failure before the lists were created (error is
				// set, so the failure is shown). Empty means the range had no rows. Either case sets
				// aux to 3.
				if (arrayFecha == null || arrayFecha.size() == 0) {
					aux =3;
				}
				return devuelve;
			}
			else{
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			// plantillaPDF is assigned inside creaPDFUtilidad, so that method must run before
			// viewPDF here.
			if(error) {
				Toast.makeText(activity, "Error Al Obtener Los Datos", Toast.LENGTH_SHORT).show();
				DialogUtils.dismissProgressDialog(activity);//Ocultamos la barra de progreso
			}else if(aux != 3) {
				creaPDFUtilidad();
				plantillaPDF.viewPDF();  //Visualización de PDF


				//Se liberan los arreglos
				arrayFecha           = null;
				arrayCuenta          = null;
				arrayFolio           = null;
				arrayDescripcion     = null;
				arrayCantidad        = null;
				arrayCosto_Unitario  = null;
				arrayCosto_sin_impuestos = null;
				arrayVenta_con_impuestos = null;
				arrayUtilidad        = null;
				DialogUtils.dismissProgressDialog(activity);//Ocultamos la barra de progreso
			}else{
				Toast.makeText(activity, "Error, no se han realizado ventas en ese rango", Toast.LENGTH_SHORT).show();
				DialogUtils.dismissProgressDialog(activity);//Ocultamos la barra de progreso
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
	 * Worked example: with Venta_con_impuestos 300 and Cantidad 3, totalventaunit (the line's
	 * total) is 300 and ventaUnitaria is 100. totalUtil is then 300 minus Costo_sin_impuestos. A
	 * Cantidad of 0 gives 0 for ventaUnitaria.
	 */
	private ArrayList<String[]> getUtilidad()
	{
		double totalCosto,totalUtil,totalventaunit, totalV, ventaUnitaria;
		ArrayList<String[]> filas = new ArrayList<>();

		// The parallel lists must be non-null and the same size; the loop bound follows
		// arrayFecha.
		for(int i=0; i<arrayFecha.size(); i++)
		{
			//Calculo para total en las columnas, se previene la division por 0
			totalV = Double.parseDouble(arrayVenta_con_impuestos.get(i));
			totalUtil = totalventaunit = totalV;
			totalV = Double.parseDouble(arrayVenta_con_impuestos.get(i));
			totalCosto = Double.parseDouble(arrayCosto_sin_impuestos.get(i));
			ventaUnitaria = Double.parseDouble(arrayCantidad.get(i)) != 0 ? totalUtil / Double.parseDouble(arrayCantidad.get(i)) : 0;
			String.valueOf(ventaUnitaria);

			totalUtil = totalventaunit - Double.parseDouble(arrayCosto_sin_impuestos.get(i));
			String.valueOf(totalUtil);


			filas.add(new String[] { arrayFecha.get(i) ,  arrayCuenta.get(i),  arrayFolio.get(i),  arrayDescripcion.get(i),
					arrayCantidad.get(i),  arrayCosto_Unitario.get(i),  arrayCosto_sin_impuestos.get(i),
					Herramientas.StringFormatterNumber(ventaUnitaria), Herramientas.StringFormatterNumber(totalventaunit), arrayUtilidad.get(i)});

			// These sums persist across calls until creaPDFUtilidad resets them.
			globalCosto = globalCosto + totalCosto;
			globalVenta = globalVenta + totalventaunit;
			globalTotal = globalTotal + totalUtil;
		}
		return filas;
	}

	public void creaPDFUtilidad()
	{
		// Kept in a field because onPostExecute calls viewPDF on it after this method returns.
		plantillaPDF = new PlantillaPDF(activity, "Reporte Utilidad Rango");



		plantillaPDF.openDocument();
		plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Usuario");
		plantillaPDF.addTitle("Reporte Utilidad", "",
				HoraInternetManager.getInstancia().obtenerFechaFormateada());
		plantillaPDF.addParagraph("Rango de fechas del "+FechaI+" a "+FechaF);
		// getUtilidad fills the totals here, so the totals tables must come after it.
		plantillaPDF.createTable(headerUtilidad,getUtilidad());
		plantillaPDF.addParagraph("");
		plantillaPDF.createTableTotales(new String[]{"Total Venta: ", "$"+Herramientas.StringFormatterNumber(globalVenta)});
		// The cost is printed with "-$" to show it is subtracted from the sale.
		plantillaPDF.createTableTotales(new String[]{"Total Costo: ", "-$"+Herramientas.StringFormatterNumber(globalCosto)});
		plantillaPDF.createTableTotales(new String[]{"Total Utilidad: ", "$"+Herramientas.StringFormatterNumber(globalTotal)});

		// Reset so the next report does not add to this one's totals.
		globalTotal = 0;
		globalCosto = 0;
		globalVenta = 0;

		plantillaPDF.closeDocument();

	}

}
