/*
 * A Fragment that shows and edits a company's fiscal, banking and invoicing data, and uploads the
 * company's certificate and key files to a server. Its form widgets and the values read from them
 * live in public static fields. Other code calls capturarValoresDatosEmpresa to copy widget text
 * into the static strings, and llenar_datos_empresa or llenar_nombre_negocio to push those strings
 * back into the widgets. All three need onCreateView to have bound the widgets first. Tapping
 * either file card records the wanted file in cerokey and opens a picker, and onActivityResult
 * then shows the chosen name and posts the file's bytes as Base64 to the matching endpoint.
 */
package com.selnebex.adminposempresarial.Activity_DatosEmpresas;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android recreates fragments through the public no-argument constructor, so state passes through
 * the host activity's intent extras and the static fields rather than constructor arguments.
 */
public class datos_empresas extends Fragment {
    private CardView archivocer, archivokey;
    private Activity activity;
    /**
     * These are static, so they are shared by every instance and point at the views of the most
     * recently created layout. Any static method below that touches them before onCreateView has
     * run hits null references.
     */
    public static EditText  clabe, comprobante, condiciones, beneficiario, rfcbeneficiario, nombreNegocio, razon_social, representante, alias, RFC_dueno, RFC_representante, cer, key,banco,sucursal,numerocuenta,SerieET,FolioET,UsuarioPAC, PasswordPAC, passwordfield;
    public static Spinner spinner, RegimenFiscalSP;
    public static Uri uri;
    public static File file;
    public static final int PICKFILE_REQUEST_CODE = 1;
    private final String[] tipoDeEmpresa = {"Física", "Moral"};
    /**
     * Only stringNombreNegocio, Razon_social, UsuarioPACTXT and PasswordPACTXT start as empty
     * strings. The rest stay null until capturarValoresDatosEmpresa or other code assigns them.
     */
    public static String Tipo_empresa, stringNombreNegocio = "", Razon_social ="", Alias, RFC_Dueno, RFC_Representante, Sucursal, Matriz, Actual, Beneficiario, RFCBeneficiario, Banco, SucursalBanco, NumeroCuenta, Clabe, Comprobante, Condiciones,Serie,Folio,UsuarioPACTXT="", PasswordPACTXT="",Representante;


    private ArrayAdapter<String> adaptadorSpinner;
    private boolean activo;
    /**
     * These codes line up index by index with RegimenFiscalDES. The regime spinner displays the
     * descriptions, so spinner position i stands for RegimenFiscal[i]. Adding or reordering an
     * entry means changing both arrays at the same index.
     */
    public static String[] RegimenFiscal = new String[]{
            "601",
            "603",
            "605",
            "606",
            "607",
            "608",
            "609",
            "610",
            "611",
            "612",
            "614",
            "615",
            "616",
            "620",
            "621",
            "622",
            "623",
            "624",
            "625",
            "626",
            "628",
            "629",
            "630"
    };
    public static String[] RegimenFiscalDES = new String[]{
            "General de Ley Personas Morales - 601",
            "Personas Morales con Fines no Lucrativos - 603",
            "Sueldos y Salarios e Ingresos Asimilados a Salarios - 605",
            "Arrendamiento - 606",
            "Régimen de Enajenación o Adquisición de Bienes - 607",
            "Demás ingresos - 608",
            "Consolidación - 609",
            "Residentes en el Extranjero sin Establecimiento Permanente en México- 610",
            "Ingresos por Dividendos (socios y accionistas) - 611",
            "Personas Físicas con Actividades Empresariales y Profesionales - 612",
            "Ingresos por intereses - 614",
            "Régimen de los ingresos por obtención de premios- 615",
            "Sin obligaciones fiscales - 616",
            "Sociedades Cooperativas de Producción que optan por diferir sus ingresos- 620",
            "Incorporación Fiscal - 621",
            "Actividades Agrícolas, Ganaderas, Silvícolas y Pesqueras - 622",
            "Opcional para Grupos de Sociedades - 623",
            "Coordinados - 624",
            "Régimen de las Actividades Empresariales con ingresos a través de Plataformas Tecnológicas - 625",
            "Régimen Simplificado de Confianza - 626",
            "Hidrocarburos - 628",
            "De los Regímenes Fiscales Preferentes y de las Empresas Multinacionales - 629",
            "Enajenación de acciones en bolsa de valores - 630"
    };
    /**
     * Records which picker was opened: 0 means none, 1 the certificate and 2 the key. Both pickers
     * share PICKFILE_REQUEST_CODE, so this field is the only thing that tells their results apart
     * in onActivityResult.
     */
    private int cerokey = 0;
    static String Verificacion = "https://facturacion.example/verificacion_archivos.php";
    static String UPLOAD_CER = "https://facturacion.example/SubirCer.php";
    static String UPLOAD_KEY = "https://facturacion.example/SubirKey.php";
    /**
     * basedatos comes from the host intent and is sent with every request. keey and ceer hold the
     * last Base64 payloads built for upload, and acer holds the last picked file read as text.
     */
    public static String basedatos, keey = "", ceer = "", acer = "";

