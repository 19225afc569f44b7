/*
 * Loads the same inventory-cost rows as soon as the activity starts and turns them into a PDF. For
 * each Producto group, the PDF lists only rows with non-zero stock. onCreate reads basedatos from
 * the intent; when the storage permission is already granted it calls obtenerCocina directly,
 * otherwise the permission callback does. obtenerCocina fills rows, then either finishes the
 * activity when there is no data or calls creaPDFCortes. creaPDFCortes opens the document and uses
 * getCortes to write the group tables, the group totals and the grand totals.
 */
package com.selnebex.adminposempresarial.Reporte_productos;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.Models.Reportes_Productos_Existencias_Modelo;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_productos_Existencias extends AppCompatActivity {
    private Activity activity;
    private String basedatos;
    private PlantillaPDF plantillaPDF;
    private final String[] HeaderProductos = {"Clasificacion", "Descripcion", "Existencia", "Costo","CostoTotal","Precio1","Precio1Total","Precio2","Precio2Total","Precio3","Precio3Total","Precio4","Precio4Total"};
    /**
     * Filled in server order by obtenerCocina and read by getCortes, which rewrites "null" amounts
     * in these models to "0".
     */
    private ArrayList<Reportes_Productos_Existencias_Modelo> rows;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        basedatos = getIntent().getExtras().getString("basedatos");
        // When the storage permission is not granted, it is requested with code 1000 and the
        // download starts once the request is answered (newer Android never grants it). Only an
        // already-granted permission loads the report immediately.
        if (ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            obtenerCocina();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code must match the 1000 passed to requestPermissions in onCreate; grantResults is
        // not consulted.
        if (requestCode == 1000) {
            obtenerCocina();
        }
    }
    /**
     * Uses the same grouping walk as the fragment's getCortes. Each outer pass rescans rows from
     * the start and gathers rows whose getProducto() equals rows.get(j). The group is written at
     * the first non-matching row after a kept one, and count then points at the next group's first
     * row, provided each group's rows are contiguous. Example: products A,A,B with stocks 2,0,5
     * give count 2 after a table for A that holds only the first row and its totals; the next pass
     * writes B and brings count to 3.
     */
    private ArrayList<String[]> getCortes(){
        ArrayList<String[]> CORTES_LIST = new ArrayList<>();
        float totalprecio1=0,totalprecio2=0,totalprecio3=0,totalprecio4=0,tototal=0;
        // count accumulates the rows already processed, so each pass starts at the next group
        int count = 0;
        for (int j=0; j<rows.size();j=count){
            float Precio1 = 0,Precio2 = 0,Precio3 = 0,Precio4 = 0,costo = 0;
            CORTES_LIST.clear();
            for(Reportes_Productos_Existencias_Modelo cortes_modelo:rows){
                // If either half of a pair is the text "null", both are zeroed, so the parseFloat
                // calls below never see it. This repeats on every pass but has no effect after the
                // first.
                if ("null".equals(cortes_modelo.getCosto()) || "null".equals(cortes_modelo.getCostoTotal())){
                    cortes_modelo.setCosto("0");
                    cortes_modelo.setCostoTotal("0");
                }
                if ("null".equals(cortes_modelo.getPrecio1()) || "null".equals(cortes_modelo.getPrecio1Total())){
                    cortes_modelo.setPrecio1("0");
                    cortes_modelo.setPrecio1Total("0");
                }
                if ("null".equals(cortes_modelo.getPrecio2()) || "null".equals(cortes_modelo.getPrecio2Total())){
                    cortes_modelo.setPrecio2("0");
                    cortes_modelo.setPrecio2Total("0");
                }
                if ("null".equals(cortes_modelo.getPrecio3()) || "null".equals(cortes_modelo.getPrecio3Total())){
                    cortes_modelo.setPrecio3("0");
                    cortes_modelo.setPrecio3Total("0");
                }
                if ("null".equals(cortes_modelo.getPrecio4()) || "null".equals(cortes_modelo.getPrecio4Total())){
                    cortes_modelo.setPrecio4("0");
                    cortes_modelo.setPrecio4Total("0");
                }

                if(rows.get(j).getProducto().equals(cortes_modelo.getProducto())){
                    String existencia = cortes_modelo.getExistencia();
                    // Existencia must be an integer string: "3" passes, while "3.5" or "null"
                    // throws NumberFormatException and aborts the report. Zero-stock rows are left
                    // out of the table and of the totals.
                    if (Integer.parseInt(existencia) != 0){
                        // Costo through Precio2Total use four decimals and Precio3 onward use two,
                        // so an amount "12.5" prints as "12.5000" in the earlier amount columns
                        // and "12.50" in the last four.
                        String[] linea = {cortes_modelo.getProducto(), cortes_modelo.getDescripcion(),cortes_modelo.getExistencia(),String.format("%.4f", Float.parseFloat(cortes_modelo.getCosto())),String.format("%.4f", Float.parseFloat(cortes_modelo.getCostoTotal())),String.format("%.4f", Float.parseFloat(cortes_modelo.getPrecio1())),String.format("%.4f", Float.parseFloat(cortes_modelo.getPrecio1Total())),String.format("%.4f", Float.parseFloat(cortes_modelo.getPrecio2())),String.format("%.4f", Float.parseFloat(cortes_modelo.getPrecio2Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4Total()))};
                        CORTES_LIST.add(linea);
                        costo = costo + Float.parseFloat(cortes_modelo.getCostoTotal());
                        Precio1 = Precio1 + Float.parseFloat(cortes_modelo.getPrecio1Total());
                        Precio2 = Precio2 + Float.parseFloat(cortes_modelo.getPrecio2Total());
                        Precio3 = Precio3 + Float.parseFloat(cortes_modelo.getPrecio3Total());
                        Precio4 = Precio4 + Float.parseFloat(cortes_modelo.getPrecio4Total());
                    }
                    // count also advances for zero-stock rows, so a group with no kept rows is
                    // still stepped over. Such a group writes nothing unless it is the last one,
                    // in which case the branch below passes an empty list to createTable.
                    count+=1;
                }else if(!CORTES_LIST.isEmpty()){
                    plantillaPDF.addParagraph(rows.get(j).getProducto());
                    plantillaPDF.createTable(HeaderProductos, CORTES_LIST);
                    plantillaPDF.addParagraph("Totales:                                                                                             Total:    " + costo + "                                Precio 1:    " + Precio1 + "                                Precio 2:    " + Precio2 + "                                Precio 3:    " + Precio3 + "                                Precio 4:    " + Precio4);
                    break;
                }
            }
            // Writes the final group, since no non-matching row follows it to trigger the break
            // branch. Group and grand totals in this class are printed as raw float text.
            if (count==rows.size()) {
                plantillaPDF.addParagraph(rows.get(j).getProducto());
                plantillaPDF.createTable(HeaderProductos, CORTES_LIST);
                plantillaPDF.addParagraph("Totales:                                                                                             Total:    " + costo + "                                Precio 1:    " + Precio1 + "                                Precio 2:    " + Precio2 + "                                Precio 3:    " + Precio3 + "                                Precio 4:    " + Precio4);
            }
            totalprecio1+= Precio1;
            totalprecio2+= Precio2;
            totalprecio3+= Precio3;
            totalprecio4 += Precio4;
            tototal+=costo;
                    }
        plantillaPDF.addParagraph("Costos Generales");
        plantillaPDF.addParagraph("                 Costos:    " + tototal + "                  Precios 1:    " + totalprecio1 + "                  Precios 2:    " + totalprecio2+ "                  Precios 3:    " + totalprecio3+ "                  Precios 4:    " + totalprecio4);
        return CORTES_LIST;}
    /**
     * Metadata is added before the title, and nothing is caught. An exception in getCortes, such
     * as Integer.parseInt failing on a non-integer Existencia, leaves this method before
     * closeDocument and viewPDF.
     */
    public void creaPDFCortes(){
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Existencia de Productos");
        plantillaPDF.openDocument();
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Norvalia");
        plantillaPDF.addTitle("Reporte De Costos de inventario","",HoraInternetManager.getInstancia().obtenerFechaFormateada());
        getCortes();
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }
    /**
     * rows is replaced at the start of each load, and the progress dialog stays up until a
     * callback dismisses it. basedatos is posted as a form parameter.
     */
    public void obtenerCocina() {
        rows = new ArrayList<>();
        DialogUtils.showProgressDialog(activity,"Cargando","Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/wbsEmpresarial/ReporteCostosInventario.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray factura = jsonObject.getJSONArray("Reporte_productos");
                for (int i = 0; i < factura.length(); i++) {
                    JSONObject jsonObject1 = factura.getJSONObject(i);
                    rows.add(new Reportes_Productos_Existencias_Modelo(jsonObject1.getString("Clasificacion"),jsonObject1.getString("Descripcion"), jsonObject1.getString("Existencia"),jsonObject1.getString("Costo"),jsonObject1.getString("CostoTotal"),jsonObject1.getString("Precio1"),jsonObject1.getString("Precio1Total"),jsonObject1.getString("Precio2"),jsonObject1.getString("Precio2Total"),jsonObject1.getString("Precio3"),jsonObject1.getString("Precio3Total"),jsonObject1.getString("Precio4"),jsonObject1.getString("Precio4Total")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing discards rows parsed before the failing entry, so a malformed reply
                // counts as no data and ends the activity below.
                rows.clear();
            }
            DialogUtils.dismissProgressDialog(activity);
            // finish() does not return from this callback, so the callback returns explicitly
            // and no report is written.
            if (rows.isEmpty()){
                Toast.makeText(activity,"No se encontraron datos para generar el reporte", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            creaPDFCortes();
        }, error -> {
            // On a network or server error, the activity shows a toast and finishes without
            // building a report.
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity,"No se pudieron obtener los datos del reporte", Toast.LENGTH_SHORT).show();
            finish();

        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("basedatos",basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
