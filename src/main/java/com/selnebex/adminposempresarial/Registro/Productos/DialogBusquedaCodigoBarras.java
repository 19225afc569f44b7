/*
 * Dialog that reads a barcode and passes its text to a CodigoBarrasListener, which must be set
 * through setListener before the dialog is shown. A code can come from the camera, which decodes
 * QR and Code 39 continuously. It can also come from the text field, submitted with Enter, the
 * scan button or the back key. On one hard-coded device model the camera is not used and another
 * layout is inflated; the field takes focus and the soft keyboard stays hidden, so a hardware
 * scanner can type into it. Every submission goes through BuscarCodigo, which passes the code on
 * and closes the dialog.
 */
package com.selnebex.adminposempresarial.Registro.Productos;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.selnebex.adminposempresarial.R;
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

public class DialogBusquedaCodigoBarras extends DialogFragment {
    private Activity activity;
    private CodigoBarrasListener listener;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private EditText barraManual;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View v;
        // The device check compares the manufacturer and model against a fixed list, so it gives
        // the same answer on every call.
        if (isScannerMovil()) {
            v = inflater.inflate(R.layout.dialog_codigo_barras_scanner, null);
        } else {
            v = inflater.inflate(R.layout.dialog_codigo_barras, null);
        }
        barcodeView = v.findViewById(R.id.barcode_scanner);
        barraManual = v.findViewById(R.id.barrasManual);
        Button btnScan = v.findViewById(R.id.escanear_codigo);
        Button btnCancel = v.findViewById(R.id.cerrar);

        List<BarcodeFormat> listaFormatos = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

        if (!isScannerMovil()) {
            // Limits decoding to the two formats in listaFormatos, then starts continuous
            // decoding. Every decoded frame goes to callback until the view is paused.
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(listaFormatos));
            barcodeView.initializeFromIntent(activity.getIntent());
            barcodeView.decodeContinuous(callback);
        }

        // Hands the touch to the field itself so cursor placement still works, then hides the soft
        // keyboard on the scanner device. Returning true ends any further handling of the touch.
        barraManual.setOnTouchListener((v1, event) -> {
            v1.onTouchEvent(event);

            if (isScannerMovil()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
            }

            return true;
        });

        if (isScannerMovil()) {
            // Posted so focus is requested once the view is attached, letting scanner input land
            // in the field straight away.
            barraManual.post(() -> barraManual.requestFocus());
        }
        final SharedPreferences share = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // When the BanderaLector preference is set, the field takes numeric input and Enter
        // decodes it through traducirCodigo before searching. Otherwise the plain text is taken as
        // the code.
        Boolean Bandera = share.getBoolean("BanderaLector", false);
        if (Bandera) {
            barraManual.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            barraManual.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        beepManager = new BeepManager(activity);

        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, 1000);
        }

        barraManual.setOnKeyListener((v12, keyCode, event) -> {
            //If the keyevent is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Only the key-down of Enter submits. Every other key returns false, so the field
                // still handles it as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (share.getBoolean("BanderaLector", false)) {
                        try {
                            String cadena = traducirCodigo(Herramientas.getTextET(barraManual));

                            barraManual.setText(cadena);
                        } catch (RuntimeException e) {
                            barraManual.setText("");
                            Toast.makeText(activity, "Codigo invalido", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    String codigo = Herramientas.getTextET(barraManual);

                    if (!codigo.isEmpty()) {
                        BuscarCodigo(codigo);
                    } else {
                        Toast.makeText(activity, "Hay campos vacios", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
            }
            return false;
        });
        btnCancel.setOnClickListener(view -> dialogDismiss());

        btnScan.setOnClickListener(view -> {
            String codigo = Herramientas.getTextET(barraManual);

            if (!codigo.isEmpty()) {
                BuscarCodigo(codigo);
                // BuscarCodigo has already dismissed the dialog by this point, so clearing the
                // field only resets its text.
                barraManual.setText("");
            } else {
                Toast.makeText(activity, "Hay campos vacios", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Handles only the key-up of Back. The current text is searched even when it is empty,
            // then the dialog closes. Returning true stops the default back handling.
            if (!(keyCode == KeyEvent.KEYCODE_BACK) || !(event.getAction() == KeyEvent.ACTION_UP)) return false;

                BuscarCodigo(Herramientas.getTextET(barraManual));
                dialogDismiss();

            return true;
        });
        return dialog;
    }
    /**
     * Runs for each decoded frame. The camera is paused while the code is handled and beeped, then
     * resumed.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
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
     * Passes the code to the listener before dismissing, so the listener must already be set.
     */
    private void BuscarCodigo(String codigo){
        listener.buscarCodigo(codigo);
        dialogDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera preview follows the fragment's lifecycle only when the camera is in use.
        if(!isScannerMovil()) {
            barcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!isScannerMovil()) {
            barcodeView.pause();
        }
    }

    /**
     * Receives each submitted code. FragmentActivos implements it to look products up by barcode.
     */
    public interface CodigoBarrasListener {
        void buscarCodigo(String codigo);
    }

    public void setListener(CodigoBarrasListener listener) {
        this.listener = listener;
    }

    // Converts a run of decimal character codes (3 digits when starting with '1', else 2) into text
    private String traducirCodigo(String codigo) {
        String StringHexa="";
        String Tan ="";
        // Each step reads two digits, or three when the first is '1'. The extra X+=1 plus the
        // loop's X+=2 moves past all three. Example: "10465" reads "104" as char 104, 'h', then
        // "65" as 'A', giving "hA".
        for(int X=0;X<codigo.length();X+=2){
            String aux="";
            if(codigo.charAt(X)=='1') {
                aux = codigo.substring(X,X+3);
                X+=1;
            }else{
                aux = codigo.substring(X,X+2);
            }
            // StringHexa only gathers the digit groups, separated by spaces, for the log line.
            StringHexa += aux+" ";
            Tan = Tan+(char) Integer.parseInt(aux)+"";
        }
        Log.e("Fragment_Carrito.traducirCodigo","Input: "+codigo+"\nOutput: "+Tan+"\nFormato: "+StringHexa);
        return Tan;
    }

    private boolean isScannerMovil() {
        // The manufacturer and model must match an entry exactly, including case.
        String nombre = Build.MANUFACTURER + " " + Build.MODEL;
        String[] nombresScanner = {"alps FG50"};
        for (int i = 0; i < nombresScanner.length; i++) {
            if (nombre.equals(nombresScanner[i])) {
                return true;
            }
        }
        return false;
    }

    private void dialogDismiss() {
        // The guard makes a second dismissal do nothing, as when the back-key handler calls
        // BuscarCodigo and then dialogDismiss.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }
}
