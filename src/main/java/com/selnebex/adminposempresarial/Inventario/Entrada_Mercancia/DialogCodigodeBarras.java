/*
 * Lets the user enter product codes either by camera scanning or by typing into a text field, and
 * hands each code to the listener set through setDialogListener. On one specific handheld device,
 * identified by manufacturer and model, it uses a layout without camera decoding, keeps the soft
 * keyboard hidden and focuses the field so the device's built-in scanner input lands there. On any
 * other device it decodes QR and Code 39 continuously from the camera. A saved preference can
 * switch the field to numeric input, and then Enter first turns the typed digit groups into
 * characters with traducirCodigo. The dialog stays open across many codes, and closing it also
 * dismisses the progress dialog it shows.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

public class DialogCodigodeBarras extends DialogFragment {
    /**
     * Receives each code the dialog produces, whether from the camera, the Enter key or the
     * button, and may be called many times while the dialog stays open.
     */
    public interface DialogoCodigoBarrasListener{
        void ObtenerCodigo(String codigo);
    }
    private Activity activity;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager ;
    /**
     * Must be set through setDialogListener before any code is delivered, since every input path
     * calls it directly.
     */
    private DialogoCodigoBarrasListener listener;
    private EditText barraManual;

    /**
     * Runs for each decode while continuous decoding is active. Pausing before delivery stops the
     * camera from decoding again while the listener handles this code; resume then restarts it, so
     * scanning goes on without closing the dialog.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            barcodeView.pause();
            beepManager.playBeepSoundAndVibrate();
            listener.ObtenerCodigo(result.getText().trim());
            barcodeView.resume();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view;
        // The device check is repeated throughout: here it picks the layout, and later it decides
        // whether the camera starts, the keyboard is hidden and the field is focused.
        if (isScannerMovil()){
           view = inflater.inflate(R.layout.dialog_codigo_barras_scanner,null);
        }else {
            view = inflater.inflate(R.layout.dialog_codigo_barras,null);
        }


        barcodeView =  view.findViewById(R.id.barcode_scanner);//ingresan los codigos mendiante camara
        barraManual = view.findViewById(R.id.barrasManual);
        Button escanear_codigo = view.findViewById(R.id.escanear_codigo);
        Button cerrar = view.findViewById(R.id.cerrar);

        // Limits camera decoding to QR and Code 39; other barcode types never reach the callback.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        if (!isScannerMovil()){
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
            barcodeView.initializeFromIntent(activity.getIntent());
            barcodeView.decodeContinuous(callback);
        }

        // Passing the event to the view keeps normal cursor and focus handling. On the scanner
        // device the soft keyboard is then hidden so it does not cover the dialog. Returning true
        // marks the touch as handled.
        barraManual.setOnTouchListener((v, event) -> {
            v.onTouchEvent(event);
            if (isScannerMovil()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        });
        if (isScannerMovil()) {
            // Posted so focus is requested once the view is attached to the dialog's window, not
            // during inflation.
            barraManual.post(() -> {
                barraManual.requestFocus();
            });
        }

        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias",Context.MODE_PRIVATE);

        // With the flag set, the field takes digits and a decimal point, matching the digit groups
        // traducirCodigo reads; otherwise any text is allowed.
        if (preferences.getBoolean("BanderaLector",false)){
            barraManual.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }else {
            barraManual.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // This progress dialog stays up until the close button, the Back key or the scan button
        // dismisses it.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        beepManager = new BeepManager(activity);

        // Requests camera permission from the hosting activity when it is missing. The answer goes
        // to that activity, and the decoding set up above does not wait for it.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);
        }
        barraManual.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter acts, so one press submits once. Returning true keeps
            // Enter from reaching the field. With the flag off, this leaves the text in
            // place.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (preferences.getBoolean("BanderaLector",false)){
                    // traducirCodigo throws on a non-digit group or on input that ends partway
                    // through a group. Either failure empties the field, shows a message and
                    // consumes the key without calling the listener.
                    try {
                        String codigoTraducido = traducirCodigo(Herramientas.getTextET(barraManual));
                        barraManual.setText(codigoTraducido);
                    } catch (RuntimeException e) {
                        barraManual.setText("");
                        Toast.makeText(activity, "Codigo invalido", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // Reads the field again, so with the flag set the translated text, not the raw
                // digits, is what gets sent.
                String codigomanual = Herramientas.getTextET(barraManual);
                if (!codigomanual.isEmpty()) {
                    listener.ObtenerCodigo(codigomanual);
                    if (preferences.getBoolean("BanderaLector",false)){
                        barraManual.setText("");
                    }
                } else {
                    Toast.makeText(activity, "Hay campos vacios", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });


        cerrar.setOnClickListener( v -> {
            DialogUtils.dismissProgressDialog(activity);
            dialogDismiss();

        });
        // Submits the typed text as Enter does, but without translation, and clears the field
        // after every send whatever the flag.
        escanear_codigo.setOnClickListener( view1 ->{
            String codigomanual = Herramientas.getTextET(barraManual);
            if (!codigomanual.isEmpty()) {
                listener.ObtenerCodigo(codigomanual);
                barraManual.setText("");
            }else {
                Toast.makeText(activity,"Hay campos vacios", Toast.LENGTH_SHORT).show();
            }
            DialogUtils.dismissProgressDialog(activity);
        });

        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Back acts only on key release, so one press closes the dialog once. The progress dialog
        // is dismissed first so it is not left on screen.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                DialogUtils.dismissProgressDialog(activity);
                dialogDismiss();
                return true; // ignorar evento
            }
            return false; // permite evento
        });

        return dialog;
    }
    /**
     * The camera preview runs only while the fragment is resumed. On the scanner device no camera
     * decoding was started, so nothing is resumed or paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isScannerMovil()) {
            barcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isScannerMovil()) {
            barcodeView.pause();
        }
    }
    /**
     * Walks the string in groups: a group starting with '1' takes three digits, any other takes
     * two, and each group is parsed as a decimal number and cast to a character. For example,
     * 6510066 splits as 65, 100, 66 and gives A, d, B, so the result is AdB. The extra i++ plus
     * the loop's i+=2 moves three places after a three-digit group. An empty input returns an
     * empty string. The space-joined groups are only logged.
     */
    private String traducirCodigo(String codigo){
        String salida = "";
        String resultado = "";
        for (int i = 0; i < codigo.length(); i+=2) {
            String letra = "";
            if (codigo.charAt(i)=='1'){
                letra = codigo.substring(i,i+3);
                i++;
            }else {
                letra = codigo.substring(i,i+2);
            }
            salida = salida+letra+" ";
            resultado = resultado + (char)Integer.parseInt(letra);
        }
        Log.e("Fragment_Carrito.traducirCodigo","Input: "+ codigo +"\n" +
                "Output: " +resultado +"\n"
                +"Formato: "+
                salida);
        return resultado;
    }
    /**
     * True only when manufacturer and model, joined by one space, exactly match one fixed device
     * string, case included.
     */
    private boolean isScannerMovil(){
        return (Build.MANUFACTURER+ " "+Build.MODEL).equals("alps FG50");
    }

    /**
     * Guards against a dialog that is null or already hidden, so both the close button and Back
     * can call it.
     */
    private void dialogDismiss(){
        if (this.getDialog() != null && this.getDialog().isShowing()){
            this.getDialog().dismiss();
        }
    }
    public void setDialogListener(DialogoCodigoBarrasListener listener){
        this.listener = listener;
    }
}
