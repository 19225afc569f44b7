/*
 * Builds a daily profit PDF report from rows fetched over the network when the user taps the
 * generate button. onCreateView reads the database name from the activity's intent extras and
 * wires the button, which shows a progress dialog and calls ObtenerUtilidad. Its Volley response
 * callback fills the shared utilidades list, then either calls creaPDFUtilidad or shows a no-sales
 * toast. creaPDFUtilidad calls getUtilidad, which turns the list into table rows and adds into the
 * three global totals as a side effect, then prints and resets those totals. Every outcome,
 * including a network error, dismisses the progress dialog.
 */
package com.selnebex.adminposempresarial.Fragments_Utilidades_simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diario_Utilidades extends Fragment {


	/**
	 * Stored in onCreateView so the later Volley callbacks can show and dismiss the dialog with
	 * it.
	 */
	private Activity activity;

	/**
	 * Sent as the BaseDatos POST field; onCreateView reads it from the hosting activity's intent
	 * extras, so that intent must carry extras.
	 */
	private String basedatos;


	/**
	 * Nine columns, in the same order as the nine values getUtilidad puts in each row.
	 */
	private final String[] headerUtilidad = new String[]{"Fecha", "N°Ticket", "Folio Prod.", "Descripcion", "Cantidad",
			"Costo Unitario", "Costo Sin Impuestos", "Venta Con Impuesto", "Utilidad"};


	/**
	 * Filled by the response callback and read by getUtilidad.
	 */
	private final ArrayList<ModeloUtilidades> utilidades = new ArrayList<>();


	//Datos para hacer rapido el calculo de totales
	private double globalTotal = 0, globalCosto = 0, globalVenta = 0;


	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 activity = getActivity();

		 final View v = inflater.inflate(R.layout.diario_utilidades, container, false);

		 TextView txt_fecha = v.findViewById(R.id.txt_Fecha);
		 Button generar = v.findViewById(R.id.Generar);

		 txt_fecha.setText(HoraInternetManager.getInstancia().obtenerHorayFechaFormateada());

		Intent i = getActivity().getIntent();
		Bundle extras = i.getExtras();
		basedatos = extras.getString("basedatos");

		 // The dialog opened here is closed on each response path, so the next tap starts with no
		 // dialog showing.
		 generar.setOnClickListener(view -> {
		 	DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
		 	ObtenerUtilidad();
		 });

        return v;
    }

	private void ObtenerUtilidad(){
		//Reinicio del arreglo para evitar repeticiones en utilidad
		utilidades.clear();

		// Volley calls the response listener on the main thread, so it can show toasts directly.
		StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://www.reportes-pos.example/wbsEmpresarial/Reportes_Utilidad_Diaria2.php", response -> {

			JSONArray jsonArray;
			try {
				//se crea un json object con los datos en el servicio web
				JSONObject jsonObject = new JSONObject(response);
				jsonArray = jsonObject.getJSONArray("Utilidad");
				for (int i = 0; i < jsonArray.length(); i++) {
					// isNull is true for both a JSON null and a missing key, so each such field
					// becomes an empty string instead of throwing.
					utilidades.add(new ModeloUtilidades(
							jsonArray.getJSONObject(i).isNull("Fecha") ? "" : jsonArray.getJSONObject(i).getString("Fecha"),
							jsonArray.getJSONObject(i).isNull("Cuenta") ? "" : jsonArray.getJSONObject(i).getString("Cuenta"),
							jsonArray.getJSONObject(i).isNull("Folio") ? "" : jsonArray.getJSONObject(i).getString("Folio"),
							jsonArray.getJSONObject(i).isNull("Descripcion") ? "" : jsonArray.getJSONObject(i).getString("Descripcion"),
							jsonArray.getJSONObject(i).isNull("Cantidad") ? "" : jsonArray.getJSONObject(i).getString("Cantidad"),
							jsonArray.getJSONObject(i).isNull("Costo_Unitario") ? "" : jsonArray.getJSONObject(i).getString("Costo_Unitario"),
							jsonArray.getJSONObject(i).isNull("Costo_sin_impuestos") ? "" : jsonArray.getJSONObject(i).getString("Costo_sin_impuestos"),
							jsonArray.getJSONObject(i).isNull("Venta_con_impuestos") ? "" : jsonArray.getJSONObject(i).getString("Venta_con_impuestos"),
							jsonArray.getJSONObject(i).isNull("Utilidad") ? "" : jsonArray.getJSONObject(i).getString("Utilidad")));
				}

			} catch (JSONException e) {
				// A malformed response is reported as an error and no report is built.
				e.printStackTrace();
				Toast.makeText(getContext(), "Error Al Obtener Los Datos", Toast.LENGTH_LONG).show();
				DialogUtils.dismissProgressDialog(activity);
				return;
			}

			// An empty list means the server returned no rows. In that case the day is reported as
			// having no sales.
			if (!utilidades.isEmpty()) {
				// creaPDFUtilidad dismisses the dialog itself once the PDF is shown.
				creaPDFUtilidad();
			} else {
				Toast.makeText(getContext(), "No Se Han Realizado Ventas En Este Día", Toast.LENGTH_LONG).show();
				DialogUtils.dismissProgressDialog(activity);
			}

		}, error -> DialogUtils.dismissProgressDialog(activity)) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("BaseDatos", basedatos);

				return params;
			}

		};

		// The request runs asynchronously, so ObtenerUtilidad returns before the list is filled.
		VolleySingleton.getInstance(activity).addToRequestQueue(MyStringRequest);
	}



	//Crear el reporte PDF, ademas se crean los header y body de la tabla
	public void creaPDFUtilidad() {
		PlantillaPDF plantillaPDF = new PlantillaPDF(getActivity(), "Reporte Utilidad Diarios");


		plantillaPDF.openDocument();
		plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Usuario");
		plantillaPDF.addTitle("Reporte Utilidad", "",
				HoraInternetManager.getInstancia().obtenerFechaFormateada());


		// getUtilidad must run before the total paragraphs below, since it is what fills the three
		// global totals.
		plantillaPDF.createTable(headerUtilidad, getUtilidad());


		plantillaPDF.addParagraph1("Total Venta: " +  Herramientas.StringFormatterNumber(globalVenta));
		plantillaPDF.addParagraph1("Total Costo: " + Herramientas.StringFormatterNumber(globalCosto));
		plantillaPDF.addParagraph1("Total Utilidad: " + Herramientas.StringFormatterNumber(globalTotal));

		// Reset so a later tap starts summing from zero instead of adding onto this report's
		// totals.
		globalCosto = 0;
		globalVenta = 0;
		globalTotal = 0;

		plantillaPDF.viewPDF();
		plantillaPDF.closeDocument();
		DialogUtils.dismissProgressDialog(activity);      // Se oculta la barra de progreso del dialog
	}


	//Ordena arreglo de cada una de las columnas y se guardan en un solo arreglo
	private ArrayList<String[]> getUtilidad() {
		ArrayList<String[]> rows = new ArrayList<>();

		double totalCosto, totalVenta, totalUtil;

		// Example: Venta_con_impuestos "150" and Costo_sin_impuestos "100" add 150 to globalVenta,
		// 100 to globalCosto and 50 to globalTotal, while the row's Utilidad column still shows
		// the server's string unchanged.
		for (int i = 0; i < utilidades.size(); i++) {
			//Calculo para total en las columnas
			totalUtil = parseImporte(utilidades.get(i).getVentaconimpuestos()) - parseImporte(utilidades.get(i).getCostosinimpuestos());
			totalCosto = parseImporte(utilidades.get(i).getCostosinimpuestos());
			totalVenta = parseImporte(utilidades.get(i).getVentaconimpuestos());

			rows.add(new String[]{utilidades.get(i).getFecha(), utilidades.get(i).getCuenta(), utilidades.get(i).getFolio(),
					utilidades.get(i).getDescripcion(), utilidades.get(i).getCantidad(), utilidades.get(i).getCostounitario(), utilidades.get(i).getCostosinimpuestos(),
					utilidades.get(i).getVentaconimpuestos(), utilidades.get(i).getUtilidad()});

			globalCosto = globalCosto + totalCosto;
			globalVenta = globalVenta + totalVenta;
			globalTotal = globalTotal + totalUtil;
		}
		return rows;
	}

	// Un importe vacio (campo nulo o ausente) cuenta como cero en los totales
	private static double parseImporte(String valor) {
		// An empty string gives 0, so a null amount still lets the row count toward totals; any
		// other text must parse as a double or NumberFormatException is thrown.
		return valor.isEmpty() ? 0 : Double.parseDouble(valor);
	}
}
