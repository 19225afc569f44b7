/*
 * Lists a database's expense records in a one-column RecyclerView and prints a plain-text receipt
 * for one of them. onCreateView reads the database name from the hosting activity's intent, then
 * queues two Volley requests on one queue: one fills the company header data, the other refills
 * the expense list and re-attaches the adapter. Tapping a row records its position and opens a
 * popup, and choosing print builds a ticket from the first company record and the chosen expense
 * and hands it to the shared printer driver. A saved preference picks 29- or 48-column centering
 * and the shorter or longer separator.
 */
package com.selnebex.adminposempresarial.Reporte_Gastos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ModeloDatosEmpresa;
import com.selnebex.adminposempresarial.PrinterDriver;
import com.selnebex.adminposempresarial.PrinterDriverSingleton;
import com.selnebex.adminposempresarial.R;

import java.io.ByteArrayOutputStream;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tickets_Gastos extends Fragment implements AdaptadorGastosTickets.OnNoteListener {

    /**
     * Static, so every instance shares it; onCreateView overwrites it and both requests read it
     * when they are built.
     */
    static public String basedatos;

    /**
     * Company records from the last parseable company response; the ticket header uses only the
     * first one.
     */
    private final ArrayList<ModeloDatosEmpresa> empresa = new ArrayList<>();
    private RecyclerView lista;
    /**
     * Refilled in place by ObtenerGastos and indexed by listaPosicion when printing; final, so the
     * reference handed to the adapter never changes.
     */
    private final ArrayList<ModeloGastos> datosgastos =new ArrayList<>();
    private AdaptadorGastosTickets adapterti;
    private RequestQueue request;
    static public String usuario;
    static public ArrayList<String> general= new ArrayList<>();
    /**
     * Set in onNoteClick and read later by GeneraTicketGasto, when the print item is picked.
     */
    private int listaPosicion;
    static public String municipio;
    private PrinterDriver printerDriver;
    private Activity activity;
    /**
     * False, which is also the default when the preference is missing, selects 29-column output;
     * true selects 48 columns.
     */
    private boolean auxformatoticket;


    /**
     * getString returns a nested object value as its JSON text, so the text is parsed again to
     * reach "date", and the output drops the milliseconds. Any failure, such as text that is not
     * JSON, no "date" key or a date in another pattern, is printed and becomes "", so the ticket
     * shows an empty Fecha.
     */
    public String formatearFechaDesdeJSON(String fechaJson) {
        try {
            // Parsea el JSON
            JSONObject jsonObject = new JSONObject(fechaJson);
            String fechaStr = jsonObject.getString("date");

            // Define los formatos de entrada y salida
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // Convierte la cadena a Date
            Date fechaDate = inputFormat.parse(fechaStr);

            // Formatea el Date a la nueva cadena
            return outputFormat.format(fechaDate);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compresses at JPEG quality 100, then Base64-encodes the bytes; Base64.DEFAULT inserts a line
     * break every 76 output characters.
     */
    public static String getStringImagen(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageByteArray = baos.toByteArray();
        return Base64.encodeToString(imageByteArray, Base64.DEFAULT);
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tickets_gastos,container, false);

        lista = view.findViewById(R.id.folios_lista_abonos);
        // Both requests below need the name, so it is set before they are queued.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        lista.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // One queue per view, stopped in onDestroyView.
        request = Volley.newRequestQueue(getContext());

        //Es para obtener el formato del ticket
        SharedPreferences preferencias = getContext().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        auxformatoticket = preferencias.getBoolean("BanderaFormatoTicket", false);
        activity = getActivity();
        printerDriver = PrinterDriverSingleton.getInstance(activity);


        // Created before the requests, so their callbacks always have an adapter to re-attach.
        adapterti = new AdaptadorGastosTickets(getContext(), datosgastos,Tickets_Gastos.this);
        lista.setAdapter(adapterti);

        // Both requests run concurrently and nothing orders their responses, so a ticket printed
        // before the company response arrives simply has no header.
        ObtenerEmpresa();
        ObtenerGastos();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers, so requests still queued are no longer processed once the
        // view is gone.
        request.stop();
    }


    private void ObtenerEmpresa(){
        // The database name travels in the query string; Volley sends getParams only as a request
        // body, for methods that have one, such as POST.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.tienda-pos.example/wbsEmpresarial/datos_empresas.php?basedatos="+basedatos,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Empresa");

                        // Cleared only on a parseable response. On failure the error listener does
                        // nothing and the earlier records stay.
                        empresa.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Null fields become "", so GeneraTicketGasto's isEmpty checks leave
                            // those header lines out.
                            String RFC = jsonArray.getJSONObject(i).isNull("RFC") ? "" : jsonArray.getJSONObject(i).getString("RFC");
                            String RazonSocial = jsonArray.getJSONObject(i).isNull("RazonSocial") ? "" : jsonArray.getJSONObject(i).getString("RazonSocial");
                            String Representante = jsonArray.getJSONObject(i).isNull("Representante") ? "" : jsonArray.getJSONObject(i).getString("Representante");
                            String Telefono = jsonArray.getJSONObject(i).isNull("Telefono") ? "" : jsonArray.getJSONObject(i).getString("Telefono");
                            String Domicilio = jsonArray.getJSONObject(i).isNull("Domicilio") ? "" : jsonArray.getJSONObject(i).getString("Domicilio");

                            empresa.add(new ModeloDatosEmpresa(RFC,RazonSocial,Representante,Telefono,Domicilio));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };

        // 20-second timeout with Volley's default retry count and backoff multiplier; with a
        // multiplier of 1, a retry waits 20000 + 20000 × 1 = 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.add(stringRequest);
    }

    /**
     * Empties the list at once and refills it when the response arrives; the response handler only
     * appends, so this clear is what keeps repeated calls from duplicating rows.
     */
    public void ObtenerGastos(){
        datosgastos.clear();

        // POST, so the getParams map below is sent as the form body that carries the database
        // name.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-pos.example/wbsEmpresarial/Reporte_Gastos_Ticket.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("gastos");

                        for (int i = 0; i < jsonArray.length(); i++) {
                                    // Fecha is expected to be the JSON text of a date object,
                                    // which formatearFechaDesdeJSON unpacks when printing.
                                    String Fecha = jsonArray.getJSONObject(i).isNull("Fecha") ? "" : jsonArray.getJSONObject(i).getString("Fecha");
                                    String Importe = jsonArray.getJSONObject(i).isNull("Importe") ? "" : jsonArray.getJSONObject(i).getString("Importe");
                                    String Observaciones = jsonArray.getJSONObject(i).isNull("Observaciones") ? "" : jsonArray.getJSONObject(i).getString("Observaciones");
                                    String DescripcionGasto = jsonArray.getJSONObject(i).isNull("DescripcionGasto") ? "" : jsonArray.getJSONObject(i).getString("DescripcionGasto");
                                    // Gasto is what the ticket prints as the folio.
                                    String Gasto = jsonArray.getJSONObject(i).isNull("Gasto") ? "" : jsonArray.getJSONObject(i).getString("Gasto");

                                    datosgastos.add(new ModeloGastos(Fecha,Importe,Observaciones,DescripcionGasto,Gasto));
                            }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Outside the try, so the list redraws even when parsing stops
                            // partway, showing the rows added before the failure; setting the same
                            // adapter again makes RecyclerView rebind every row.
                            lista.setAdapter(adapterti);
                        },
                    error -> {
                        // getContext() is null once the fragment is detached, so the toast is
                        // skipped then.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Error al obtener los gastos", Toast.LENGTH_SHORT).show();
                        }
                    }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.add(stringRequest);
    }

    @Override
    public void onNoteClick(int position, View v) {
        // Both flags are always true and are passed as the last two printTicket arguments.
        boolean ticket = true;
        boolean cliente = true;
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        // Stored in a field because GeneraTicketGasto reads the position from there, not from a
        // parameter.
        listaPosicion = position;

        inflater.inflate(R.menu.menu_imprimir_abonos,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            // The manufacturer check is exact and case-sensitive; on devices reporting "PAX" the
            // item does nothing. Every item still returns true, marking the click as handled.
            if (id == R.id.Imprimir_menu && !Build.MANUFACTURER.equals("PAX")) {
                printerDriver.printTicket(GeneraTicketGasto(), activity, false, false, cliente, ticket);
            }
            return true;
        });
        popupMenu.show();
    }

    private String GeneraTicketGasto(){

        // Importe arrives as text. An empty value, which is what a null from the server becomes,
        // makes parseDouble throw, and the text is then printed as it came. String.format uses
        // the device locale, so "150.5" prints as "150.50", or "150,50" where the comma is the
        // decimal separator.
        String totalAbono;
        try {
            totalAbono = String.format("%.2f",(Double.parseDouble(datosgastos.get(listaPosicion).getImporte())));
        } catch (NumberFormatException e) {
            totalAbono = datosgastos.get(listaPosicion).getImporte();
        }

        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);

        String imprimir=" \n";
        // Only the first company record is used, and each of its fields adds a line only when
        // non-empty.
        if(!empresa.isEmpty()) {
            if(!empresa.get(0).getRFC().isEmpty()) {
                imprimir+="RFC: "+empresa.get(0).getRFC()+"\n";
            }

            if(!empresa.get(0).getRazonSocial().isEmpty()) {
                imprimir+="Empresa: "+empresa.get(0).getRazonSocial()+"\n";
            }
            if(!empresa.get(0).getRepresentante().isEmpty()) {

                // This replacement touches only the representative's name; removeAccents at the
                // end strips marks from the whole text.
                if(empresa.get(0).getRepresentante().contains("Ñ")){
                    String nombre=empresa.get(0).getRepresentante().replace("Ñ","N");
                    imprimir+="Representante: "+nombre+"\n";
                }

                else{
                    imprimir+="Representante: "+empresa.get(0).getRepresentante()+"\n";
                }
            }
            if(!empresa.get(0).getTelefono().isEmpty()) {
                imprimir+="Telefono: "+empresa.get(0).getTelefono()+"\n";
            }
            if(!empresa.get(0).getDomicilio().isEmpty()) {
                imprimir+="Direccion: "+empresa.get(0).getDomicilio()+"\n";
            }
        }

        imprimir+=separador();
        String titulo="Comprobante de Gasto";
        // "Comprobante de Gasto" is 20 characters, so it gets (29 − 20) / 2 = 4 leading spaces, or
        // (48 − 20) / 2 = 14 in the wide format.
        imprimir+=centrarTexto(titulo)+"\n";
        imprimir+="Fecha: "+formatearFechaDesdeJSON(datosgastos.get(listaPosicion).getFecha())+"\n";
        imprimir+="Folio:"+datosgastos.get(listaPosicion).getGasto()+"\n";
        imprimir+="Importe: $"+totalAbono+"\n";

        imprimir+="Gasto:"+datosgastos.get(listaPosicion).getDescripciongasto()+"\n";
        if(!datosgastos.get(listaPosicion).getObservaciones().isEmpty()) {
        imprimir+="Observaciones:"+datosgastos.get(listaPosicion).getObservaciones()+"\n";
        }
        imprimir+=separador();
        imprimir+=" \n \n \n ";
        // Accent stripping runs once over the finished text, so "Dirección" in company data prints
        // as "Direccion".
        return removeAccents(imprimir);
    }

    private String separador() {

        if(auxformatoticket==false){
            return ("-----------------------------\n");
        }else {
            return ("------------------------------------------------\n");
        }
    }

    public String removeAccents(String input) {
        // NFD splits a letter such as "é" into "e" plus a combining acute accent, and the regex
        // then removes every combining mark, leaving "e"; "Ñ" likewise becomes "N".
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{M}", "");
    }

    /**
     * Greedy word wrap. anchoPalabra counts each word plus its trailing space, and a word that
     * would pass the width flushes the current line to imprimirLinea and starts a new one.
     */
    private String centrarTexto(String texto) {

        int anchoLinea=0;
        if(auxformatoticket==false) {
            anchoLinea = 29;
        }else {
            anchoLinea = 48;
        }
        int anchoPalabra=0;

        StringBuilder sb = new StringBuilder();
        StringBuilder linea = new StringBuilder();


            // Splitting on single spaces turns doubled spaces into empty words, each adding one
            // space. If the first word alone exceeds the width, the empty line is flushed first,
            // as padding only.
            for (String palabra : texto.split(" ")) {
                if (anchoPalabra + palabra.length() <= anchoLinea) {
                    linea.append(palabra).append(" ");
                    anchoPalabra += palabra.length() + 1;
                } else {
                    sb.append(imprimirLinea(linea.toString().trim()));
                    linea = new StringBuilder(palabra + " ");
                    anchoPalabra = palabra.length() + 1;
                }
            }
            // Flushes the last line, which the loop never emits.
            sb.append(imprimirLinea(linea.toString().trim()));


        return sb.toString();
    }

    private String imprimirLinea(String linea) {

        int anchotexto=0;
        if(auxformatoticket==false) {
            anchotexto = 29;
        }else {
            anchotexto = 48;
        }
        StringBuilder sb = new StringBuilder();
        // Integer division rounds down, so an odd leftover space is dropped: 27 characters in 48
        // columns get 10 spaces. A line longer than the width gives a negative count and no
        // padding.
        int espacios = (anchotexto - linea.length()) / 2;
        for (int i = 0; i < espacios; i++) {
            sb.append(" ");
        }
        // Uses System.lineSeparator(), which is "\n" on Android, while the rest of the ticket
        // writes "\n" directly.
        sb.append(linea).append(System.lineSeparator());
        return sb.toString();
    }
}
