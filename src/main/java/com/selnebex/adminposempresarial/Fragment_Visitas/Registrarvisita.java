/*
 * Scans QR codes with the camera and looks each decoded text up on the server as a client code,
 * showing the client's alias, name, phone, email and date. On each decode, the callback pauses the
 * scanner and beeps, then calls Registrar_Visita. The Volley response either switches from the
 * scan panel (vista_sinregistrar) to the client panel (vista_registrar) or writes a message into
 * proveedoresvacios. Every outcome makes the aceptar button visible, and tapping it resets the
 * fields and panels and resumes scanning. The lifecycle methods also pause and resume the scanner.
 */
package com.selnebex.adminposempresarial.Fragment_Visitas;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registrarvisita extends Fragment {

    private LinearLayout vista_registrar, vista_sinregistrar;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private Activity activity;
    private TextView proveedoresvacios, nombre, nombrecompleto, telefono, correo, fecha;
    private Button aceptar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registrarvisita, container, false);
        activity = getActivity();

        proveedoresvacios = view.findViewById(R.id.proveedoresvacios);
        vista_registrar = view.findViewById(R.id.vitsta_registrar);
        vista_sinregistrar = view.findViewById(R.id.vitsta_sinregistrar);
        aceptar = view.findViewById(R.id.aceptar);

        nombre = view.findViewById(R.id.imprimirnombre);
        nombrecompleto = view.findViewById(R.id.nombrecompleto);
        telefono = view.findViewById(R.id.telefono);
        correo = view.findViewById(R.id.correo);
        fecha = view.findViewById(R.id.fecha);

        // Configurar DecoratedBarcodeView
        barcodeView = view.findViewById(R.id.barcodeScanner);
        // Limits the decoder to QR codes, so other barcode formats in view produce no callback.
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        // The callback field is set by its initializer when the fragment is constructed, so it is
        // non-null here. Continuous mode calls it on every decode until the view is paused.
        barcodeView.decodeContinuous(callback);

        // Inicializar BeepManager
        beepManager = new BeepManager(activity);

        // Verificar permisos de la cámara
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks for the camera permission through the host activity with request code 1000 when
            // it is not yet granted. The scanner was already set up above either way.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);
        }

        aceptar.setOnClickListener(v -> {
            // This must be read before the visibilities are reset below. The scan panel is GONE
            // only after a successful lookup, so the "Visita registrada" toast appears just in
            // that case, not after a not-found, empty, parse-error or network-error result.
            boolean registrada = vista_sinregistrar.getVisibility() == View.GONE;
            vista_registrar.setVisibility(View.GONE);
            vista_sinregistrar.setVisibility(View.VISIBLE);
            // This resumes the scanner that barcodeResult paused. Apart from onResume, this tap is
            // the only path back to scanning.
            barcodeView.resume(); // Reanudar el escaneo después de registrar la visita
            // limpiar campos
            nombre.setText("");
            nombrecompleto.setText("");
            telefono.setText("");
            correo.setText("");
            fecha.setText("");
            proveedoresvacios.setText("Escanee el código del cliente para registrar la visita");

            if (registrada) {
                Toast.makeText(activity, "Visita registrada", Toast.LENGTH_SHORT).show();
            }
            // The button stays hidden until the next response makes it visible again.
            aceptar.setVisibility(View.GONE);
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reiniciar el escaneo en onResume
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausar el escaneo en onPause
        barcodeView.pause();
    }

    // Callback para manejar el resultado del escaneo
    private final BarcodeCallback callback = new BarcodeCallback() {
        // Runs for each decoded QR code. Pausing first stops the same code from being decoded
        // again and queuing duplicate requests while this one is pending.
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Pausar el escaneo
            barcodeView.pause();
            beepManager.playBeepSoundAndVibrate(); // Reproduce un pitido y vibración
            //Registrar visita
            Registrar_Visita(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            // Se puede usar para mostrar puntos de resultado en la vista del escaneo
        }
    };


    /**
     * Posts the scanned text with the database and user held in Admin_Menu's static fields. The
     * reply must hold a "busqueda" array, and only its first element is read.
     */
    private void Registrar_Visita(String Codigo_Leido) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.service.example/wbsEmpresarial/consultar_cliente_codigobarras.php",
                response -> {
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONArray productoArray = root.getJSONArray("busqueda");

                        if (productoArray.length() > 0) {
                            JSONObject previw = productoArray.getJSONObject(0);

                            // Obtener la información del cliente
                            String mensaje = previw.optString("Mensaje", "");
                            nombre.setText(previw.optString("Alias"));
                            nombrecompleto.setText(previw.optString("Nombre"));
                            telefono.setText(previw.optString("Telefono"));
                            correo.setText(previw.optString("Correo"));

                            // Manejar la fecha si está presente
                            String dateString = previw.isNull("Fecha") ? "" : previw.getJSONObject("Fecha").optString("date").split("\\.")[0];
                            fecha.setText(dateString);

                            // The not-found case keeps the scan panel visible and only shows
                            // aceptar, so tapping it skips the success toast.
                            if ("1".equals(mensaje)) {
                                proveedoresvacios.setText("No existe el cliente, escanee de nuevo");
                                aceptar.setVisibility(View.VISIBLE);

                            } else {
                                // Mostrar la vista de registro
                                vista_registrar.setVisibility(View.VISIBLE);
                                vista_sinregistrar.setVisibility(View.GONE);
                                aceptar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            proveedoresvacios.setText("No se encontraron clientes");
                            aceptar.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        proveedoresvacios.setText("Error al procesar los datos del cliente");
                        aceptar.setVisibility(View.VISIBLE);
                    }
                }, error -> {
                    proveedoresvacios.setText("Error de red al consultar cliente");
                    aceptar.setVisibility(View.VISIBLE);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("basedatos", Admin_Menu.basedatos_aux);
                data.put("Usuario", Admin_Menu.usuario_aux);
                data.put("codigoBarras", Codigo_Leido);
                return data;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }
}
