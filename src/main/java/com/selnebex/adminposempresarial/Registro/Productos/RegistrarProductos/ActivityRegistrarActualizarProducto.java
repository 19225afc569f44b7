/*
 * Creates a new product, or edits or duplicates an existing one, with its fields spread over three
 * tab fragments (General, Detalles, Precios). With a nonzero id it loads the product in the
 * background and passes one flat list of values to every fragment. Saving posts every field
 * through Volley; when a picture was picked, it is uploaded as Base64 after the server answers
 * with the product id. The static id_2 is the shared mode flag: "0" means create and any other
 * value means update. Adding stock from the dialog chains two background requests (codes 12 then
 * 13).
 */
package com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.Fragments_Marcas.ViewPagerAdapter;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the merchandise dialog's listener, so the dialog hands its quantity and warehouse to
 * cantidadMercancia here.
 */
public class ActivityRegistrarActualizarProducto extends AppCompatActivity implements DialogAgregarMercancias.DialogAgregarMercanciasListener {
    /**
     * Form field names the image upload request uses for the Base64 picture and its file name.
     */
    private final String KEY_IMAGE = "foto";
    private final String KEY_NOMBRE = "nombre";
    /**
     * Base address for the product load and save endpoints; the image upload and stock-entry
     * requests use their own full addresses.
     */
    private final String IP = "https://www.servidor.example/wbsEmpresarial";
    /**
     * Product id for the current screen: "0" means create, any other value is the product being
     * edited. It is static, so it outlives this instance and onCreate overwrites it. After a save
     * it holds the id the server returned.
     */
    public static String id_2 = "0";
    private Activity activity;
    /**
     * Save result code read from the server: -1 while parsing, 1 created, 2 updated, 0 or 3
     * duplicate barcode. uploadImagen reads it again to choose its toast.
     */
    private int mensaje = 0;
    private FragmentGeneral fragmentGeneral;
    private FragmentDetalles fragmentDetalles;
    private FragmentPrecios fragmentPrecios;
    /**
     * Flat list of product values in a fixed order, 31 per product row, handed as-is to all three
     * fragments. Reordering the adds in doInBackground changes what each position holds for them.
     */
    private final ArrayList<String> llenarArray = new ArrayList<>();
    private final boolean Deslizo = false;
    /**
     * Quantity from the dialog, kept as text because it is needed only later, when the code-12
     * request finishes and the code-13 request is started.
     */
    private String cantidadEntrada = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_producto);
        activity = ActivityRegistrarActualizarProducto.this;

        // The launching intent must carry an "id" extra; with no extras at all getExtras() returns
        // null and this line throws.
        id_2 = (getIntent().getExtras().getString("id"));
        ViewPager pager = findViewById(R.id.pagerv);
        TabLayout tabLayout = findViewById(R.id.tabfrag);
        TextView tvTitulo = findViewById(R.id.tv_titulo);
        TextView tvFolio = findViewById(R.id.folioTV);
        Button btnGuardar = findViewById(R.id.guardar);
        Button btnCancelar = findViewById(R.id.cancelar);
        ImageView btnDuplicar = findViewById(R.id.duplicar);

        fragmentGeneral = new FragmentGeneral();
        fragmentDetalles = new FragmentDetalles();
        fragmentPrecios = new FragmentPrecios();
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(fragmentGeneral, "General");
        adapter.AddFragment(fragmentDetalles, "Detalles");
        adapter.AddFragment(fragmentPrecios, "Precios");

        // With only three pages, a limit of 4 keeps every fragment created, so their widgets exist
        // when loaded data arrives and when saving reads them.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        // Asks for camera permission with request code 1000 when it has not been granted yet.
        if (!(ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && !(ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{(Manifest.permission.CAMERA)}, 1000);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                          @Override
                                          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                          }

                                          @Override
                                          public void onPageSelected(int position) {
                                              // When the user comes back to the General tab while
                                              // editing an existing product, the fragment's
                                              // RegresarImagen is called; in create mode nothing
                                              // happens.
                                              if (position == 0 && !id_2.equals("0")) {
                                                  fragmentGeneral.RegresarImagen();
                                              }
                                          }

                                          @Override
                                          public void onPageScrollStateChanged(int state) {
                                          }
                                      }
        );

        // Save runs the create-or-update request; cancel just closes the screen without saving.
        btnGuardar.setOnClickListener(v -> Crear_Acualizar_Productos());
        btnCancelar.setOnClickListener(v -> activity.finish());

        // Duplicating keeps every field already loaded but turns the screen into create mode after
        // confirmation.
        btnDuplicar.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Duplicar Producto");
            builder.setMessage("¿Estás seguro de que deseas duplicar el producto?");

            builder.setPositiveButton("Aceptar", (dialog, which) -> {
                // With id_2 back to "0", the next save sends id "0", so the same data is stored as
                // a new product.
                id_2 = "0";
                tvTitulo.setText("Duplicar Producto");
                // The folio therefore reads "Folio: 0" in duplicate mode.
                tvFolio.setText("Folio: " + id_2);
                tvFolio.setVisibility(View.VISIBLE);

                Toast.makeText(activity, "Modo duplicado activado", Toast.LENGTH_SHORT).show();
                btnDuplicar.setVisibility(View.GONE);
                // Makes the stock field editable for the copy.
                fragmentGeneral.existencia.setEnabled(true);
            });

            builder.setNegativeButton("Cancelar", (dialog, which) -> {
                Toast.makeText(activity, "Duplicada cancelada", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
        });

        // Create mode hides the folio and the duplicate button; edit mode shows the folio and
        // loads the product.
        if (id_2.equals("0")) {
            tvTitulo.setText("Crear Producto");
            tvFolio.setVisibility(View.GONE);
            btnDuplicar.setVisibility(View.GONE);
        } else {
            tvTitulo.setText("Modificar Producto");
            tvFolio.setText("Folio: " + id_2);
            tvFolio.setVisibility(View.VISIBLE);
            DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
            // The second argument "9" selects the GET branch of doInBackground; the query carries
            // the product id and the current database name.
            new ObtenerWebService().execute(IP + "/select_by_id2.php?Producto=" + id_2 + "&basedatos=" + Admin_Menu.basedatos_aux, "9");
        }
    }

    @Override
    public void cantidadMercancia(double cantidad, String almacen) {
        cantidadEntrada = String.valueOf(cantidad);
        double importe = cantidad * (Herramientas.StringParseToDouble(Herramientas.getTextET(fragmentGeneral.costo)));
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        // Code "12" posts the entry header; its returned ID is chained into a code-13 request in
        // onPostExecute.
        new ObtenerWebService().execute("https://www.servidor.example/wbsEmpresarial/entradas_mercancia.php",
                "12", fragmentDetalles.proveedores_array.get(fragmentDetalles.proveedor.getSelectedItemPosition()),
                String.valueOf(importe),
                almacen
        );
    }

    /**
     * Posts every product field to the save endpoint. id_2 decides create ("0") or update, and the
     * JSON answer's Resultado and Producto drive the branches below. An image upload, when needed,
     * starts only after the product id comes back.
     */
    private void Crear_Acualizar_Productos() {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, IP + "/actualizar_productos6.php",
                response -> {
                    // Starts at -1 so a parse failure or a null Producto matches no branch below
                    // and only the progress dialog is dismissed.
                    mensaje = -1;
                    try {
                        // Every space is removed before parsing, including spaces inside values,
                        // so a Producto value with spaces comes back without them.
                        JSONObject jsonObject = new JSONObject(response.replace(" ", "").trim());
                        if(jsonObject.isNull("Producto")){
                            Toast.makeText(activity, "Error al actualizar o crear producto", Toast.LENGTH_SHORT).show();
                            DialogUtils.dismissProgressDialog(activity);
                        }else{
                            mensaje = jsonObject.getInt("Resultado");
                            // The server's id replaces id_2, so uploadImagen names the picture
                            // after the created or updated product.
                            id_2 = jsonObject.getString("Producto");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.dismissProgressDialog(activity);
                    }

                    // Created: the upload is queued when a picture exists, but the toast and
                    // finish happen right away either way.
                    if (mensaje == 1) {
                        if (fragmentGeneral.bitmap != null) {
                            uploadImagen();
                        }
                        Toast.makeText(activity, "Creado Correctamente", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissProgressDialog(activity);
                        activity.finish();
                    } else if (mensaje == 2) {
                        if (fragmentGeneral.bitmap != null) {
                            uploadImagen();
                        } else {
                            Toast.makeText(activity, "Actualizado Correctamente", Toast.LENGTH_SHORT).show();
                            mensaje = 0;
                            DialogUtils.dismissProgressDialog(activity);
                            activity.finish();
                        }
                    } else if (mensaje == 0) {
                        Toast.makeText(activity, "Codigo de barras duplicado", Toast.LENGTH_SHORT).show();
                        mensaje = 0;
                        DialogUtils.dismissProgressDialog(activity);
                    } else if (mensaje == 3) {
                        Toast.makeText(activity, "Codigo de barras duplicado", Toast.LENGTH_SHORT).show();
                        mensaje = 0;
                        DialogUtils.dismissProgressDialog(activity);
                    }
                    // Runs whatever the branch, including when an upload is still pending, so the
                    // progress dialog closes before that upload answers.
                    DialogUtils.dismissProgressDialog(activity);

                }, error -> {
            // Network or server error: the screen stays open with the entered data.
            Toast.makeText(activity, "Ocurrio un error", Toast.LENGTH_SHORT).show();
            DialogUtils.dismissProgressDialog(activity);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Codigo", Herramientas.getTextET(fragmentGeneral.codigo_barras));
                params.put("Descripcion", Herramientas.getTextET(fragmentGeneral.descripcion));
                // Spinner positions index parallel lists (marcas_array here, and likewise for
                // unit, classification, supplier and SAT unit), so each list needs an entry at
                // every selectable position or get throws.
                params.put("Marca", !fragmentGeneral.marcas_array.get(fragmentGeneral.marcas.getSelectedItemPosition()).isEmpty() ? (fragmentGeneral.marcas_array.get(fragmentGeneral.marcas.getSelectedItemPosition())) : "0");
                params.put("Modelo", !fragmentDetalles.modelo.getText().toString().trim().isEmpty() ? fragmentDetalles.modelo.getText().toString().trim() : "0");
                params.put("Observaciones", Herramientas.getTextET(fragmentGeneral.observaciones));
                // Prices, IVA, cost, wallet amount and IEPS go through StringFormatterNumber after
                // empty text is replaced by "0". Suggested price, ciepsiva, stock and minimum are
                // sent as typed.
                params.put("Precio1", Herramientas.StringFormatterNumber(!fragmentGeneral.precio1.getText().toString().trim().isEmpty() ? fragmentGeneral.precio1.getText().toString().trim() : "0"));
                params.put("Precio2", Herramientas.StringFormatterNumber(!fragmentGeneral.precio2.getText().toString().trim().isEmpty() ? fragmentGeneral.precio2.getText().toString().trim() : "0"));
                params.put("Precio3", Herramientas.StringFormatterNumber(!fragmentGeneral.precio3.getText().toString().trim().isEmpty() ? fragmentGeneral.precio3.getText().toString().trim() : "0"));
                params.put("Precio4", Herramientas.StringFormatterNumber(!fragmentGeneral.precio4.getText().toString().trim().isEmpty() ? fragmentGeneral.precio4.getText().toString().trim() : "0"));
                params.put("Unidad", !fragmentDetalles.unidad_array.get(fragmentDetalles.unidad.getSelectedItemPosition()).isEmpty() ? (fragmentDetalles.unidad_array.get(fragmentDetalles.unidad.getSelectedItemPosition())) : "0");
                params.put("Clasificacion", !fragmentGeneral.clasificaciones_array.get(fragmentGeneral.clasificacion.getSelectedItemPosition()).isEmpty() ? fragmentGeneral.clasificaciones_array.get(fragmentGeneral.clasificacion.getSelectedItemPosition()) : "0");
                params.put("Activo", fragmentGeneral.activo.isChecked() ? "1" : "0");
                params.put("Usuario", Admin_Menu.usuario_aux);
                // Currency, exchange, manual-currency and currency-cost fields are sent as fixed
                // values; this screen has no inputs for them.
                params.put("Moneda", String.valueOf(90));
                params.put("Inventariar", !fragmentDetalles.inventariar.isChecked() ? "0" : "1");
                params.put("IVA", Herramientas.StringFormatterNumber(!fragmentGeneral.iva.getText().toString().isEmpty() ? fragmentGeneral.iva.getText().toString() : "0"));
                params.put("PrecioSugerido", !fragmentGeneral.precio_sugerido.getText().toString().trim().isEmpty() ? fragmentGeneral.precio_sugerido.getText().toString().trim() : "0");
                params.put("Costo", Herramientas.StringFormatterNumber(!fragmentGeneral.costo.getText().toString().trim().isEmpty() ? fragmentGeneral.costo.getText().toString().trim() : "0"));
                params.put("Monedero", Herramientas.StringFormatterNumber(!fragmentDetalles.monedero.getText().toString().trim().isEmpty() ? fragmentDetalles.monedero.getText().toString().trim() : "0"));
                params.put("Proveedor", !fragmentDetalles.proveedores_array.get(fragmentDetalles.proveedor.getSelectedItemPosition()).isEmpty() ? (fragmentDetalles.proveedores_array.get(fragmentDetalles.proveedor.getSelectedItemPosition())) : "0");
                params.put("Modelo_Interno", !fragmentDetalles.modelo_interno.getText().toString().trim().isEmpty() ? fragmentDetalles.modelo_interno.getText().toString().trim() : "0");
                params.put("IEPS", Herramientas.StringFormatterNumber(!fragmentGeneral.ieps.getText().toString().trim().isEmpty() ? fragmentGeneral.ieps.getText().toString().trim() : "0"));
                params.put("ClaveProdServ", !fragmentDetalles.clave_producto_servicio.getText().toString().trim().isEmpty() ? fragmentDetalles.clave_producto_servicio.getText().toString().trim() : "0");
                params.put("ClaveUnidad", !fragmentDetalles.clavesunidadesmedida.get(fragmentDetalles.clave_unidad_sat.getSelectedItemPosition()).isEmpty() ? fragmentDetalles.clavesunidadesmedida.get(fragmentDetalles.clave_unidad_sat.getSelectedItemPosition()) : "0");
                params.put("Banxico", "1.0");
                params.put("MonedaManual", Herramientas.StringFormatterNumber(("0.00")));
                params.put("CostoMoneda", Herramientas.StringFormatterNumber(("0.00")));
                params.put("Ciepsiva", !fragmentGeneral.ciepsiva.getText().toString().trim().isEmpty() ? fragmentGeneral.ciepsiva.getText().toString().trim() : "0");
                params.put("Existencia", !fragmentGeneral.existencia.getText().toString().trim().isEmpty() ? fragmentGeneral.existencia.getText().toString().trim() : "0");
                params.put("Minimo", !fragmentDetalles.existencia_minima.getText().toString().trim().isEmpty() ? fragmentDetalles.existencia_minima.getText().toString().trim() : "0");
                // "0" here asks the server to create; any other value updates that product.
                params.put("id", id_2);
                // Profit-factor fields are always sent as unchanged with zero factors.
                params.put("utilidadesModificadas", "0");
                params.put("factorUPrecio1", "0.00");
                params.put("factorUPrecio2", "0.00");
                params.put("factorUPrecio3", "0.00");
                params.put("factorUPrecio4", "0.00");
                params.put("basedatos", Admin_Menu.basedatos_aux);
                // ObjetoImp and TipoFactor come from String arrays indexed by their spinners, so
                // those arrays need the same length as the spinner items.
                params.put("ObjetoImp", !fragmentDetalles.objetoimpv[fragmentDetalles.objentoimp.getSelectedItemPosition()].isEmpty() ? fragmentDetalles.objetoimpv[fragmentDetalles.objentoimp.getSelectedItemPosition()] : "0");
                params.put("TipoFactor", !fragmentDetalles.tipofactor[fragmentDetalles.tpf.getSelectedItemPosition()].isEmpty() ? fragmentDetalles.tipofactor[fragmentDetalles.tpf.getSelectedItemPosition()] : "0");
                // Kitchen, publish and web-price flags are always sent as "0" from this screen.
                params.put("cocina", "0");
                params.put("Publicar", "0");
                params.put("PrecioWeb", "0");
                return params;
            }
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Uploads the chosen picture as Base64 JPEG, named after the database and product id; for
     * example, database "empresa1" and id "57" give "empresa1-57". On success it clears both
     * bitmaps, shows the result toast and closes the screen. On error it only shows the message,
     * leaving the screen open.
     */
    public void uploadImagen() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.servidor.example/imgNegocios/uploadimgand.php",
                response -> {
                    // Clearing both bitmaps means a later save on this screen does not upload the
                    // picture again.
                    fragmentGeneral.bitmap = null;
                    fragmentGeneral.bitmap2 = null;
                    // mensaje still holds the save code, so 1 reports a creation and any other
                    // value an update.
                    if (mensaje == 1) {
                        Toast.makeText(activity, "Creado correctamente", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Actualizado correctamente", Toast.LENGTH_LONG).show();
                    }
                    // Reset so the save code does not carry over into a later request.
                    mensaje = 0;
                    DialogUtils.dismissProgressDialog(activity);
                    activity.finish();
                }, error -> Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                // bitmap2 is preferred when set; otherwise bitmap is encoded.
                String imagen = fragmentGeneral.bitmap2 == null ? getStringImagen(fragmentGeneral.bitmap) : getStringImagen(fragmentGeneral.bitmap2);
                String nombre = Admin_Menu.basedatos_aux + "-" + id_2;

                Map<String, String> params = new Hashtable<String, String>();
                params.put(KEY_IMAGE, imagen);
                params.put(KEY_NOMBRE, nombre);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with DEFAULT flags, which wrap the output
     * with line breaks; the result is posted as a form field.
     */
    private String getStringImagen(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Runs the blocking HttpURLConnection requests off the main thread. args[0] is the URL and
     * args[1] a code choosing the branch: 9 loads the product, 12 posts a stock-entry header, 13
     * posts its detail. Codes 12 and 13 take three more arguments. A non-numeric code throws
     * NumberFormatException.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Records which branch finished successfully; it stays 0 on any failure or non-200 answer,
         * which sends onPostExecute to its default case.
         */
        int aux;

        /*
         * Background para obtener informacion
         * */
        @Override
        protected String doInBackground(String... args) {
            String cadena = args[0];
            // Code 9: plain GET with a custom User-Agent header; the connection is instrumented
            // for Firebase performance monitoring.
            if (Integer.parseInt(args[1]) == 9) {
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any status other than 200 skips parsing, so aux stays 0 and the method falls
                    // through to return "".
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        // Expects an object with a "Producto" array. Each element appends 31
                        // values, so two elements would give 62 entries with the second product
                        // after the first.
                        JSONObject response = new JSONObject(result.toString());
                        JSONArray jsonArray = response.getJSONArray("Producto");
                        // Cleared first so a repeated load does not append to the previous
                        // product's values.
                        llenarArray.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Missing keys fall back to defaults: "0" for the id and most numbers,
                            // "" for text. Cost, IEPS, prices, stock and minimum are normalized
                            // with StringFormatterNumber; IVA is kept as received.
                            llenarArray.add(jsonObject.optString("ID", "0"));
                            llenarArray.add(jsonObject.optString("Codigo", ""));
                            llenarArray.add(jsonObject.optString("Modelo", ""));
                            llenarArray.add(jsonObject.optString("Descripcion", ""));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("Costo", "0")));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("IEPS", "0")));
                            llenarArray.add(jsonObject.optString("IVA", "0"));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("Precio1", "0")));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("Precio2", "0")));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("Precio3", "0")));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("Precio4", "0")));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("Existencia", "0")));
                            llenarArray.add(Herramientas.StringFormatterNumber(jsonObject.optString("Minimo", "0")));
                            llenarArray.add(jsonObject.optString("ClaveProdServ", ""));
                            llenarArray.add(jsonObject.optString("Unidad", ""));
                            llenarArray.add(jsonObject.optString("ClaveUnidad", ""));
                            llenarArray.add(jsonObject.optString("Clasificacion", ""));
                            llenarArray.add(jsonObject.optString("Marca", ""));
                            llenarArray.add(jsonObject.optString("Proveedor", ""));
                            llenarArray.add(jsonObject.optString("Activo", ""));
                            llenarArray.add(jsonObject.optString("Moneda", ""));
                            llenarArray.add(jsonObject.optString("MonedaManual", ""));
                            llenarArray.add(jsonObject.optString("CostoMoneda", ""));
                            llenarArray.add(jsonObject.optString("Modelo_Interno", ""));
                            llenarArray.add(jsonObject.optString("Inventariar", ""));
                            llenarArray.add(jsonObject.optString("Cocina", ""));
                            llenarArray.add(jsonObject.optString("Publicar", ""));
                            llenarArray.add(jsonObject.optString("PrecioWeb", ""));
                            llenarArray.add(jsonObject.optString("Observaciones", ""));
                            llenarArray.add(jsonObject.optString("ObjetoImp", ""));
                            llenarArray.add(jsonObject.optString("TipoFactor", ""));
                        }
                        // Set only after the whole list is built, so a parse error leaves aux at
                        // 0.
                        aux = 9;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (Integer.parseInt(args[1]) == 12) {
                String ID_entrada = "";
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    // Output must be enabled before connect; the JSON body is then written to the
                    // same connection before the response code is read.
                    urlConnection.connect();
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("Movimiento", "0");
                    jsonParams.put("Usuario", Admin_Menu.usuario_aux);
                    jsonParams.put("Observaciones", "Se añadio desde editar producto");
                    jsonParams.put("Proveedor", args[2]);
                    jsonParams.put("Importe", args[3]);
                    jsonParams.put("Almacen", args[4]);
                    jsonParams.put("basedatos", Admin_Menu.basedatos_aux);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonParams.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());
                        // Only the last element's ID is kept; an empty "entrada" array returns ""
                        // as the entry id.
                        JSONArray jsonArray = response.getJSONArray("entrada");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ID_entrada = jsonObject.getString("ID");
                        }
                        aux = 12;
                        // The entry ID becomes s in onPostExecute, which passes it to the code-13
                        // request.
                        return ID_entrada;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (Integer.parseInt(args[1]) == 13) {
                // Local variable, so the activity's mensaje field used by the save flow is not
                // touched here.
                String mensaje = "";

                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("Movimiento", args[2]);
                    jsonParams.put("Producto", id_2);
                    jsonParams.put("Importe", args[3]);
                    jsonParams.put("Cantidad", args[4]);
                    jsonParams.put("basedatos", Admin_Menu.basedatos_aux);

                    OutputStream outputStream = urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    bufferedWriter.write(jsonParams.toString());
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    int statusCode = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject response = new JSONObject(result.toString());
                        JSONArray jsonArray = response.getJSONArray("edetalle");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Only the last element's Mensaje is returned; onPostExecute treats
                            // "200" as success.
                            mensaje = jsonObject.getString("Mensaje");
                        }
                        aux = 13;
                        return mensaje;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else {
                // An unknown code returns null with aux still 0, so onPostExecute takes the
                // default branch.
                return null;
            }
            // Reached by code 9 on success or failure, and by codes 12 and 13 after an error or a
            // non-200 status.
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        /**
         * Runs on the main thread and branches on aux, not on s, to decide which request just
         * finished.
         */
        @Override
        protected void onPostExecute(String s) {
            switch (aux) {
                case 9:
                    DialogUtils.dismissProgressDialog(activity);
                    // Posting to the main looper defers the fill until after this callback. A
                    // fragment with no view yet is skipped and receives no data.
                    android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        if (fragmentDetalles.getView() != null)
                            fragmentDetalles.llenarDetalles(llenarArray);
                        if (fragmentGeneral.getView() != null)
                            fragmentGeneral.LlenarGeneral(llenarArray);
                        if (fragmentPrecios.getView() != null)
                            fragmentPrecios.llenarDatos(llenarArray);
                    });

                    break;
                case 12:
                    // Second step of the stock entry: s is the entry ID from code 12, sent with
                    // the formatted cost and the stored quantity. The progress dialog stays open
                    // until code 13 finishes.
                    new ObtenerWebService().execute("https://www.servidor.example/wbsEmpresarial/entrada_mDetalles.php", "13", s,
                            Herramientas.StringFormatterNumber(Herramientas.getTextET(fragmentGeneral.costo)),
                            cantidadEntrada
                    );
                    break;
                case 13:
                    DialogUtils.dismissProgressDialog(activity);
                    // The server's Mensaje "200" means the detail was stored; then the screen
                    // closes, otherwise it stays open.
                    if (s.equals("200")) {
                        Toast.makeText(activity, "Se agregó la mercancía", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(activity, "No se agregó correctamente", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // Failures end here with aux 0: s is usually "", so an empty toast shows and
                    // the screen closes.
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }
}
