/*
 * Lets the user configure ticket printing and stores every choice in the "usuarioPreferencias" and
 * "numticket" preference files, applying each change as soon as a control changes. On start it
 * asks for Bluetooth, reads the stored flags into the switches, downloads the business logo into
 * the preview, lists bonded Bluetooth devices and hides or shows controls by manufacturer and by
 * the BanderaSunmi flag. A new logo picked from the gallery is fitted to 320x240 for preview and
 * uploaded as a PNG in Base64 through Volley. The device list lives in fields that the
 * printer-selection dialog reads and that seleccion uses to relabel the button after a choice.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Fragments_ConfigurarImpresora.Fragment_ConfigurarImpresora;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the listener of Fragment_ConfigurarImpresora, so the dialog calls back
 * seleccion on this activity.
 */
public class configurarImpresora extends AppCompatActivity implements Fragment_ConfigurarImpresora.ImpresoraListener {

    /**
     * MAC addresses of bonded devices, index-aligned with nombreDevice; it stays empty when
     * nothing is bonded.
     */
    private final ArrayList<String> macaddress = new ArrayList<>();
    private final ArrayList<String> nombreDevice = new ArrayList<>();
    /**
     * Same names as nombreDevice; this list is passed to the selection dialog and gets the "no
     * device" placeholder when nothing is bonded.
     */
    private final ArrayList<String> listanombre = new ArrayList<>();
    private BluetoothAdapter mBtAdapter;
    private Button devicesbluetooth;
    private ImageView imagen;
    private Bitmap logo;
    /**
     * usuarioPreferencias and misprefe both open the "usuarioPreferencias" file; numticket holds
     * only the "numveces" count.
     */
    private SharedPreferences usuarioPreferencias, misprefe, numticket;
    private SwitchCompat numeroOrden;
    private EditText num;
    private Activity activity;
    /**
     * One editor shared by all switch listeners; each listener puts its key and calls apply, so
     * writes are asynchronous and the last one wins.
     */
    private SharedPreferences.Editor editor_usuarioPreferencias;
    private LinearLayout LLMarcaImpresora, tipoimpre, tipoimpresion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_configurar_impresora);

        // Must run after activity is assigned, because checkBT passes activity to the permission
        // check.
        checkBT();

        Button printerButton = findViewById(R.id.testPrinter),
                btnhome_impre = findViewById(R.id.btnhomeimpresora);
        LinearLayout guardar_imagen = findViewById(R.id.guardar_imagen),
                importar = findViewById(R.id.importar);
        SwitchCompat SwitchusbImp = findViewById(R.id.SwchUsbImp),
                formato_ticket = findViewById(R.id.Swchformatoticket),
                marcaImpresora = findViewById(R.id.marcaimpresora);
        devicesbluetooth = findViewById(R.id.devicesbluetooth);
        imagen = findViewById(R.id.imagen_ticket);
        numeroOrden = findViewById(R.id.swordenticket);

        usuarioPreferencias = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        editor_usuarioPreferencias = usuarioPreferencias.edit();
        numticket = activity.getSharedPreferences("numticket", MODE_PRIVATE);

        // Every flag defaults to false when it has never been saved.
        boolean numeroOrdenBool = usuarioPreferencias.getBoolean("numeroOrden", false),
                marcaImpresoraBool = usuarioPreferencias.getBoolean("marcaimpresora", false),
                BanderaUsb = usuarioPreferencias.getBoolean("BanderaUsb", false),
                BanderaFormatoTicket = usuarioPreferencias.getBoolean("BanderaFormatoTicket", false);
        // A copy count that has never been saved shows as 1.
        int numticketnum = numticket.getInt("numveces", 1);
        LinearLayout mensajepax = findViewById(R.id.mensajepax);
        tipoimpresion = findViewById(R.id.tipoimpresion);

        // The switches are set before their listeners are attached, so loading stored values
        // neither rewrites preferences nor shows the save toast.
        numeroOrden.setChecked(numeroOrdenBool);
        if (numeroOrdenBool) {
            numeroOrden.setText("Activado");
        } else {
            numeroOrden.setText("Desactivado");
        }
        SwitchusbImp.setChecked(BanderaUsb);
        formato_ticket.setChecked(BanderaFormatoTicket);
        marcaImpresora.setChecked(marcaImpresoraBool);

        macaddress.clear();
        nombreDevice.clear();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        listanombre.clear();

        Button baceptar = findViewById(R.id.baceptar);
        num = findViewById(R.id.etnum);
        num.setText("" + numticketnum);

        // Saves the number typed in etnum as "numveces" and hides the keyboard.
        baceptar.setOnClickListener(view -> {
            int num_ticket;
            // Empty or non-numeric text, such as "" or "2a", returns here without saving, without
            // a message and without hiding the keyboard. Negative numbers and zero are accepted as
            // typed.
            try {
                num_ticket = Integer.parseInt(num.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            SharedPreferences.Editor editor = numticket.edit();
            editor.putInt("numveces", num_ticket);
            editor.apply();
            Toast.makeText(activity, "Se ha guardado la configuraci\u00f3n", Toast.LENGTH_SHORT).show();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(num.getWindowToken(), 0);
        });

        numeroOrden.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                numeroOrden.setText("Activado");
                editor_usuarioPreferencias.putBoolean("numeroOrden", true);
                editor_usuarioPreferencias.apply();
            } else {
                numeroOrden.setText("Desactivado");
                editor_usuarioPreferencias.putBoolean("numeroOrden", false);
                editor_usuarioPreferencias.apply();
            }
            Toast.makeText(activity, "Se guardo la configuraci\u00f3n correctamente", Toast.LENGTH_SHORT).show();
        });

        // The USB, ticket format and brand switches each store their own boolean under their own
        // key and do nothing else.
        SwitchusbImp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor_usuarioPreferencias.putBoolean("BanderaUsb", isChecked);
            editor_usuarioPreferencias.apply();
            Toast.makeText(activity, "Se guardo la configuraci\u00f3n correctamente", Toast.LENGTH_SHORT).show();
        });

        formato_ticket.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor_usuarioPreferencias.putBoolean("BanderaFormatoTicket", isChecked);
            editor_usuarioPreferencias.apply();
            Toast.makeText(activity, "Se guardo la configuraci\u00f3n correctamente", Toast.LENGTH_SHORT).show();
        });

        marcaImpresora.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor_usuarioPreferencias.putBoolean("marcaimpresora", isChecked);
            editor_usuarioPreferencias.apply();
            Toast.makeText(activity, "Se guardo la configuraci\u00f3n correctamente", Toast.LENGTH_SHORT).show();
        });

        btnhome_impre.setOnClickListener(view -> finish());

        importar.setOnClickListener(view -> showFileChooser());

        // logo is null until the download succeeds or a gallery image is picked, so there is
        // nothing to upload before then.
        guardar_imagen.setOnClickListener(view -> {
            if (logo == null)
                Toast.makeText(activity, "Debe tener una imagen seleccionada", Toast.LENGTH_SHORT).show();
            else
                subirImagen();
        });

        // The progress dialog is dismissed in CargaImagenes.onPostExecute, whether or not the
        // download succeeded.
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        CargaImagenes cargaImagenes = new CargaImagenes();
        // The file name uses Admin_Menu.basedatos_aux, the same value subirImagen sends as
        // "nombre", so an uploaded logo is the one fetched here next time.
        cargaImagenes.execute("https://www.puntoventa.example/imgNegocios/logo-" + Admin_Menu.basedatos_aux + ".png");

        // Sets the first visibility of tipoimpresion; actualizarSunmi runs later and may hide it
        // again.
        if (Build.MANUFACTURER.equals("PAX")) {
            mensajepax.setVisibility(View.VISIBLE);
            tipoimpresion.setVisibility(View.GONE);
        } else {
            mensajepax.setVisibility(View.GONE);
            tipoimpresion.setVisibility(View.VISIBLE);
        }

        // The device list is rebuilt before the enabled check, so each tap reflects the current
        // bonded set even when the dialog is not shown.
        devicesbluetooth.setOnClickListener(view -> {
            cargarlista();
            if (isBluetoothEnabled()) {
                // The dialog gets both lists; when nothing is bonded, listanombre holds one
                // placeholder entry while macaddress is empty, so the two sizes differ.
                Fragment_ConfigurarImpresora fragment = new Fragment_ConfigurarImpresora(macaddress, listanombre);
                fragment.setDialogFragment_ConfigurarImpresoraListener(this);
                fragment.show(getSupportFragmentManager(), "Seleccionar Impresora");
            } else {
                Toast.makeText(activity, "Active su bluetooth", Toast.LENGTH_SHORT).show();
            }
        });

        printerButton.setOnClickListener(view -> {
            // Locale.US keeps ASCII digits in the printed timestamp whatever the device locale,
            // for example "05/03/2024 14:07:09".
            SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            String text = "[C]Prueba de impresora\n" + "[C]" + formatoFecha.format(HoraInternetManager.getInstancia().getHoraActual()) + "\n";
            text += (("\n[C]<qrcode size='25'>" + "https://negocios.puntoventa.example/" + "</qrcode>\n"));
            text += ("\n" + "PuntoVenta Negocios v" + getString(R.string.version_number));
            PrinterDriverSingleton.getInstance(activity).printTicket(text, activity, false, true, true, true);
        });

        // Labels devicesbluetooth with the stored printer name on start.
        cargarlista();

        // misprefe must be assigned before actualizarSunmi first runs, because that method reads
        // it.
        misprefe = this.getSharedPreferences("usuarioPreferencias", MODE_PRIVATE);

        LinearLayout habilitarSunmi = findViewById(R.id.habilitarSunmi);
        SwitchCompat SwchSunmi = findViewById(R.id.SwchSunmi);
        LLMarcaImpresora = findViewById(R.id.LLMarcaImpresora);
        tipoimpre = findViewById(R.id.tipoimpre);

        if (Build.MANUFACTURER.equals("SUNMI"))
            habilitarSunmi.setVisibility(View.VISIBLE);
        else
            habilitarSunmi.setVisibility(View.GONE);

        // Saves BanderaSunmi through a new editor rather than the shared one, then refreshes the
        // visible controls.
        SwchSunmi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences misprefe = getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = misprefe.edit();
            editor.putBoolean("BanderaSunmi", isChecked);
            editor.apply();
            actualizarSunmi();
        });
        // The listener is attached before this call, so a stored true fires it: it writes the same
        // value again and calls actualizarSunmi.
        SwchSunmi.setChecked(misprefe.getBoolean("BanderaSunmi", false));
        // Needed for the stored false case, where setChecked(false) on an unchecked switch fires
        // no listener.
        actualizarSunmi();
    }

    /**
     * When BanderaSunmi is set, this hides the Bluetooth, printer-type and brand controls;
     * otherwise it shows them, except that tipoimpresion stays hidden on PAX devices.
     */
    private void actualizarSunmi() {
        if (misprefe.getBoolean("BanderaSunmi", false)) {
            tipoimpresion.setVisibility(View.GONE);
            tipoimpre.setVisibility(View.GONE);
            devicesbluetooth.setVisibility(View.GONE);
            LLMarcaImpresora.setVisibility(View.GONE);
        } else {
            tipoimpresion.setVisibility(Build.MANUFACTURER.equals("PAX") ? View.GONE : View.VISIBLE);
            tipoimpre.setVisibility(View.VISIBLE);
            devicesbluetooth.setVisibility(View.VISIBLE);
            LLMarcaImpresora.setVisibility(View.VISIBLE);
        }
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        return btAdapter != null && btAdapter.isEnabled(); //bt is not supported by device, or is disabled
    }

    /**
     * Uploads the current logo, padded to 320x240 on white, as form fields "foto" and "nombre".
     */
    private void subirImagen() {
        DialogUtils.showProgressDialog(activity, "Subiendo", "Por favor espera...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.puntoventa.example/imgNegocios/uploadimgand.php",
                response -> {
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "Imagen subida correctamente", Toast.LENGTH_LONG).show();
                    // On success the cache entry is keyed by Admin_Menu.basedatos_aux, matching
                    // the name sent to the server.
                    ImageCacheManager.getInstance(activity).saveImageToCache(Admin_Menu.basedatos_aux);
                }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
        }) {
            // Volley calls this when it builds the request body, so the padding and encoding run
            // then and not when subirImagen returns.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                // The logo is centered on a white 320x240 canvas; a 320x120 logo gets left = 0 and
                // top = (240 - 120) / 2 = 60.
                int width = 320, height = 240;
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.WHITE);
                int left = (width - logo.getWidth()) / 2;
                int top = (height - logo.getHeight()) / 2;
                canvas.drawBitmap(logo, left, top, null);

                // Hashtable rejects null keys and values; both values here are built from non-null
                // parts.
                String imagen = bitmapToBase64(bmp),
                        nombre = "logo-" + Admin_Menu.basedatos_aux;

                params.put("foto", imagen);
                params.put("nombre", nombre);

                return params;
            }
        };
        // Queued on the shared Volley queue; both the success and the error callback dismiss the
        // dialog opened above.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the system to turn Bluetooth on, with request code 1. On Android 12 and later, if
     * BLUETOOTH_CONNECT is not granted, it returns without asking. onActivityResult handles only
     * code 117.
     */
    private void checkBT() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(getBaseContext(), "El dispositivo no soporta Bluetooth", Toast.LENGTH_SHORT).show();
        } else if (!mBtAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                return;
            startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * Rebuilds the three lists from the bonded devices and relabels devicesbluetooth with the
     * saved printer's name.
     */
    private void cargarlista() {
        macaddress.clear();
        nombreDevice.clear();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        listanombre.clear();

        // Devices without Bluetooth have no adapter and thus no paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter != null ? mBtAdapter.getBondedDevices() : Collections.emptySet();
        // An adapter that reports no bonded devices also ends up in the placeholder branch.
        if (!pairedDevices.isEmpty()) {
            for (BluetoothDevice device : pairedDevices) {
                nombreDevice.add(device.getName());
                listanombre.add(device.getName());
                macaddress.add(device.getAddress());
            }
        } else {
            nombreDevice.add("Ningun dispositivo pudo ser emparejado");
            listanombre.add("Ningun dispositivo pudo ser emparejado");
        }

        // Looks up the stored "mac" in macaddress; when it is not found, or nothing is saved, the
        // label keeps the default text. If two entries match, the later one wins.
        String mac = usuarioPreferencias.getString("mac", "No hay impresora seleccionada"),
                nombreImpre = "No hay impresora seleccionada";
        for (int i = 0; i < macaddress.size(); i++)
            if (macaddress.get(i).equals(mac))
                nombreImpre = nombreDevice.get(i);
        devicesbluetooth.setText(nombreImpre);
    }

    /**
     * Request code 117 is the only one onActivityResult handles.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona imagen"), 117);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled pickers and results without a content URI.
        if (requestCode == 117 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                logo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                // An image within 320x240 is kept unchanged as logo and shown without padding.
                if (logo.getWidth() <= 320 && logo.getHeight() <= 240) {
                    imagen.setImageBitmap(logo);
                    Toast.makeText(activity, "Imagen cargada con \u00e9xito", Toast.LENGTH_LONG).show();
                } else {
                    // Scales to fit 320x240 while keeping the aspect ratio. For 640x240 the ratio
                    // 2.67 is wider than 1.33, so it becomes 320x120; for 300x600 the ratio 0.5
                    // gives 120x240.
                    float logoRatio = (float) (logo.getWidth()) / logo.getHeight();
                    int newWidth, newHeight;
                    if (logoRatio > 320f / 240f) {
                        newHeight = (int) (320 / logoRatio);
                        newWidth = 320;
                    } else {
                        newWidth = (int) (240 * logoRatio);
                        newHeight = 240;
                    }

                    // logo keeps the scaled, unpadded bitmap; the padded bmp is only for preview,
                    // and subirImagen pads logo again before upload.
                    logo = Bitmap.createScaledBitmap(logo, newWidth, newHeight, true);
                    Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    canvas.drawColor(Color.WHITE);
                    int left = (320 - newWidth) / 2;
                    int top = (240 - newHeight) / 2;
                    canvas.drawBitmap(logo, left, top, null);
                    imagen.setImageBitmap(bmp);

                    Toast.makeText(activity, "Imagen cargada con \u00e9xito", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called back by the selection dialog; it repeats the cargarlista lookup on the lists as they
     * stood at the last cargarlista call.
     */
    @Override
    public void seleccion() {
        String mac = usuarioPreferencias.getString("mac", "No hay impresora seleccionada"),
                nombreImpre = "No hay impresora seleccionada";
        for (int i = 0; i < macaddress.size(); i++)
            if (macaddress.get(i).equals(mac))
                nombreImpre = nombreDevice.get(i);
        devicesbluetooth.setText(nombreImpre);
    }

    /**
     * PNG is lossless, so the quality argument has no effect; NO_WRAP keeps line breaks out of the
     * form value.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Downloads the stored logo off the main thread and sets logo and the preview from the result.
     */
    public class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Takes a single argument, the full image URL.
            String urlStr = params[0];
            Bitmap imgBitmap = null;
            try {
                URL url = new URL(urlStr);
                URLConnection urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.connect();
                try (InputStream inputStream = urlConnection.getInputStream()) {
                    // decodeStream returns null when the response is not a decodable image, and
                    // that null is returned the same way as an IOException.
                    imgBitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imgBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap imgBitmap) {
            super.onPostExecute(imgBitmap);
            DialogUtils.dismissProgressDialog(activity);
            if (imgBitmap != null) {
                logo = imgBitmap;
                imagen.setImageBitmap(imgBitmap);
            } else {
                // Clears logo, so guardar_imagen asks for an image until the user picks one from
                // the gallery.
                logo = null;
            }
        }
    }
}
