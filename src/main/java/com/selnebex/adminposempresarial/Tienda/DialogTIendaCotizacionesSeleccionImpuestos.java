/*
 * Shows a dialog that fetches a saved quotation and turns it into a PDF, a printed ticket or a
 * ticket-sized PDF. The user picks a tax layout in the spinner, then picks an output from the
 * popup menu. That choice starts a strict chain of callbacks: the quotation header, its lines, the
 * line images on a background thread, the company data and then the banking data. Only the last
 * step reads modo and produces the output. The spinner position picks one of three tax layouts in
 * getData, crearPDF and GenerarTicket. The quotation and its lines are fetched again for each
 * choice, while the company and banking data stay from any earlier choice.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.PlantillaPDF;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.ModeloCotizacion;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the popup listener itself, so onMenuItemClick receives the output choice from the
 * menu that mostrarMenuDesplegable shows.
 */
public class DialogTIendaCotizacionesSeleccionImpuestos extends AppCompatDialogFragment implements  PopupMenu.OnMenuItemClickListener{
    private Activity activity;
    private Spinner ivadesglosado;
    /**
     * Spinner positions 0, 1 and 2 are the tax layouts that getData, crearPDF and GenerarTicket
     * compare against: prices split into net plus 16% IVA, prices as stored with no tax lines, or
     * 16% added on top of the stored prices.
     */
    private final String[] desglosariva={"Impuestos desglosados","Sin Impuestos desglosados","Mas Impuestos"};
    private ModeloDatosBancarios datosbancarios;
    private ModeloCotizacion datosempresa;
    /**
     * Set by onMenuItemClick to 0 (PDF), 1 (ticket) or 2 (ticket PDF), and read only at the end of
     * the chain in ObtenerDatosBancarios.
     */
    private int modo=-1;
    private final int folio;
    /**
     * Refilled for each output choice by obtenerCotizacionDetalles. GenerarTicket may change the
     * prices of its items in place.
     */
    private final ArrayList<ModeloCarrito> lstModeloCarritoCotizaciones=new ArrayList<>();
    private final String urlImagen = "https://www.negocio-pos.example/imgNegocios/";
    private ModeloCotizaciones modeloCotizacion;
    /**
     * subtotalcot, ivaquitado and descuentosinIva are filled only by getData with option 0, and
     * crearPDF reads them for that layout. totalCotizacion is the sum of importe times cantidad
     * over the fetched lines.
     */
    private double subtotalcot=0,ivaquitado=0,totalCotizacion=0,descuentosinIva=0;
    /**
     * The folio is sent to select_cotizacion.php to choose which quotation to fetch.
     */
    public DialogTIendaCotizacionesSeleccionImpuestos(int folio) {
        this.folio = folio;
    }

    /**
     * Required for the framework to recreate the fragment. The dialog then closes in onCreateDialog.
     */
    public DialogTIendaCotizacionesSeleccionImpuestos() {
        // A folio of 0 is used only for the recreated instance, which onCreateDialog dismisses.
        this(0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A dialog that the system makes again (e.g. after a rotation) has lost what its caller
        // gave it, so it closes at once.
        if (savedInstanceState != null) dismiss();
        // The activity is kept because the later network callbacks, the image thread and the PDF
        // code all need it.
        activity=getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_tienda_cotizaciones_seleccion_impuestos, null);
        builder.setView(view).setView(view).setTitle("Visualizar Cotizacion");
        ivadesglosado=view.findViewById(R.id.ivadesglosado);
        Button guardar=view.findViewById(R.id.guardar);
        ArrayAdapter<String>adapter=new ArrayAdapter<>(activity,R.layout.spinner_item_datos_textstart,desglosariva);
        ivadesglosado.setAdapter(adapter);
        // Position 1 makes the layout with no tax lines the default.
        ivadesglosado.setSelection(1);
        // The button output is chosen from a popup anchored on the button rather than started
        // directly.
        guardar.setOnClickListener(this::mostrarMenuDesplegable);
        return builder.create();
    }

