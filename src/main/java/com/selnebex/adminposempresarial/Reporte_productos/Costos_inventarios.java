/*
 * Builds a PDF inventory-cost report inside a fragment. A spinner picks which stock rows to
 * include, and the button posts the database name to a remote endpoint whose JSON reply becomes a
 * list of row models. obtenerCocina fills rows and, when the result is not empty, calls
 * creaPDFCortes. creaPDFCortes writes a title for the chosen filter and hands off to getCortes,
 * which emits one table and one totals line per Producto group, then a grand-total paragraph. The
 * fields activity, basedatos, filtro, rows and plantillaPDF carry state between these steps, so
 * onCreateView must run before the button can start a request.
 */
package com.selnebex.adminposempresarial.Reporte_productos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.Models.Reportes_Productos_Existencias_Modelo;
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

public class Costos_inventarios extends Fragment {
    private Activity activity;
    private String basedatos;
    /**
     * Selects which rows getCortes keeps: 0 keeps rows whose Existencia text is not "0", 1 keeps
     * only "0", and 2 keeps all. It starts at 0 and changes only through the spinner listener set
     * in onCreateView.
     */
    private int filtro;
    private PlantillaPDF plantillaPDF;
    /**
     * Column titles for every group table; the thirteen entries line up, in order, with the
     * thirteen strings in each row array built by getCortes.
     */
    private final String[] HeaderProductos = {"Clasificacion", "Descripcion", "Existencia", "Costo","CostoTotal","Precio1","Precio1Total","Precio2","Precio2Total","Precio3","Precio3Total","Precio4","Precio4Total"};
    /**
     * Filled in server order by obtenerCocina and read by getCortes, which also rewrites "null"
     * amounts in these models to "0".
     */
    private ArrayList<Reportes_Productos_Existencias_Modelo> rows;
    public Costos_inventarios() {
        // Required empty public constructor
    }
    @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Walks rows group by group, where a group is the run of rows sharing getProducto(). Each
     * outer pass clears CORTES_LIST, rescans rows from the start, and collects rows equal to
     * rows.get(j). The first non-matching row met after a kept one writes the group and stops the
     * scan. The jump j=count lands on the next group's first row only when each group's rows are
     * contiguous. Example: products A,A,B give pass j=0, which writes A and leaves count at 2.
     * Pass j=2 then skips both A rows (the list is still empty), counts B to 3 and writes it
     * through the count==rows.size() branch.
     */
    private ArrayList<String[]> getCortes(){
        ArrayList<String[]> CORTES_LIST = new ArrayList<>();
        float totalprecio1=0,totalprecio2=0,totalprecio3=0,totalprecio4=0,tototal=0;
        // count accumulates the rows already processed, so each pass starts at the next group
        int count = 0;
        for (int j=0; j<rows.size();j=count){
            float Precio1 = 0,Precio2 = 0,Precio3 = 0,Precio4 = 0,costo = 0;

            CORTES_LIST.clear();
            for(Reportes_Productos_Existencias_Modelo cortes_modelo: rows){
                // A pair is zeroed together when either half holds the text "null": Costo "5" with
                // CostoTotal "null" becomes "0" and "0", so the later Float.parseFloat calls see
                // numbers. This runs on every row in every pass, and has no further effect once
                // "0" is set.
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
                 // Only rows of the current group count here. Totals are added only for rows the
                 // filter keeps in the table.
                 if(rows.get(j).getProducto().equals( cortes_modelo.getProducto())) {
                     String existencia = cortes_modelo.getExistencia();
                     // antes is the list size before the switch; growth afterwards means the
                     // filter kept this row.
                     int antes = CORTES_LIST.size();

                        // Each branch builds the same thirteen-column row and formats every amount
                        // with two decimals through String.format in the default locale; e.g.
                        // Costo "12.5" becomes "12.50". A filtro outside 0..2 adds nothing.
                        switch (filtro) {
                            case 0:
                                if (!existencia.equals("0")) {
                                    String[] linea = {cortes_modelo.getProducto(),cortes_modelo.getDescripcion(), cortes_modelo.getExistencia(),String.format("%.2f", Float.parseFloat(cortes_modelo.getCosto())),String.format("%.2f", Float.parseFloat(cortes_modelo.getCostoTotal())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio1())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio1Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio2())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio2Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4Total()))};
                                    CORTES_LIST.add(linea);
                                }
                                break;
                            case 1:
                                if (existencia.equals("0")) {
                                    String[] linea = {cortes_modelo.getProducto(), cortes_modelo.getDescripcion(), cortes_modelo.getExistencia(),String.format("%.2f", Float.parseFloat(cortes_modelo.getCosto())),String.format("%.2f", Float.parseFloat(cortes_modelo.getCostoTotal())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio1())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio1Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio2())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio2Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4Total()))};
                                    CORTES_LIST.add(linea);
                                }
                                break;
                            case 2:
                                String[] linea = {cortes_modelo.getProducto(), cortes_modelo.getDescripcion(), cortes_modelo.getExistencia(),String.format("%.2f", Float.parseFloat(cortes_modelo.getCosto())),String.format("%.2f", Float.parseFloat(cortes_modelo.getCostoTotal())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio1())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio1Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio2())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio2Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio3Total())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4())),String.format("%.2f", Float.parseFloat(cortes_modelo.getPrecio4Total()))};
                                CORTES_LIST.add(linea);
                                break;
                        }

                    // count grows for every row of the group, kept or not, so it still moves past
                    // a group whose rows the filter drops entirely.
                    count+=1;
                    if (CORTES_LIST.size() > antes) {
                    costo = costo + Float.parseFloat(cortes_modelo.getCostoTotal());
                    Precio1 = Precio1 + Float.parseFloat(cortes_modelo.getPrecio1Total());
                    Precio2 = Precio2 + Float.parseFloat(cortes_modelo.getPrecio2Total());
                    Precio3 = Precio3 + Float.parseFloat(cortes_modelo.getPrecio3Total());
                    Precio4 = Precio4 + Float.parseFloat(cortes_modelo.getPrecio4Total());
                    }
                }
                 else if(!CORTES_LIST.isEmpty()){
                     plantillaPDF.addParagraph(rows.get(j).getProducto());
                     plantillaPDF.createTable(HeaderProductos, CORTES_LIST);
                     // These group totals are concatenated as raw float text, while the last group
                     // and the grand totals go through Herramientas.StringFormatterNumber.
                     plantillaPDF.addParagraph("Totales:         Total:    " + costo + "                                Precio 1:    " + Precio1 + "                                Precio 2:    " + Precio2 + "                                Precio 3:    " + Precio3 + "                                Precio 4:    " + Precio4);
                    break;
                }

            }
            // Only the pass that counts the last row reaches rows.size(), so this writes the final
            // group, which has no following row to trigger the break branch. If that group kept no
            // rows, createTable still receives its heading and an empty list.
            if (count==rows.size()) {
                plantillaPDF.addParagraph(rows.get(j).getProducto());
                plantillaPDF.createTable(HeaderProductos, CORTES_LIST);
                plantillaPDF.addParagraph("Totales:       Total:    " + Herramientas.StringFormatterNumber("" + costo) + "                                Precio 1:    " + Herramientas.StringFormatterNumber("" + Precio1) + "                                Precio 2:    " + Herramientas.StringFormatterNumber("" + Precio2) + "                                Precio 3:    " + Herramientas.StringFormatterNumber("" + Precio3) + "                                Precio 4:    " + Herramientas.StringFormatterNumber("" + Precio4));
            }
            // Grand totals add every group's sums, which cover only rows shown in the tables.
            totalprecio1+= Precio1;
            totalprecio2+= Precio2;
            totalprecio3+= Precio3;
            totalprecio4+= Precio4;
            tototal+=costo;
        }
        plantillaPDF.addParagraph("Costos Generales");
        plantillaPDF.addParagraph("                 Costos:    " + Herramientas.StringFormatterNumber("" + tototal) + "                  Precios 1:    " + Herramientas.StringFormatterNumber(""+totalprecio1) + "                  Precios 2:    " + Herramientas.StringFormatterNumber(""+totalprecio2)+ "                  Precios 3:    " + Herramientas.StringFormatterNumber(""+totalprecio3)+ "                  Precios 4:    " + Herramientas.StringFormatterNumber(""+totalprecio4));
        // At this point the list holds only the last pass's rows.
        return CORTES_LIST;
    }
    /**
     * Creates a new PlantillaPDF on each call, then opens it, adds the title for filtro, the group
     * tables and the metadata, and closes and shows it, in that order. Any exception along the
     * way, such as Float.parseFloat failing on a non-numeric amount, skips closeDocument and
     * viewPDF and shows the toast instead.
     */
    public void creaPDFCortes()     {
        plantillaPDF = new PlantillaPDF(activity, "Reporte de Inventario Clasificacion");
        plantillaPDF.openDocument();
        try {
            switch (filtro) {
                case 0:
                    plantillaPDF.addTitle("Reporte de costos de inventario \n Con existencias", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
                    break;
                case 1:
                    plantillaPDF.addTitle("Reporte de costos de inventario \n Sin existencias", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
                    break;
                case 2:
                    plantillaPDF.addTitle("Reporte de costos de inventario \n Con existencias generales", "", HoraInternetManager.getInstancia().obtenerFechaFormateada());
                    break;
            }
            getCortes();
            plantillaPDF.addMetaData("ReporteAdmin", "Reporte", "Norvalia");

            plantillaPDF.closeDocument();
            plantillaPDF.viewPDF();
        } catch (Exception e) {
            Toast.makeText(getContext(),"No se encontraron datos",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Starts a fresh load. rows is replaced first, so a second button press discards the earlier
     * list. The progress dialog stays up until one of the two callbacks dismisses it.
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
                    // Existencia is stored as sent, so the zero filter compares the integer text.
                    rows.add(new Reportes_Productos_Existencias_Modelo(jsonObject1.getString("Clasificacion"),jsonObject1.getString("Descripcion"), jsonObject1.getString("Existencia"),jsonObject1.getString("Costo"),jsonObject1.getString("CostoTotal"),jsonObject1.getString("Precio1"),jsonObject1.getString("Precio1Total"),jsonObject1.getString("Precio2"),jsonObject1.getString("Precio2Total"),jsonObject1.getString("Precio3"),jsonObject1.getString("Precio3Total"),jsonObject1.getString("Precio4"),jsonObject1.getString("Precio4Total")));
                }
            } catch (JSONException e) {
                // Rows parsed before the failing entry stay in the list, so a partly read reply
                // still produces a report from those rows.
                e.printStackTrace();
            }
            DialogUtils.dismissProgressDialog(activity);
            // With no rows only the toast shows; no report is written.
            if (rows.isEmpty()){
                Toast.makeText(getContext(),"No se encontraron datos para generar el reporte", Toast.LENGTH_SHORT).show();
                return;
            }
            creaPDFCortes();
        }, error -> {
            // A network or server error shows the same toast text as an exception during PDF
            // creation, and no report is built.
            Log.d("Error.Response", String.valueOf(error));
            System.out.println("Error.Response, " + String.valueOf(error));
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(getContext(),"No se encontraron datos",Toast.LENGTH_SHORT).show();

        }){
            @NonNull
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("basedatos",basedatos);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Inflates the layout, keeps the host activity for the loading and PDF code, reads basedatos
     * from the host activity's intent extras, and wires up the spinner and the button.
     */
    @Override
            public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_costos_inventarios, container, false);
        activity = getActivity();
        Spinner spinner = view.findViewById(R.id.spinnerexistencia);
        Button btgeneral = view.findViewById(R.id.btgeneral);

        // The display order differs from the filtro values: "General" at position 0 maps to 2,
        // "Con existencias" to 0 and "Sin existencias" to 1, because the listener maps by text
        // rather than by position.
        String[] Reportes_existencia = new String[]{"General", "Con existencias", "Sin existencias"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_costo_inventario,Reportes_existencia);
        spinner.setAdapter(adapter);
        // A Spinner holds a single selection listener, so the one set by the later call replaces
        // this one.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {        }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {    }
        });
        // getExtras() must not be null on the host activity's intent; the value is only posted
        // with the request.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The == comparisons match because getItemAtPosition returns the array's own
                // elements, and equal string literals in one class are the same interned object.
                if (adapterView.getItemAtPosition(i) == "Con existencias"){
                    filtro = 0;
                } else if (adapterView.getItemAtPosition(i) == "Sin existencias") {
                    filtro =1;
                }
                if (adapterView.getItemAtPosition(i) == "General"){
                    filtro = 2;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {    }
        });
        // filtro is read only when the reply arrives and creaPDFCortes runs, so the filter applied
        // is the one selected at that moment, not at the click.
        btgeneral.setOnClickListener(v -> obtenerCocina());
        return view;
    }
}