    public datos_empresas() {}

    /**
     * Copies widget text into the static strings. It does not read the business name, password,
     * series, folio, PAC fields or regime spinner. Sucursal, Matriz and Actual are fixed to "0" on
     * every call.
     */
    public static void capturarValoresDatosEmpresa () {
        Razon_social = razon_social.getText().toString();
        Representante = representante.getText().toString();
        Alias = alias.getText().toString();
        RFC_Dueno = RFC_dueno.getText().toString();
        RFC_Representante = RFC_representante.getText().toString();
        Sucursal = "0";
        Matriz = "0";
        Actual =  "0";
        Tipo_empresa = "";
        Beneficiario = beneficiario.getText().toString();
        RFCBeneficiario = rfcbeneficiario.getText().toString();
        Banco = banco.getText().toString();
        SucursalBanco = sucursal.getText().toString();
        NumeroCuenta = numerocuenta.getText().toString();
        Clabe = clabe.getText().toString();
        Comprobante = comprobante.getText().toString();
        Condiciones = condiciones.getText().toString();
        // Position 0 ("Física") gives "51" and position 1 ("Moral") gives "52". Any other
        // position, such as -1 when nothing is selected, leaves the "" set just above.
        if(spinner.getSelectedItemPosition() == 0){
            Tipo_empresa = "51";
        }else if(spinner.getSelectedItemPosition() == 1){
            Tipo_empresa = "52";
        }
    }

    public static void llenar_nombre_negocio () {
        nombreNegocio.setText(stringNombreNegocio);
    }

    /**
     * Writes the static strings back into the widgets. The password and regime code arrive as
     * arguments instead. The regime code is matched linearly against RegimenFiscal: "612" is found
     * at index 9 and selects its description. A code with no match leaves the spinner where it
     * was.
     */
    public static void llenar_datos_empresa (String RegimenFiscalS, String PasswordS) {
        razon_social.setText(Razon_social);
        representante.setText(Representante);
        passwordfield.setText(PasswordS);
        alias.setText(Alias);
        RFC_dueno.setText(RFC_Dueno);
        RFC_representante.setText(RFC_Representante);
        FolioET.setText(Folio);
        SerieET.setText(Serie);
        UsuarioPAC.setText(UsuarioPACTXT);
        PasswordPAC.setText(PasswordPACTXT);
        beneficiario.setText(Beneficiario);
        rfcbeneficiario.setText(RFCBeneficiario);
        banco.setText(Banco);
        sucursal.setText(SucursalBanco);
        numerocuenta.setText(NumeroCuenta);
        clabe.setText(Clabe);
        comprobante.setText(Comprobante);
        condiciones.setText(Condiciones);

        try {
            for (int i = 0; i < RegimenFiscal.length; i++) {
                if (RegimenFiscal[i].equals(RegimenFiscalS)) {
                    RegimenFiscalSP.setSelection(i);
                    break;
                }
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_datos_empresas, container, false);

        activity = getActivity();
        // Requires the host activity to be started with extras. Without them getExtras() returns
        // null and this line throws before any widget is bound.
        basedatos = (activity.getIntent().getExtras()).getString("basedatos");

        spinner = root.findViewById(R.id.tipo_de_empresa);
        razon_social = root.findViewById(R.id.razonSocial);
        representante = root.findViewById(R.id.representante);
        alias = root.findViewById(R.id.alias);
        RFC_dueno = root.findViewById(R.id.representanteEmpresa);
        RFC_representante = root.findViewById(R.id.representanteRFC);
        nombreNegocio = root.findViewById(R.id.nombrenegocio);
        archivocer= root.findViewById(R.id.abrircer);
        archivokey= root.findViewById(R.id.abrirkey);
        RegimenFiscalSP = root.findViewById(R.id.regimenfiscal);
        passwordfield = root.findViewById(R.id.passwordfield);
        cer = root.findViewById(R.id.archivocer);
        key = root.findViewById(R.id.archivokey);
        beneficiario = root.findViewById(R.id.beneficiario);
        rfcbeneficiario = root.findViewById(R.id.rfcbeneficiario);
        banco = root.findViewById(R.id.banco);
        sucursal = root.findViewById(R.id.sucursal);
        numerocuenta = root.findViewById(R.id.numerocuenta);
        clabe = root.findViewById(R.id.clabe);
        comprobante = root.findViewById(R.id.comprobante);
        condiciones = root.findViewById(R.id.condiciones);
        SerieET = root.findViewById(R.id.Serie);
        FolioET = root.findViewById(R.id.Folio);
        UsuarioPAC = root.findViewById(R.id.UsuarioPAC);
        PasswordPAC = root.findViewById(R.id.PasswordPAC);

        // The regime spinner lists the descriptions, and its positions map back to codes through
        // RegimenFiscal.
        adaptadorSpinner = new ArrayAdapter<>(activity, R.layout.spinner_item_datos_textstart, RegimenFiscalDES);
        RegimenFiscalSP.setAdapter(adaptadorSpinner);

        activo = true;

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_datos, tipoDeEmpresa);

        // The order of tipoDeEmpresa fixes the position-to-code mapping used in
        // capturarValoresDatosEmpresa.
        spinner.setAdapter(spinnerArrayAdapter);

        // cerokey must be set before the picker opens, because the result arrives later with only
        // the shared request code.
        archivocer.setOnClickListener(v -> {
            cerokey = 1;
            showFileChooser();
        });

        archivokey.setOnClickListener(v -> {
            cerokey = 2;
            showFileChooser2();
        });

        // Sent each time the view is created. Its reply overwrites the text of both file fields.
        ObtenerVerificacion();

        return root;
    }