    private void mostrarMenuDesplegable(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_tipo_vista_cotizacion, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // modo is set before the request starts because it is read only after the last callback. A
        // second choice made while a chain is still running changes the output of the earlier
        // chain too.
        if (itemId == R.id.PDF) {
            modo=0;
            Obtener_Cotizacion_WBS();
            return true;
        } else if (itemId == R.id.TICKET) {
            modo=1;
            Obtener_Cotizacion_WBS();
            return true;
        } else if (itemId == R.id.TICKETPDF) {
            modo=2;
            Obtener_Cotizacion_WBS();
            return true;
        }
        // Returning false leaves any other menu item unhandled.
        return false;
    }

    private void Obtener_Cotizacion_WBS(){
        // Cleared first so the details request never uses a header from an earlier choice.
        modeloCotizacion =null;
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.negocio-pos.example/wbsEmpresarial/select_cotizacion.php", response -> {
            try {
                // The response is expected to be an object whose "Cotizacion" array holds the
                // header rows.
                JSONArray jsonArray =new JSONObject(response).getJSONArray("Cotizacion");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each row overwrites the previous one, so with several rows only the last is
                    // used.
                    modeloCotizacion =new ModeloCotizaciones(
                            jsonObject.optInt("ID"),
                            jsonObject.getJSONObject("Fecha").getString("date").split("\\.")[0],
                            jsonObject.optString("Alias"),
                            jsonObject.optString("Asunto"),
                            jsonObject.optDouble("Importe"),
                            jsonObject.optInt("Cliente"),
                            jsonObject.optInt("Orden")
                    );

                }
                // Called only after a successful parse. A JSON error or a network error, whose
                // handler is empty, ends the chain here with no output.
                obtenerCotizacionDetalles();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } , error -> {

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params=new HashMap<>();
                params.put("basedatos",Admin_Menu.basedatos_aux);
                params.put("folio",""+folio);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void obtenerCotizacionDetalles(){
        // Both are reset before the request so that a second choice does not add to the first
        // one's lines and total.
        totalCotizacion=0;
        lstModeloCarritoCotizaciones.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.negocio-pos.example/wbsEmpresarial/select_CotizacionDetalles2.php", response -> {
            try {
                // The details also come under a "Cotizacion" key, one row per product line.
                JSONArray jsonArray =new JSONObject(response).getJSONArray("Cotizacion");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    lstModeloCarritoCotizaciones.add(new ModeloCarrito(
                            jsonObject.optString("Descripcion"),
                            jsonObject.optDouble("Importe"),
                            jsonObject.optDouble("Cantidad"),
                            urlImagen + Admin_Menu.basedatos_aux + "-" + jsonObject.optInt("Producto") + ".png",
                            jsonObject.optDouble("Importe") * jsonObject.optDouble("Cantidad"),
                            jsonObject.optInt("Producto"),
                            jsonObject.optDouble("IVA",.16),
                            jsonObject.optDouble("IEPS",0),
                            jsonObject.optDouble("Existencia",0),
                            jsonObject.optString("ClaveUnidad"),
                            jsonObject.optString("DescripcionUnidad"),
                            jsonObject.optDouble("Descuento",0)));
                    // Adds the same product as the line total, so totalCotizacion equals the sum
                    // of all line totals as loaded, such as 150 for the row above.
                    totalCotizacion+=jsonObject.optDouble("Importe") * jsonObject.optDouble("Cantidad");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSON error, with whatever lines were added before the error.
            empezarCotizacion();
            DialogUtils.dismissProgressDialog(activity);

        }, error -> {DialogUtils.dismissProgressDialog(activity);
        }){

            @Override
            protected Map<String,String> getParams(){
                Map<String,String>params=new HashMap<>();
                params.put("basedatos",Admin_Menu.basedatos_aux);
                // getParams runs when Volley sends the request, so modeloCotizacion must be set by
                // then. Its folio, not the dialog's own folio, selects the lines.
                params.put("cotizacion",""+ modeloCotizacion.getFolio());
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    private void empezarCotizacion() {
        // The progress dialog shown here is dismissed by crearPDF for the PDF output.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // The images are loaded on a thread of their own, so the screen stays responsive, over a
        // copy of the lines, which a second choice may reload meanwhile. Each loadSync call blocks
        // that thread until its image is ready, so the items load one after another.
        // ObtenerEmpresas starts on the main thread only after the last one.
        List<ModeloCarrito> lineas = new ArrayList<>(lstModeloCarritoCotizaciones);
        new Thread(() -> {
            for (int i = 0; i < lineas.size(); i++) {
                Bitmap bitmap = loadSync(activity, lineas.get(i).getThumbnail());
                lineas.get(i).setImagen(bitmap);
            }
            // Switches back to the main thread before the next request, since the rest of the
            // chain and its callbacks touch views and the dialog.
            activity.runOnUiThread(this::ObtenerEmpresas);
        }).start();
    }

    private void ObtenerEmpresas(){
        // The database name travels in the query string of this GET. The empty getParams map below
        // plays no part in a GET request.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "https://www.negocio-pos.example/wbsEmpresarial/datos_empresascotizacion.php"+"?basedatos="+Admin_Menu.basedatos_aux, response -> {
            try {
                JSONArray jsonArray=new JSONObject(response).getJSONArray("Empresa");

                for(int i=0; i<jsonArray.length(); i++){
                    // Each row overwrites datosempresa, so only the last company row is kept. A
                    // JSON null becomes an empty string, so GenerarTicket can test each field with
                    // isEmpty.
                    datosempresa=new ModeloCotizacion(
                            jsonArray.getJSONObject(i).isNull("RazonSocial")? "":jsonArray.getJSONObject(i).getString("RazonSocial"),
                            jsonArray.getJSONObject(i).isNull("Domicilio")? "":jsonArray.getJSONObject(i).getString("Domicilio"),
                            jsonArray.getJSONObject(i).isNull("CodigoPostal")? "":jsonArray.getJSONObject(i).getString("CodigoPostal"),
                            jsonArray.getJSONObject(i).isNull("Deleg_Munic")? "":jsonArray.getJSONObject(i).getString("Deleg_Munic"),
                            jsonArray.getJSONObject(i).isNull("Telefono")? "":jsonArray.getJSONObject(i).getString("Telefono"),
                            jsonArray.getJSONObject(i).isNull("Representante")? "":jsonArray.getJSONObject(i).getString("Representante")
                    );
                }
            } catch (JSONException e) {e.printStackTrace();}
            // Runs even after a JSON error. A failed parse keeps datosempresa from an earlier
            // choice, or null on the first one.
            ObtenerDatosBancarios();
        }, error -> {
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<>();
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    private void ObtenerDatosBancarios() {
        StringRequest obtenerdatosbancarios = new StringRequest(Request.Method.GET, "https://www.negocio-pos.example/wbsEmpresarial/datos_empresascotizacion_condiciones.php" + "?basedatos=" + Admin_Menu.basedatos_aux, response -> {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("Empresa");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Like the company data, only the last row is kept. A missing NumeroCuenta
                    // becomes empty, and GenerarTicket then omits the account line.
                    datosbancarios = new ModeloDatosBancarios(
                            jsonObject.optString("Beneficiario", ""),
                            jsonObject.optString("RFCBeneficiario", ""),
                            jsonObject.optString("Banco", ""),
                            jsonObject.optString("SucursalBanco", ""),
                            jsonObject.isNull("NumeroCuenta") ? "" : jsonObject.optString("NumeroCuenta"),
                            jsonObject.optString("Clabe", ""),
                            jsonObject.optString("Comprobante", ""),
                            jsonObject.optString("Condiciones", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // modo 0 builds the full PDF and modo 1 prints the ticket. Any other value, which is 2
            // in practice, writes the ticket text into a narrow PDF.
            if(modo==0) {
                crearPDF();
            }else if(modo==1){
                PrinterDriverSingleton.getInstance(activity).printTicket(GenerarTicket(),activity, false, false, true, true);
            }else {
                CrearTiketPDF(GenerarTicket());
            }
            // The dialog closes only after the output step has been started. A network error here
            // leaves it open with no output.
            dismiss();
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(obtenerdatosbancarios);
    }

    private void CrearTiketPDF(String datosticket) {
        // The same preference flag as GenerarTicket, so the page width matches the width the
        // ticket text was laid out for.
        boolean FormatoTicket = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).getBoolean("BanderaFormatoTicket",false);
        PlantillaPDF plantillaPDF=new PlantillaPDF(activity,"Cotizaciones");
        plantillaPDF.setNombrePDF("Cotizacion "+ modeloCotizacion.getOrden()+" Asunto "+ modeloCotizacion.getAsunto()+" Cliente "+ modeloCotizacion.getCliente()+" Fecha "+ modeloCotizacion.getFecha().replace(":","-")+".pdf");
        // Trimming removes the blank lines that GenerarTicket adds at the start and end, so they
        // do not count toward the page height.
        datosticket=datosticket.trim();
        String[] filas = datosticket.split("\n");
        // The page is 440 wide for the wide format and 288 otherwise.
        int widthPixels = FormatoTicket ? 110*4 : 72*4;
        float aux=21.7894f;
        // The height scales with the row count. For example, 40 rows give 40 × 21.7894 = 871.58,
        // and a logo adds 223, so 1094.58 becomes 1094 after the cast.
        float heightPixels = filas.length * aux;
        if (PrinterDriverSingleton.getInstance(activity).getLogo() != null) {
            heightPixels += 223;
        }
        plantillaPDF.openDocumentTicket(widthPixels, (int)heightPixels);
        // The metadata title keeps the raw date, while the file name above swaps its colons for
        // dashes.
        plantillaPDF.addMetaData("Cotizacion "+ modeloCotizacion.getOrden()+" Asunto "+ modeloCotizacion.getAsunto()+" Cliente "+ modeloCotizacion.getCliente()+" Fecha "+ modeloCotizacion.getFecha(), "Cotizacion", Admin_Menu.usuario_aux);
        BaseFont courier;
        try {
            // Courier is a fixed-width font, so the columns padded with spaces in the ticket text
            // stay aligned. A failure to create the font becomes an unchecked exception.
            courier = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1250, false);
        } catch (DocumentException | IOException e) {
            throw new RuntimeException(e);
        }
        Font courierFont = new Font(courier, 12f);

        if (PrinterDriverSingleton.getInstance(activity).getLogo() != null) {
            plantillaPDF.addImagen( PrinterDriverSingleton.getInstance(activity).getLogo());
        }
        // The whole ticket, markup tags included, is written as one paragraph under the optional
        // logo.
        plantillaPDF.addParagraphTicket(datosticket, courierFont);
        plantillaPDF.closeDocument();
        // The bitmaps and document objects are no longer needed, so a collection is requested
        // before the viewer opens.
        System.gc();
        plantillaPDF.viewPDF();



    }

    private void crearPDF(){
        // A business whose company data did not come gets a header with empty fields.
        if (datosempresa == null) datosempresa = new ModeloCotizacion("", "", "", "", "", "");
        PlantillaPDF plantillaPDF=new PlantillaPDF(activity,"Visualización de Cotización");
        plantillaPDF.openDocument2(modeloCotizacion.getFecha(), modeloCotizacion.getAsunto(), modeloCotizacion.getOrden()+"", modeloCotizacion.getCliente(), datosempresa, activity);
        plantillaPDF.addPortada(PrinterDriverSingleton.getInstance(activity).getLogo());
        plantillaPDF.addRepresentante(datosempresa.getRepresentante());
        plantillaPDF.addPagina();
        // getData must run before the totals below because, for layout 0, it fills subtotalcot,
        // ivaquitado and descuentosinIva.
        plantillaPDF.createCotizacion(new String[]{"Foto", "Descripción", "Unidad de medida", "Cantidad", "Precio Unitario","Descuento","Total"}, (ArrayList<Object[]>) getData(ivadesglosado.getSelectedItemPosition()));
        double totalDescuento=0d;
        double importedescuentos=0d;
        for(ModeloCarrito carrito:lstModeloCarritoCotizaciones){
            // totalDescuento is the discount times the quantity, summed over all lines.
            // importedescuentos is the sum of the line totals after discount.
            totalDescuento+=carrito.getDescuento()*carrito.getCantidad();
            importedescuentos+=carrito.getTotal();
        }
        // With layout 0 and one line of price 116, discount 11.6, quantity 2 and total 232,
        // getData gives a list price of 220, a discount of 20, a subtotal of 200, IVA of 32 and a
        // total of 232.
        if(ivadesglosado.getSelectedItemPosition()==0) plantillaPDF.addTotal("Precio de lista: $"+Herramientas.StringFormatterMoney(subtotalcot),"Descuento: $"+Herramientas.StringFormatterMoney(descuentosinIva),"Subtotal: $"+Herramientas.StringFormatterMoney(subtotalcot-descuentosinIva),"IVA: $"+Herramientas.StringFormatterMoney(ivaquitado),"Total: $"+Herramientas.StringFormatterMoney((importedescuentos)));
        else if(ivadesglosado.getSelectedItemPosition()==1) plantillaPDF.addTotal("Precio de lista: $"+Herramientas.StringFormatterMoney(importedescuentos+totalDescuento),"Descuento: $"+Herramientas.StringFormatterMoney(totalDescuento),"","","Total: $"+Herramientas.StringFormatterMoney(totalCotizacion));
        else plantillaPDF.addTotal("Precio de lista: $"+Herramientas.StringFormatterMoney(importedescuentos+totalDescuento),"Descuento: $"+Herramientas.StringFormatterMoney(totalDescuento),"Subtotal: $"+Herramientas.StringFormatterMoney(totalCotizacion),"IVA: $"+Herramientas.StringFormatterMoney(totalCotizacion*0.16),"Total: $"+Herramientas.StringFormatterMoney(totalCotizacion*1.16));

        plantillaPDF.addPagina();
        plantillaPDF.addCondicionesComerciales("");
        // A business without banking conditions gets none, as in GenerarTicket.
        if (datosbancarios != null) plantillaPDF.datosBancarios(
                datosbancarios.getCondiciones(),
                datosbancarios.getBeneficiario(),
                datosbancarios.getRfcbeneficiario(),
                datosbancarios.getBanco(),
                datosbancarios.getSucursalbanco(),
                datosbancarios.getNumerocuenta(),
                datosbancarios.getClabe(),
                datosbancarios.getComprobante());
        plantillaPDF.closeDocument();
        // The listener must be set through setListenerDialogTiendaCotizacionesSeleccionImpuestos
        // before the PDF output is chosen. Only this output calls it, and the ticket outputs do
        // not.
        listener.LimpiarCarritoDialogTiendaCotizacionesSeleccionImpuestos();
        DialogUtils.dismissProgressDialog(activity);
        plantillaPDF.viewPDF();
    }

    private List<Object[]> getData(int option) {
        List<Object[]> data = new ArrayList<>();
        // The three sums are reset for every call, so only option 0 leaves them non-zero.
        ivaquitado=0;
        subtotalcot=0;
        descuentosinIva=0;
        // Layouts 1 and 2 show the stored prices. For price 100, discount 10 and quantity 2, the
        // unit column shows 110, the discount column 20, and the total column shows the line's own
        // total.
        if (option == 1|| option==2) {
            for (ModeloCarrito element : lstModeloCarritoCotizaciones) {
                double totalDescuento=element.getDescuento()*element.getCantidad();
                data.add(new Object[]{element.getImagen(), element.getTitle(), element.getClaveMedidaDescripcion(), String.valueOf(element.getCantidad()), "$" + Herramientas.StringFormatterMoney(element.getPrecio()+element.getDescuento())+"","$"+Herramientas.StringFormatterMoney(totalDescuento),"$" + Herramientas.StringFormatterMoney(element.getTotal())+""});

            }
        } else {
            // Layout 0 removes a 16% IVA from each price. For price 116, discount 11.6 and
            // quantity 2: precioiva is 100, importe is 200, ivaquitado gains 32, the discount is
            // 23.2 / 1.16 = 20 and subtotalcot gains (100 + 10) × 2 = 220.
            for (ModeloCarrito element : lstModeloCarritoCotizaciones) {
                double precioiva=(element.getPrecio()/1.16);
                double importe=element.getCantidad()*precioiva;
                double IVA=0.16*precioiva;
                ivaquitado+=IVA*element.getCantidad();
                double totalDescuento=(element.getDescuento()*element.getCantidad())/1.16;
                descuentosinIva+=totalDescuento;
                subtotalcot+=(precioiva+(element.getDescuento()/1.16))*element.getCantidad();
                data.add(new Object[]{element.getImagen(), element.getTitle(), element.getClaveMedidaDescripcion(), String.valueOf(element.getCantidad()), "$" + Herramientas.StringFormatterMoney(precioiva+(element.getDescuento()/1.16))+"","$"+Herramientas.StringFormatterMoney(totalDescuento),"$" + Herramientas.StringFormatterMoney(importe)+""});
            }
        }
        return data;
    }

    /**
     * Blocks its caller until the image is ready, because it joins the loading thread. It is
     * called only from the background thread in empezarCotizacion, so the main thread does not
     * wait.
     */
    private Bitmap loadSync(Context context, String imgUrl) {
        final Bitmap[] bitmap = new Bitmap[1];
        Thread thread = new Thread(() -> {
            try {
                // Utiliza .submit() para una operación de carga sincrónica
                bitmap[0] = Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE) // Elimina la caché de disco
                        .skipMemoryCache(true) // Evita la caché en memoria
                        .error(R.drawable.sin_imagen)
                        .submit()
                        .get(); // Esto bloquea el hilo hasta que la imagen se carga
            } catch (Exception e) {
                e.printStackTrace();
                // Maneja cualquier error de carga
                Log.e("loadSync: ", e.toString());
                // Any load failure, including a missing image at the product URL, falls back to
                // the placeholder drawable.
                bitmap[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sin_imagen);
            }
        });
        thread.start();
        try {
            thread.join(); // Espera hasta que el hilo haya terminado
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If the join is interrupted, this may return null before the loader has finished.
        return bitmap[0];
    }

    private String GenerarTicket() {
        String result = "";
        // The flag chooses the wide rule and the 80 mm product format when true, and the narrow
        // versions otherwise.
        boolean FormatoTicket = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE).getBoolean("BanderaFormatoTicket",false);
        // The header, the product lines and the totals are written in both widths; barra and the
        // product formatter take the width from BanderaFormatoTicket.
        result+=" \n \n";
        result += barra(FormatoTicket);
        result += "[C]COTIZACION \n";
        result += barra(FormatoTicket);

        // Only the company fields that are not empty are printed, and each one is centred with the
        // [C] prefix.
        if (datosempresa != null) {
            if (!datosempresa.getRazon().isEmpty()) result += "[C]" + datosempresa.getRazon() + "\n";
            if (!datosempresa.getRepresentante().isEmpty()) result += "[C]Representante: \n[C]" + datosempresa.getRepresentante().replace("Ñ", "N") + "\n";
            if (!datosempresa.getTelefono().isEmpty()) result += "[C]Telefono: \n[C]" + datosempresa.getTelefono() + "\n";
            if (!datosempresa.getDomicilio().isEmpty()) result += "[C]Direccion: \n[C]" + datosempresa.getDomicilio() + "\n";
        }
        result += barra(FormatoTicket);
        result+="<u>Asunto:</u> "+modeloCotizacion.getAsunto()+"\n";
        result+="<u>Folio Cotizacion:</u> "+ modeloCotizacion.getOrden()+"\n";
        result+="<u>Fecha:</u> "+ modeloCotizacion.getFecha()+"\n";
        result+=barra(FormatoTicket);
        result += "Cant.   Descripcion     Precio\n";
        // Holds three entries per line, in the order quantity, title and price, and is handed flat
        // to the driver's product formatter.
        ArrayList<String> productos = new ArrayList<>();
        double ivatest=0;
        double descuentoTest=0;
        double importetest=0;
        for (int i = 0; i < lstModeloCarritoCotizaciones.size(); i++) {
            // For layout 0, each item's price, discount and total are divided by 1.16 in place
            // before they are listed. The items are the same objects used for this output, so a
            // second call would divide them again.
            if(ivadesglosado.getSelectedItemPosition()==0){
                // Adds the IVA taken out, so a price of 116 with quantity 2 adds 116 / 1.16 × 0.16
                // × 2 = 32.
                ivatest+=lstModeloCarritoCotizaciones.get(i).getPrecio()/1.16*0.16*lstModeloCarritoCotizaciones.get(i).getCantidad();
                lstModeloCarritoCotizaciones.get(i).setPrecio(lstModeloCarritoCotizaciones.get(i).getPrecio()/1.16);
                lstModeloCarritoCotizaciones.get(i).setDescuento(lstModeloCarritoCotizaciones.get(i).getDescuento()/1.16);
                lstModeloCarritoCotizaciones.get(i).setTotal(lstModeloCarritoCotizaciones.get(i).getTotal()/1.16);
            }
            productos.add(Herramientas.StringFormatterNumber(lstModeloCarritoCotizaciones.get(i).getCantidad()));
            productos.add(lstModeloCarritoCotizaciones.get(i).getTitle());
            productos.add(Herramientas.StringFormatterNumber(lstModeloCarritoCotizaciones.get(i).getPrecio()));
            descuentoTest+=lstModeloCarritoCotizaciones.get(i).getDescuento()*lstModeloCarritoCotizaciones.get(i).getCantidad();
            // After the loop, with the line above, a price of 100, a discount of 10, quantity 2
            // and total 200 give a descuentoTest of 20 and an importetest of 200.
            importetest+=lstModeloCarritoCotizaciones.get(i).getTotal();
        }
        if (!FormatoTicket) {
            result += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos56mm(productos);
        }else{
            result += PrinterDriverSingleton.getInstance(activity).formatoTicketProductos80mm(productos);
        }
        result+= barra(FormatoTicket);
        if(ivadesglosado.getSelectedItemPosition()==0){
            // Layout 0 prints a list price of 220, a discount of 20, a subtotal of 200, IVA of 32
            // and a total of 232, the same figures as crearPDF.
            result+="Precio de lista: "+Herramientas.StringFormatterNumber(descuentoTest+importetest)+"\n";
            result+="Descuento: "+Herramientas.StringFormatterNumber(descuentoTest)+"\n";
            result+="Subtotal: "+Herramientas.StringFormatterNumber(importetest)+"\n";
            result+="IVA: "+Herramientas.StringFormatterNumber(ivatest)+"\n";
            result+="<font color='bg-black'>Total: "+Herramientas.StringFormatterNumber(importetest+ivatest)+" </font>\n \n";
        }else if(ivadesglosado.getSelectedItemPosition()==1){
            result+="Precio de lista: "+Herramientas.StringFormatterNumber(descuentoTest+importetest)+"\n";
            result+="Descuento: "+Herramientas.StringFormatterNumber(descuentoTest)+"\n";
            result+="<font color='bg-black'>Total: "+Herramientas.StringFormatterNumber(importetest)+" </font>\n \n";
        }else{
            result+="Precio de lista: "+Herramientas.StringFormatterNumber(descuentoTest+importetest)+"\n";
            result+="Descuento: "+Herramientas.StringFormatterNumber(descuentoTest)+"\n";
            result+="Subtotal: "+Herramientas.StringFormatterNumber(importetest)+"\n";
            // Layout 2 adds 16% on top, so an importetest of 232 prints an IVA of 37.12 and a
            // total of 269.12.
            result+="IVA: "+Herramientas.StringFormatterNumber(0.16*importetest)+"\n";
            result+="<font color='bg-black'>Total: "+Herramientas.StringFormatterNumber((importetest*1.16))+" </font>\n \n";
        }

        result += "<u>Cliente:</u> "+modeloCotizacion.getCliente()+"\n";

        result += "Atendido por: " + Admin_Menu.usuario_aux + "\n";
        result += "\n\n";
        result+=barra(FormatoTicket);
        result+=barra(FormatoTicket);
        // The banking block is skipped when no banking data arrived, and each empty field is left
        // out.
        if(datosbancarios!=null){
            result += "[C]CONDICIONES DE COMERCIALES:\n";
            if(!datosbancarios.getCondiciones().isEmpty())result += datosbancarios.getCondiciones()+ "\n";
            if(!datosbancarios.getBeneficiario().isEmpty())result += datosbancarios.getBeneficiario()+ "\n";
            if(!datosbancarios.getRfcbeneficiario().isEmpty())result += "RFC: "+datosbancarios.getRfcbeneficiario()+ "\n";
            if(!datosbancarios.getBanco().isEmpty())result += "BANCO: "+datosbancarios.getBanco()+ "\n";
            if(!datosbancarios.getSucursalbanco().isEmpty())result += "SUCURSAL"+datosbancarios.getSucursalbanco() + "\n";
            // An account number of 0, or none, is treated as absent.
            if(!datosbancarios.getNumerocuenta().matches("0*"))result += "NUMERO DE CUENTA: "+datosbancarios.getNumerocuenta() + "\n";
            if(!datosbancarios.getClabe().isEmpty())result += "CLABE INTERBANCARIA: "+datosbancarios.getClabe() + "\n";
            if(!datosbancarios.getComprobante().isEmpty())result += "MANDAR COMPROBANTE: "+datosbancarios.getComprobante() + "\n";
        }
        result += "\n\n\n ";
        return result;
    }
    /**
     * Returns a line of dashes, shorter for the narrow format and longer for the wide one, ending
     * in a newline.
     */
    private String barra(boolean FlagFormatoMM){
        String flag="";
        if(!FlagFormatoMM){flag="-----------------------------"+"\n";}
        else{flag="------------------------------------------------"+"\n";}
        return flag;
    }
    /**
     * A single callback that crearPDF calls after the PDF has been closed and before it is shown.
     */
    public interface listenerDialogTiendaCotizacionesSeleccionImpuestos{
        void LimpiarCarritoDialogTiendaCotizacionesSeleccionImpuestos();
    }
    /**
     * Stays null until the setter is called, and only crearPDF uses it.
     */
    private listenerDialogTiendaCotizacionesSeleccionImpuestos listener;

    public void setListenerDialogTiendaCotizacionesSeleccionImpuestos(listenerDialogTiendaCotizacionesSeleccionImpuestos listener1){
        listener=listener1;
    }
}
