/*
 * Shows a dialog where a product is found by barcode, typed or read by the camera, or by folio,
 * and reports each match to a BuscarDialogo_Listener. The Enter key, the search button and the
 * camera callback all go through BuscarCodigo, which posts the code and the database name from
 * Admin_Menu to the server; the folio button goes through BuscarProductoID. Both parse a JSON
 * array and call aplicarfiltro once per row, or once with 0 and an empty description when nothing
 * is found, then close the dialog. The listener must be set before a response arrives, and the
 * barcode view is paused and resumed with the fragment.
 */
package com.selnebex.adminposempresarial.HistorialProductos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogoBuscarProducto extends AppCompatDialogFragment {
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Both response handlers call this without a null check, so setFiltroDialogo_Listener must run
     * before any search completes.
     */
    private BuscarDialogo_Listener listener;
    private ImageButton escanear_codigo, escanear_folio;
    private Button lector;
    private EditText barraManual, folioManual;
    /**
     * Taken from getActivity() in onCreateDialog and used afterwards by every toast, progress
     * dialog, preference read and request.
     */
    private Activity activity;
    private String IP = "https://www.pos-empresa.example/wbsEmpresarial";
    /**
     * Both endpoints are built from IP when the fragment object is created, so a later change to
     * IP does not reach them.
     */
    private String GET_ProductoByCodigo = IP+ "/Buscar_Productos_CodigoBarras.php";
    private String GET_ProductoByFolio = IP+ "/Buscar_Productos_ID.php";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Inflating Layout//
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_buscar_producto_historial_productos,null);
        activity = getActivity();

        //Setting Layout//
        builder.setView(view)

                .setTitle("Buscar producto")
                .setView(view );
        AlertDialog D= builder.create();
        D.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Donde se atrapan los items.
        barcodeView = view.findViewById(R.id.barcode_scanner);
        barraManual = view.findViewById(R.id.barrasManual);
        escanear_codigo = view.findViewById(R.id.escanear_codigo);

        folioManual = view.findViewById(R.id.folioManual);
        escanear_folio = view.findViewById(R.id.escanear_folio);


        lector = view.findViewById(R.id.lector);
        //Preferencias Lector
        SharedPreferences misprefe = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        //Validamos si el lector es prueba o auténtico
        if ((misprefe.getBoolean("BanderaLector", false) == true)){
            barraManual.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else{
            barraManual.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        //Inicializando sonido y vibración
        beepManager = new BeepManager(activity);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        } else {
            // The request code 1000 goes to the activity's permission result callback; the dialog
            // is built without waiting for the answer.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);
        }

        //EVENTOS
        barraManual.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, so its key-up does not search again.
                // Enter events return true and other keys return false, so normal typing still
                // reaches the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    //Validacion de lector: Verifica si el lector es de prueba o autentico.
                    if (misprefe.getBoolean("BanderaLector",false)) {
                        try {
                            // An odd length or a non-digit group makes translation throw a
                            // RuntimeException, caught below to clear the field and stop before
                            // any request is sent.
                            String codigo = traducirCodigo(barraManual.getText().toString().trim());
                            barraManual.setText(codigo);
                        } catch (RuntimeException e) {
                            barraManual.setText("");
                            Toast.makeText(activity, "Codigo invalido", Toast.LENGTH_SHORT).show();
                            return true;
                        }

                    }
                    //fin validacion
                    String COD = barraManual.getText().toString().trim();
                    if (!COD.isEmpty()) {
                        BuscarCodigo(COD);
                        // With the translating reader the field is emptied as soon as the request
                        // is queued, ready for the next scan; in every case the response handler
                        // empties it again.
                        if (misprefe.getBoolean("BanderaLector",false)) {
                            barraManual.setText("");
                        }
                    } else {
                        Toast.makeText(activity, "Hay campos vacios", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        lector.setOnClickListener(v ->{
            // Only QR and Code 39 symbols are decoded; the camera ignores other barcode formats.
            List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
            barcodeView.initializeFromIntent(activity.getIntent());
            // decodeSingle calls the callback for the first code read only, so a code the camera
            // keeps seeing is searched once.
            barcodeView.decodeSingle(callback);
            lector.setVisibility(View.GONE);
            barcodeView.setVisibility(View.VISIBLE);
        });

        escanear_codigo.setOnClickListener(v ->{
            String COD = barraManual.getText().toString().trim();
            if (!COD.isEmpty()) {
                // A numeric code of zero is rejected with a toast and no request is sent. A code
                // with letters is searched, as from the Enter key or the camera.
                if (!COD.matches("\\d*\\.?\\d+") || Double.parseDouble(COD) > 0) {
                    BuscarCodigo(COD);
                    barraManual.setText("");
                } else {
                    Toast.makeText(activity, "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Hay campos vacios", Toast.LENGTH_SHORT).show();
            }
            DialogUtils.dismissProgressDialog(activity);
        });
        escanear_folio.setOnClickListener(v ->{
                String codigo = folioManual.getText().toString().trim();
                // The trimmed folio is posted as the ID parameter whatever it contains, including
                // an empty string.
                BuscarProductoID(codigo);
        });

        //********* EVITAR QUE SE CIERRE EL MODAL ************
        //Evitar que se cierre el dialogfragment al tocar alrededor.
        builder.setView(view);
        // This is the dialog returned to the fragment, so the outside-touch and back-key settings
        // below are applied to it.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        //Código para detectar cuando se presione el boton detro de de un dialogfragment
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back is handled on key-up only, closing any progress dialog and this dialog and
                // consuming the event; the matching key-down falls through and returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP){
                        DialogUtils.dismissProgressDialog(activity);
                        getDialog().dismiss();
                        return true; // Consumes the event.
                    }
                }
                return false; // Lets the event continue on to other listeners.
            }
        });