    /**
     * The generic octet-stream type is narrowed by EXTRA_MIME_TYPES to certificate types.
     * CATEGORY_OPENABLE asks only for URIs that can be opened as streams, which the content reads
     * below depend on.
     */
    private void showFileChooser() {
        Intent savedintent = new Intent(Intent.ACTION_GET_CONTENT);
        savedintent.setType("application/octet-stream");
        String[] mimeTypes = {"application/x-x509-ca-cert", "application/x-x509-server-cert", "application/x-pem-file", "application/pkix-cert"};
        savedintent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        savedintent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(savedintent, PICKFILE_REQUEST_CODE);
    }

    /**
     * Same picker as showFileChooser with a key-oriented MIME list and the same request code, so
     * the cerokey value set by the card click decides what happens to the result.
     */
    private void showFileChooser2() {
        Intent savedintent = new Intent(Intent.ACTION_GET_CONTENT);
        savedintent.setType("application/octet-stream");
        String[] mimeTypes = {"application/pgp-keys", "application/x-iwork-keynote-sffkey", "application/x-iwork-pages-sffpages", "application/x-iwork-numbers-sffnumbers"};
        savedintent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        savedintent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(savedintent, PICKFILE_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored, and cerokey
        // keeps its value.
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                uri = data.getData();
                file = new File(uri.getPath());
                getRealPathFromURI(uri);
                // Reads the file as text before the upload, which later reads the same URI again
                // as raw bytes.
                acer = obtenerContenidoDesdeUri(uri);
                String displayName = null;

                // For content URIs the provider's DISPLAY_NAME column gives the name the user saw
                // in the picker.
                if (uri.getScheme().equals("content")) {
                    Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            displayName = cursor.getString(index);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Falls back to the last path segment. A path such as "/docs/sello.cer" yields
                // "sello.cer", and a path with no '/' is used whole.
                if (displayName == null) {
                    displayName = uri.getPath();
                    int cut = displayName.lastIndexOf('/');
                    if (cut != -1) {
                        displayName = displayName.substring(cut + 1);
                    }
                }
                // The name is shown and the upload started for whichever card opened the picker.
                // Resetting cerokey to 0 means a later result that did not come from a card tap
                // only computes the name and uploads nothing.
                if(cerokey == 1){
                    cer.setText(displayName);
                    SubirCer(uri);
                    cerokey = 0;
                }else if(cerokey == 2){
                    key.setText(displayName);
                    SubirKey(uri);
                    cerokey = 0;
                }
            }
        }
    }

