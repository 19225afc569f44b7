/*
 * Builds a PDF report of inventory costs and prices for the database named in the launching
 * intent. onCreate reads that name, fills the stock-filter spinner that sets modo, sets up two
 * report tabs, and wires the button that calls obtenerCocina. obtenerCocina posts the name to the
 * report endpoint, parses the JSON reply into rows, and hands off to creaPDFCortes. creaPDFCortes
 * opens plantillaPDF, writes a title chosen by modo, and lets getCortes write one table with
 * subtotals per product group plus a grand-total line before closing and showing the file. modo,
 * rows and plantillaPDF are the state these steps share.
 */
package com.selnebex.adminposempresarial.Reporte_productos;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.Models.Reportes_Productos_Existencias_Modelo;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Costos_de_inventario extends AppCompatActivity {
    private Activity activity;
    /**
     * Database name taken from the intent extras; it is the only POST parameter of the report
     * request.
     */
    private String basedatos;
    /**
     * Created again on each creaPDFCortes call; getCortes writes into it, so it must be opened
     * before getCortes runs and closed after.
     */
    private PlantillaPDF plantillaPDF;
    /**
     * Stock filter: 0 keeps rows with nonzero Existencia, 1 keeps only zero, 2 keeps all; it also
     * picks the PDF title. It stays 0 until the spinner reports a selection.
     */
    private int modo;
    /**
     * Thirteen column titles, one for each entry of the String[] rows that getCortes builds, in
     * the same order.
     */
    private final String[] HeaderProductos = { "Clasificacion", "Descripcion","Existencia","Costo","CostoTotal","Precio1","Precio1Total","Precio2","Precio2Total","Precio3","Precio3Total","Precio4","Precio4Total" };
    /**
     * Replaced by a new list on each obtenerCocina call and filled from the response; getCortes
     * reads it and rewrites "null" price fields on these models.
     */
    private ArrayList<Reportes_Productos_Existencias_Modelo> rows;
    private final ArrayList<String> clasi = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costos_de_inventario);
        activity = this;

        Spinner spinnerExistencia = findViewById(R.id.spinnerexistencia);
        Spinner spinnerClasificacion = findViewById(R.id.clasi);

        ArrayList<String> opciones = new ArrayList();

        // The listener set further down sets modo by comparing the selected item against these
        // three texts.
        opciones.add("Con Existencias");
        opciones.add("Sin Existencias");
        opciones.add("General");

        for(int i =1; i<clasi.size();i++ ){
            if(clasi.get(i) == clasi.get(i-1)){
                clasi.remove(i);
            }
        }

        ArrayAdapter clasificacion = new ArrayAdapter(activity, R.layout.spinner_costo_inventario,clasi);
        spinnerClasificacion.setAdapter(clasificacion);
        // Selecting a classification has no effect in this activity.
        spinnerClasificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter existencia = new ArrayAdapter(activity, R.layout.spinner_costo_inventario,opciones);
        spinnerExistencia.setAdapter(existencia);
        // A Spinner keeps one listener, so the one set further down replaces this empty one before
        // onCreate returns.
        spinnerExistencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TabLayout tabLayout_u =findViewById(R.id.tablayout_U);
        ViewPager viewPager_u = findViewById(R.id.viewpager_U);
        Button btnhome_u = findViewById(R.id.btnhome);
        Button general_u = findViewById(R.id.btgeneral);



        // getExtras returns null when the intent carries no extras, and the getString call would
        // then throw, so the launcher must pass "basedatos".
        Bundle datosRecuperados = getIntent().getExtras();
        basedatos = datosRecuperados.getString("basedatos");

        ViewPagerAdapter viewPagerAdapter_u = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter_u.AddFragment(new Costos_inventarios(), "General");
        viewPagerAdapter_u.AddFragment(new Costo_inventarios_clasificacion(), "Clasificacion");

        // With two pages and a limit of 2, both fragments stay created while tabs are switched.
        viewPager_u.setOffscreenPageLimit(2);
        viewPager_u.setAdapter(viewPagerAdapter_u);
        tabLayout_u.setupWithViewPager(viewPager_u);

        btnhome_u.setOnClickListener(view -> finish());

        // The real spinner listener and the report button handler are always set up. Permission
        // is requested with code 1000 when it is not yet granted.
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        }
        {
            spinnerExistencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The match is by reference; it holds because the adapter hands back the same
                    // literal objects added to opciones, and equal string literals in Java are one
                    // interned object.
                    if(parent.getItemAtPosition(position) == "Con Existencias"){

                        modo = 0;
                    }else if(parent.getItemAtPosition(position) == "Sin Existencias"){

                        modo = 1;


                    }

                    if(parent.getItemAtPosition(position) == "General"){

                        modo = 2;


                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The PDF is built only later, in the response callback of the request this starts.
            general_u.setOnClickListener(view -> obtenerCocina());

        }
    }

    /**
     * Writes the report body into plantillaPDF, which must already be open. Each pass of the outer
     * loop collects one product group into rows1, filtered by modo, and adds its subtotals. It
     * then writes a heading, a table and a subtotal line for that group. After the last pass it
     * writes the grand totals. The list it returns is rows1 as left by the last pass.
     */
    private ArrayList<String[]> getCortes() {

        ArrayList<String[]> rows1 = new ArrayList<>();
        // Grand totals, built from each pass's subtotals and printed once after the loop.
        float Global_Costo = 0, Global_Precio1 = 0,Global_Precio2 = 0, Global_Precio3 = 0, Global_Precio4 = 0 ;
        // total acumulado de filas procesadas; define el inicio del siguiente grupo
        int procesados = 0;

        // i jumps to procesados, so each pass starts at the first row not yet counted. Rows with
        // the same getProducto must sit next to each other, because a pass counts matching rows
        // wherever they are in the list.
        for (int i = 0; i < rows.size(); i = procesados) {
            // Subtotals for the current group, reset on every pass.
            float Costo = 0, Precio1 = 0,Precio2 = 0, Precio3 = 0, Precio4 = 0 ;
            rows1.clear();
            for(Reportes_Productos_Existencias_Modelo Datos :rows){
                // A "null" in either the unit or the total field sets both to "0". For example,
                // Costo "12.5" with CostoTotal "null" becomes "0" and "0", so Float.parseFloat
                // below never gets "null". The change stays on the shared models, so later passes
                // find nothing to rewrite.
                if("null".equals(Datos.getCosto()) || "null".equals(Datos.getCostoTotal())){
                    Datos.setCosto("0");
                    Datos.setCostoTotal("0");
                }

                if("null".equals(Datos.getPrecio1()) || "null".equals(Datos.getPrecio1Total())){
                    Datos.setPrecio1("0");
                    Datos.setPrecio1Total("0");
                }
                if("null".equals(Datos.getPrecio2()) || "null".equals(Datos.getPrecio2Total())){
                    Datos.setPrecio2("0");
                    Datos.setPrecio2Total("0");
                }
                if("null".equals(Datos.getPrecio3()) || "null".equals(Datos.getPrecio3Total())){
                    Datos.setPrecio3("0");
                    Datos.setPrecio3Total("0");
                }
                if("null".equals(Datos.getPrecio4()) || "null".equals(Datos.getPrecio4Total())){
                    Datos.setPrecio4("0");
                    Datos.setPrecio4Total("0");
                }

                // Each pass collects the rows whose getProducto equals that of rows.get(i), the
                // first row of the pass. The first other row met after something has been
                // collected writes the table and ends the pass with break.
                if (rows.get(i).getProducto().equals(Datos.getProducto())) {
                    // parseInt throws NumberFormatException on text that is not a whole number,
                    // such as "3.5" or "null", and nothing here catches it.
                    int existencia = Integer.parseInt( Datos.getExistencia() );

                    switch (modo) {
                        case 0:
                            if (existencia != 0) {
                                // Costo and Precio1/Precio2 with their totals are shown with four
                                // decimals; Precio3 and Precio4 with their totals use two.
                                rows1.add(new String[]{ Datos.getProducto(), Datos.getDescripcion(), Datos.getExistencia(), String.format("%.4f", Float.parseFloat(Datos.getCosto())), String.format("%.4f", Float.parseFloat(Datos.getCostoTotal()) ), String.format("%.4f", Float.parseFloat(Datos.getPrecio1())), String.format("%.4f", Float.parseFloat(Datos.getPrecio1Total())), String.format("%.4f", Float.parseFloat(Datos.getPrecio2())), String.format("%.4f", Float.parseFloat(Datos.getPrecio2Total())) , String.format("%.2f", Float.parseFloat(Datos.getPrecio3())), String.format("%.2f", Float.parseFloat(Datos.getPrecio3Total())) , String.format("%.2f", Float.parseFloat(Datos.getPrecio4())), String.format("%.2f", Float.parseFloat(Datos.getPrecio4Total()))});
                            }
                            break;
                        case 1:
                            if (existencia == 0) {
                                rows1.add(new String[]{ Datos.getProducto(), Datos.getDescripcion(), Datos.getExistencia(), String.format("%.4f", Float.parseFloat(Datos.getCosto())), String.format("%.4f", Float.parseFloat(Datos.getCostoTotal()) ), String.format("%.4f", Float.parseFloat(Datos.getPrecio1())), String.format("%.4f", Float.parseFloat(Datos.getPrecio1Total())), String.format("%.4f", Float.parseFloat(Datos.getPrecio2())), String.format("%.4f", Float.parseFloat(Datos.getPrecio2Total())) , String.format("%.2f", Float.parseFloat(Datos.getPrecio3())), String.format("%.2f", Float.parseFloat(Datos.getPrecio3Total())) , String.format("%.2f", Float.parseFloat(Datos.getPrecio4())), String.format("%.2f", Float.parseFloat(Datos.getPrecio4Total()))});
                            }
                            break;
                        case 2:
                            rows1.add(new String[]{ Datos.getProducto(), Datos.getDescripcion(), Datos.getExistencia(), String.format("%.4f", Float.parseFloat(Datos.getCosto())), String.format("%.4f", Float.parseFloat(Datos.getCostoTotal()) ), String.format("%.4f", Float.parseFloat(Datos.getPrecio1())), String.format("%.4f", Float.parseFloat(Datos.getPrecio1Total())), String.format("%.4f", Float.parseFloat(Datos.getPrecio2())), String.format("%.4f", Float.parseFloat(Datos.getPrecio2Total())) , String.format("%.2f", Float.parseFloat(Datos.getPrecio3())), String.format("%.2f", Float.parseFloat(Datos.getPrecio3Total())) , String.format("%.2f", Float.parseFloat(Datos.getPrecio4())), String.format("%.2f", Float.parseFloat(Datos.getPrecio4Total()))});
                            break;
                    }
                    // Totals are added only for counted rows that modo keeps in the table.
                    if (modo == 2 || (modo == 0 && existencia != 0) || (modo == 1 && existencia == 0)) {
                        // Example: a group with Existencia 2 and CostoTotal "10" plus Existencia 0
                        // and CostoTotal "5" gives Costo 10 in modo 0, 5 in modo 1 and 15 in modo
                        // 2.
                        Costo += Float.parseFloat(Datos.getCostoTotal());
                        Precio1 += Float.parseFloat(Datos.getPrecio1Total());
                        Precio2 += Float.parseFloat(Datos.getPrecio2Total());
                        Precio3 += Float.parseFloat(Datos.getPrecio3Total());
                        Precio4 += Float.parseFloat(Datos.getPrecio4Total());
                    }
                    // Every matched row is counted, including rows modo drops, so a group that
                    // keeps nothing is still stepped over.
                    procesados++;
                } else if (!rows1.isEmpty()) {
                    plantillaPDF.addParagraph(rows.get(i).getProducto());
                    plantillaPDF.createTable(HeaderProductos, rows1);
                    // Subtotals are float values joined into the text with their default string
                    // form, for example 15.0.
                    plantillaPDF.addParagraph("Totales:                                                                                             Total:    " + Costo+"                                Precio 1:    "+Precio1+"                                Precio 2:    "+Precio2+"                                Precio 3:    "+Precio3+"                                Precio 4:    "+Precio4);
                    break;
                }
            }

            // The last group has no later row to end its pass, so its table is written here once
            // the count reaches rows.size(). Example A,A,B,B,C: pass 0 writes A on meeting B, pass
            // 2 writes B on meeting C, and pass 4 counts C to 5 and writes it here. If modo
            // dropped every row of that group, rows1 is passed here empty.
            if (procesados == rows.size()) {
                plantillaPDF.addParagraph(rows.get(i).getProducto());
                plantillaPDF.createTable(HeaderProductos, rows1);
                plantillaPDF.addParagraph("Totales:                                                                                             Total:    " + Costo+"                                Precio 1:    "+Precio1+"                                Precio 2:    "+Precio2+"                                Precio 3:    "+Precio3+"                                Precio 4:    "+Precio4);
            }


            Global_Costo += Costo; Global_Precio1 += Precio1; Global_Precio2 += Precio2; Global_Precio3 += Precio3; Global_Precio4 += Precio4;
        }


        plantillaPDF.addParagraph("Costos Generales");
        plantillaPDF.addParagraph("                 Costos:    " + Global_Costo+ "                  Precios 1:    "+Global_Precio1 +"                  Precios 2:    "+Global_Precio2 +"                  Precios 3:    "+Global_Precio3 +"                  Precios 4:    "+Global_Precio4);
        return rows1;

    }

    /**
     * The calls run in this order: open, title, metadata, body, close, view. getCortes writes
     * straight into the open document. The title depends on modo, and the date comes from
     * HoraInternetManager.
     */
    public void creaPDFCortes(){

        plantillaPDF = new PlantillaPDF(activity,"Reporte de Costos de  Inventario");
        plantillaPDF.openDocument();
        if(modo == 0) {

            plantillaPDF.addTitle("Reporte De Costos de inventario \n Con Existencias", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());

        }else if(modo == 1){

            plantillaPDF.addTitle("Reporte De Costos de inventario \n Sin Existencias", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());

        }else if(modo == 2) {

            plantillaPDF.addTitle("Reporte De Costos de inventario \n Con Existencias Generales", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());

        }
        plantillaPDF.addMetaData("ReporteAdmin","Reporte","Empresa Ejemplo");

        // The returned list is not used; the body is already in plantillaPDF.
        getCortes();
        plantillaPDF.closeDocument();
        plantillaPDF.viewPDF();
    }


    public void obtenerCocina() {

        // A fresh list on every call keeps a repeated button press from adding to the previous
        // report's rows.
        rows = new ArrayList<>();
        DialogUtils.showProgressDialog(this, "Cargando", "Espera por favor...");

        String url = "https://pos.example/wbsEmpresarial/ReporteCostosInventario.php";

        final StringRequest modeloRequest = new StringRequest(Request.Method.POST, url,
                response -> {

                    try {
                        // A missing key or a non-object reply makes these calls throw
                        // JSONException, which the catch below handles.
                        JSONObject modelosJson = new JSONObject(response);
                        JSONArray modelosArray = modelosJson.getJSONArray("Reporte_productos");

                        for (int i = 0; i < modelosArray.length(); i++) {

                            JSONObject modeloJson = modelosArray.getJSONObject(i);
                            // The thirteen string fields go into the model in the same order as
                            // HeaderProductos.
                            Reportes_Productos_Existencias_Modelo modelo = new Reportes_Productos_Existencias_Modelo(
                                    modeloJson.getString("Clasificacion"),
                                    modeloJson.getString("Descripcion"),
                                    modeloJson.getString("Existencia"),
                                    modeloJson.getString("Costo"),
                                    modeloJson.getString("CostoTotal"),//4
                                    modeloJson.getString("Precio1"),
                                    modeloJson.getString("Precio1Total"),//6
                                    modeloJson.getString("Precio2"),
                                    modeloJson.getString("Precio2Total"),//8
                                    modeloJson.getString("Precio3"),
                                    modeloJson.getString("Precio3Total"),//10
                                    modeloJson.getString("Precio4"),
                                    modeloJson.getString("Precio4Total")//12
                            );

                            rows.add(modelo);


                        }


                    } catch (JSONException e) {

                        // Parsing stops at the first bad element, but models added before it stay
                        // in rows, so a partial report can still be built.
                        e.printStackTrace();

                    }

                    DialogUtils.dismissProgressDialog(activity);
                    // With no rows, a toast is shown and the screen is closed instead of writing
                    // an empty PDF.
                    if(rows.isEmpty()){

                        Toast.makeText(activity,"No se encontraron datos para generar el reporte",Toast.LENGTH_SHORT).show();

                        finish();
                        return;

                    }

                    creaPDFCortes();

                },error -> {

            // On a request error the dialog is closed and a toast is shown, but the activity stays
            // open and no PDF is built.
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, "+ error);
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity,"No se pudieron obtener los datos del reporte",Toast.LENGTH_SHORT).show();

        }){

            @Override
            protected Map<String, String> getParams() {
                // The database name is sent as a form parameter of the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };

        // The request is queued and this method returns at once; the result arrives in the
        // callbacks above.
        VolleySingleton.getInstance(activity).addToRequestQueue(modeloRequest);

    }

}