//*********FIN DE EVITAR CERRAR

        return dialog;


    }

    //Revisar si los codigos son de prueba o autenticos. (Pistolas o celular)
    //Esta función convierte el codigo de los códigos de prueba a uno directo.
    private String traducirCodigo(String codigoRecibido) {
        // Each digit group is read as a character code: a group starting with 1 takes three
        // digits, any other takes two, and the extra i += 1 plus the loop step skips all three.
        // For example 6566 gives codes 65 and 66, so AB, and 100101 gives 100 and 101, so de. A
        // leftover digit, as in 656, makes substring run past the end and throw.
        String codigoTraducido = "", digitosConvertidos = "", digitoConvertido = "";
        for (int i = 0; i < codigoRecibido.length(); i += 2) {
            if (codigoRecibido.charAt(i) == '1') {
                digitosConvertidos = codigoRecibido.substring(i, i + 3);
                i += 1;
            } else {
                digitosConvertidos = codigoRecibido.substring(i, i + 2);
            }
            digitoConvertido += digitosConvertidos + " ";
            codigoTraducido += (char) (Integer.parseInt(digitosConvertidos));
        }
        // The Formato line lists the groups read, separated by spaces; for 6566 it is 65 66.
        Log.e("Fragment_Carrito.traducirCodigo",
                "Input: " + codigoRecibido + "\n" +
                        "Output: " + codigoTraducido+ "\n" +
                        "Formato: " + digitoConvertido
        );
        return codigoTraducido;
    }

    //Lector
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Scanning is paused while the beep plays and the request is queued. The camera comes
            // back before the response arrives, but reads no other code unless the search fails.
            barcodeView.pause();
            beepManager.playBeepSoundAndVibrate();
            BuscarCodigo(result.getText().trim());
            barcodeView.resume();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Shows a progress dialog and queues a POST with the code; the success handler closes both the
     * progress dialog and this dialog, while the error handler keeps this dialog open.
     */
    public void BuscarCodigo (final String codigo){
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_ProductoByCodigo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response == null){
                        Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
                        // ID 0 with an empty description tells the listener that no product
                        // matched; a null body, an empty array and unparsable JSON all end this
                        // way.
                        listener.aplicarfiltro(0, "");
                    }else{
                        final JSONArray mJson = new JSONArray(response);
                        if(mJson.length()==0){
                            Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
                            listener.aplicarfiltro(0, "");
                        }else{
                            // Each array element is reported separately, so a code shared by
                            // several products calls aplicarfiltro once per product, in the order
                            // the server returns them.
                            for (int i = 0; i < mJson.length(); i++) {
                                final JSONObject mJsonT = mJson.getJSONObject(i);
                                listener.aplicarfiltro(mJsonT.getInt("ID"), mJsonT.getString("Descripcion"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
                    listener.aplicarfiltro(0, "");
                }
                barraManual.setText("");
                DialogUtils.dismissProgressDialog(activity);
                // dismissAllowingStateLoss lets the dialog close even when the response arrives
                // after the activity has saved its state.
                dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
                DialogUtils.dismissProgressDialog(activity);
                // the dialog stays open, so the camera may read a code again
                barcodeView.decodeSingle(callback);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so
                // Admin_Menu.basedatos_aux is read then rather than when BuscarCodigo is called.
                Map<String, String> params = new HashMap<>();
                //Parametros de Entrada
                params.put("basedatos",Admin_Menu.basedatos_aux);
                params.put("codigo",codigo);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
    /**
     * Follows the same flow as BuscarCodigo against the folio endpoint, posting ID instead of
     * codigo; on an error it only closes the progress dialog and does not restart camera decoding.
     */
    public void BuscarProductoID (final String ID){
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_ProductoByFolio, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response == null){
                        Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
                        listener.aplicarfiltro(0, "");
                    }else{
                        final JSONArray mJson = new JSONArray(response);
                        if(mJson.length()==0){
                            Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
                            listener.aplicarfiltro(0, "");
                        }else{
                            for (int i = 0; i < mJson.length(); i++) {
                                final JSONObject mJsonT = mJson.getJSONObject(i);
                                listener.aplicarfiltro(mJsonT.getInt("ID"), mJsonT.getString("Descripcion"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "No se encontro el producto", Toast.LENGTH_SHORT).show();
                    listener.aplicarfiltro(0, "");
                }
                barraManual.setText("");
                DialogUtils.dismissProgressDialog(activity);
                dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                System.out.println("Error.Response, " + error);
                DialogUtils.dismissProgressDialog(activity);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                //Parametros de Entrada
                params.put("basedatos",Admin_Menu.basedatos_aux);
                params.put("ID",ID);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // barcodeView is assigned in onCreateDialog, which runs before onResume; resuming it
        // restarts the camera preview.
        barcodeView.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the fragment is paused.
        barcodeView.pause();
    }

    /**
     * Receives each match as its numeric ID and description, or 0 and an empty string when nothing
     * matched or the response could not be parsed.
     */
    public interface BuscarDialogo_Listener{
        void aplicarfiltro(int ID, String Descripcion);
    }

    public void setFiltroDialogo_Listener(BuscarDialogo_Listener listener) {
        this.listener = listener;
    }
}