    private void getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Files.FileColumns.DATA};
        CursorLoader loader = new CursorLoader(activity, contentUri, proj, null, null, null);
        // loadInBackground is called directly, so the query runs on the calling thread.
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return;
        }
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            if (column_index != -1 && cursor.moveToFirst()) {
                cursor.getString(column_index);
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Posts the selected .key file as Base64 under "key", together with BaseDatos and Aplicacion
     * "2". Network errors are reported with a toast.
     */
    public void SubirKey(Uri uriST){

        // The listener and error listener run after the request completes. The file itself is read
        // only when Volley asks for the parameters.
        StringRequest request = new StringRequest(Request.Method.POST, UPLOAD_KEY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String mensaje;
                try {
                    JSONObject json = new JSONObject(response);
                    // isNull is true both for a missing key and for a JSON null, so either case
                    // shows an empty toast instead of throwing.
                    mensaje = json.isNull("respuesta") ? "" : json.getString("respuesta");
                    Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A response that is not JSON is reported with a toast.
                    Toast.makeText(activity, "Error al subir el archivo", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Error al subir el archivo", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams while building the request body, so the file is read and
                // Base64-encoded at send time rather than when SubirKey is called.
                keey = getStringFile(uriST);

                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", basedatos);
                parametros.put("key", keey);
                parametros.put("Aplicacion", "2");
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Posts the same BaseDatos and Aplicacion pair as the uploads. A reply's "Archivo" value is
     * written into both the certificate and key fields. A JSON error is only logged, and a network
     * error leaves both fields unchanged.
     */
    private void ObtenerVerificacion() {

        StringRequest request = new StringRequest(Request.Method.POST, Verificacion, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String archivo = json.isNull("Archivo") ? "" : json.getString("Archivo");

                    // A missing or null "Archivo" clears both fields, because archivo becomes "".
                    cer.setText(archivo);
                    key.setText(archivo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", basedatos);
                parametros.put("Aplicacion", "2");
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Posts the selected .cer file as Base64 under "cer", together with BaseDatos and Aplicacion
     * "2". Network errors are reported with a toast.
     */
    public void SubirCer(Uri uriST){

        // Mirrors SubirKey, but sends to UPLOAD_CER and puts the payload under "cer".
        StringRequest request = new StringRequest(Request.Method.POST, UPLOAD_CER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String mensaje;
                try {
                    JSONObject json = new JSONObject(response);
                    mensaje = json.isNull("respuesta") ? "" : json.getString("respuesta");

                    Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(activity, "Error al subir el archivo", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Error al subir el archivo", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // As in SubirKey, the file is read only when Volley builds the body, and ceer
                // keeps the last payload sent.
                ceer = getStringFile(uriST);
                Map<String, String> parametros = new HashMap<>();
                parametros.put("BaseDatos", basedatos);
                parametros.put("cer", ceer);
                parametros.put("Aplicacion", "2");
                return parametros;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Reads the URI as text in the platform default charset, one line at a time, appending "\n"
     * after each line. Bytes "a\r\nb" therefore come back as "a\nb\n". The method returns null if
     * the resolver gives no stream or a read fails.
     */
    public String obtenerContenidoDesdeUri(Uri uri) {
        ContentResolver contentResolver = activity.getContentResolver();
        String contenido = null;
        InputStream inputStream = null;

        try {
            inputStream = contentResolver.openInputStream(uri);
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }

                contenido = stringBuilder.toString();
            }
        } catch (IOException e) {
            // Manejar la excepción aquí (p. ej., mostrar un mensaje de error).
            Toast.makeText(activity, "Error al obtener el contenido desde el URI", Toast.LENGTH_SHORT).show();
        } finally {
            // The stream is closed in finally so that it is released even when reading fails
            // part-way.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Manejar la excepción de cierre aquí.
                    Toast.makeText(activity, "Error al cerrar el flujo de entrada", Toast.LENGTH_SHORT).show();
                }
            }
        }

        return contenido;
    }

    /**
     * Copies the URI's bytes in chunks of up to 1024 into a buffer. If an IOException occurs, the
     * bytes read so far are still encoded and returned.
     */
    public String getStringFile(Uri uri) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[1024];
            int len;
            byteBuffer = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Base64.DEFAULT wraps output at 76 characters with newlines. A 3000-byte file becomes
        // 4000 Base64 characters spread over 53 lines.
        String file = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);

        return file;
    }

}
