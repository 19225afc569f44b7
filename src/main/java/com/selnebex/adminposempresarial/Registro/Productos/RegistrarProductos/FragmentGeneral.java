/*
 * Edits the general data of one product: barcode, description, brand and classification, cost,
 * four prices, stock, tax rates, active flag, notes and a picture. onCreateView binds the views.
 * For a new product it loads the brand and classification lists straight away. For an existing
 * product, LlenarGeneral fills the fields from the product row and then starts the same loads plus
 * the picture download. ObtenerWebService fills the spinners and their parallel ID lists in the
 * background, then reapplies the saved brand and classification once the adapters exist. Pictures
 * come from the gallery, the camera, the image search dialog or the server, are fitted to 320 by
 * 240 and kept in bitmap or bitmap2, while edits to cost or tax rates recompute the
 * cost-with-taxes field.
 */
package com.selnebex.adminposempresarial.Registro.Productos.RegistrarProductos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.Dialogo.DialogAgregarMercancias;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Registro.Productos.BusquedaImagenes.DialogBuscarImagen;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the DialogBuscarImagen listener, so a picture chosen in that dialog
 * arrives through obtenerImagen.
 */
public class FragmentGeneral extends Fragment implements DialogBuscarImagen.DialogBuscarImagenListener {

    /**
     * Preview of whichever picture was set last.
     */
    private ImageView imagen;
    private Activity activity;
    public EditText
            codigo_barras, descripcion, costo,
            existencia, precio1, precio2, precio3, precio4, iva, ieps, ciepsiva, observaciones, ganancia;
    public CheckBox activo;
    public Spinner clasificacion, marcas;
    private Button mercancia;
    /**
     * bitmap takes the first picture obtained (picked, captured or downloaded); once it is set,
     * later gallery or camera pictures go to bitmap2, while the image search result replaces both.
     */
    public Bitmap bitmap, bitmap2;
    private final String download = "https://www.servidor-negocio.example/imgNegocios/";
    /**
     * Brand IDs in the same order as the brand spinner entries, with "0" at index 0 for the
     * unassigned entry, so a spinner position maps directly to an ID.
     */
    public ArrayList<String> marcas_array = new ArrayList<>();//para manipular el ID de lainternet se agrega este arreglo
    /**
     * Classification IDs aligned with the classification spinner positions in the same way, "0"
     * first for the unassigned entry.
     */
    public ArrayList<String> clasificaciones_array = new ArrayList<>();//para manipular el ID de lainternet se agrega este arreglo
    public Double utilidad = 0.0;
    /**
     * Stock value as received in LlenarGeneral, kept apart from the editable stock field.
     */
    public String compararExistencia;

    private final int PICK_IMAGE_REQUEST = 1;
    private final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Brand ID of the loaded product, kept so the selection can be applied again after the brand
     * list arrives.
     */
    private String marcas_aux;
    private String clasificacion_aux;
    /**
     * "0" until LlenarGeneral loads a product; any other value marks an existing product and
     * becomes part of the image file name.
     */
    private String idProducto = "0";
    public EditText precio_sugerido;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_prod, container, false);
        activity = getActivity();
        observaciones = view.findViewById(R.id.observaciones);
        ganancia = view.findViewById(R.id.ganancia);
        LinearLayout layout_camera = view.findViewById(R.id.tomarFoto);
        CardView escanear = view.findViewById(R.id.escanear);
        LinearLayout layout_imagen = view.findViewById(R.id.importar);
        LinearLayout tomar_foto = view.findViewById(R.id.tomarFoto);
        LinearLayout buscar_imagen = view.findViewById(R.id.buscarImagen);
        mercancia = view.findViewById(R.id.addMercancia);
        imagen = view.findViewById(R.id.imagen);
        codigo_barras = view.findViewById(R.id.codigo_prod);
        descripcion = view.findViewById(R.id.Descripcion);
        marcas = view.findViewById(R.id.marca);
        clasificacion = view.findViewById(R.id.clasificaciones);
        costo = view.findViewById(R.id.costo);
        precio1 = view.findViewById(R.id.precio1);
        precio2 = view.findViewById(R.id.precio2);
        precio3 = view.findViewById(R.id.precio3);
        precio4 = view.findViewById(R.id.precio4);
        existencia = view.findViewById(R.id.existencia);
        iva = view.findViewById(R.id.iva);
        precio_sugerido = view.findViewById(R.id.precio_sugerido);
        ieps = view.findViewById(R.id.ieps);
        ciepsiva = view.findViewById(R.id.ciepsiva);
        activo = view.findViewById(R.id.activo);

        // One watcher is shared by cost, IVA and IEPS, so an edit to any of the three recomputes
        // the total with taxes.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calcularPrecioTotal();
            }
        };
        costo.addTextChangedListener(textWatcher);
        iva.addTextChangedListener(textWatcher);
        ieps.addTextChangedListener(textWatcher);


        // Opens the goods dialog for the current database; LlenarGeneral makes this button visible
        // once a saved product is loaded.
        mercancia.setOnClickListener(view1 -> {
            DialogAgregarMercancias dialogAgregarMercancias = new DialogAgregarMercancias(Admin_Menu.basedatos_aux);
            dialogAgregarMercancias.show(getActivity().getSupportFragmentManager(), "Dialog agregar mercancias");
        });

        escanear.setOnClickListener(view4 -> escanear());

        tomar_foto.setOnClickListener(view12 -> {
            openCameraOrGallery();
        });

        layout_imagen.setOnClickListener(view13 -> {
            showFileChooser();
        });

        layout_camera.setOnClickListener(view14 -> {
            // Shows a message instead of launching when camera permission is not granted; a
            // capture started here returns under request code 117.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "No tiene permisos de cámara", Toast.LENGTH_SHORT).show();
            } else {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android 12 the capture intent is launched directly; on older versions it is
                // launched only when some activity resolves it, so nothing happens there if no
                // camera app is found.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    startActivityForResult(takePictureIntent, 117);
                } else {
                    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, 117);
                    }
                }
            }
        });

        // The current description is used as the search text; the chosen picture comes back
        // through obtenerImagen.
        buscar_imagen.setOnClickListener(view15 -> {
            String busqueda = Herramientas.getTextET(descripcion);
            DialogBuscarImagen dialogBuscarImagen = new DialogBuscarImagen(busqueda);
            dialogBuscarImagen.setListener(this);
            dialogBuscarImagen.show(getActivity().getSupportFragmentManager(), "Dialog buscar imagen");
        });

        // An id_2 of "0" means a new product: the lists load here, pictures are cleared and stock
        // can be typed in. For an existing product the stock field is locked and loading waits for
        // LlenarGeneral.
        if (ActivityRegistrarActualizarProducto.id_2.equals("0")) {
            cargarWBS();
            bitmap = null;
            bitmap2 = null;
            imagen.setImageBitmap(null);
            existencia.setEnabled(true);
        } else {
            existencia.setEnabled(false);
        }
        return view;
    }

    /**
     * Shows the product picture scaled for the preview. For a loaded product with no replacement
     * picture it starts the server download and scales what bitmap already holds. For a new
     * product it fits bitmap to 240 wide when landscape or 320 high otherwise: 480x320 (ratio 1.5)
     * becomes 240x160, and 300x600 (ratio 0.5) becomes 160x320.
     */
    public void RegresarImagen() {
        if (!idProducto.equals("0")) {
            if (bitmap2 == null) {
                //descargar imagen y asignar en bitmap
                new CargaImagenes().execute(download + Admin_Menu.basedatos_aux + "-" + idProducto + ".png");

                if (bitmap != null) {
                    try {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float aspectRatio = (float) width / height;
                        // Width is fixed at 240 and height follows the ratio, e.g. 320x240 (ratio
                        // 1.333) becomes 240x180.
                        int newWidth = 240;
                        int newHeight = Math.round(newWidth / aspectRatio);
                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imagen.setImageBitmap(bitmap);
                }
            } else {
                // Obtener las dimensiones originales del Bitmap
                try {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float aspectRatio = (float) width / height;
                    int newWidth = (width > height) ? 240 : Math.round(320 * aspectRatio);
                    int newHeight = (width > height) ? Math.round(240 / aspectRatio) : 320;
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imagen.setImageBitmap(bitmap2);
            }
        } else {
            if (bitmap != null) {
                // Obtener las dimensiones originales del Bitmap
                try {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float aspectRatio = (float) width / height;
                    int newWidth = (width > height) ? 240 : Math.round(320 * aspectRatio);
                    int newHeight = (width > height) ? Math.round(240 / aspectRatio) : 320;
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imagen.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Called from CargaImagenes on a background thread. Returns null when the connection fails or
     * the response cannot be decoded as an image, since decodeStream yields null for undecodable
     * data. The connection is wrapped for Firebase Performance monitoring.
     */
    private Bitmap descargarImagen(String imageURL) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageURL);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }

    /**
     * Expects a product row addressed by position: 0 ID, 1 barcode, 3 description, 4 cost, 5 IEPS,
     * 6 IVA, 7 to 10 the four prices, 11 stock, 16 classification ID, 17 brand ID, 19 active flag
     * ("1" means active), 28 notes. A shorter list throws IndexOutOfBoundsException.
     */
    public void LlenarGeneral(ArrayList<String> array) {

        idProducto = array.get(0);
        codigo_barras.setText(array.get(1));
        descripcion.setText(array.get(3));
        costo.setText(Herramientas.StringFormatterMoney(array.get(4)));
        ieps.setText(Herramientas.StringFormatterNumber(array.get(5)));
        iva.setText(Herramientas.StringFormatterMoney(array.get(6)));
        precio1.setText(Herramientas.StringFormatterMoney(array.get(7)));
        precio2.setText(Herramientas.StringFormatterMoney(array.get(8)));
        precio3.setText(Herramientas.StringFormatterMoney(array.get(9)));
        precio4.setText(Herramientas.StringFormatterMoney(array.get(10)));
        compararExistencia = array.get(11);
        existencia.setText(array.get(11));

        // The spinner lists may still be empty here, so this loop can match nothing; the trimmed
        // ID is kept in clasificacion_aux and applied again in ObtenerWebService.onPostExecute
        // when the list arrives.
        clasificacion_aux = array.get(16).trim();
        for (int i = 0; i < clasificaciones_array.size(); i++) {
            if (clasificacion_aux.equals(clasificaciones_array.get(i).trim())) {
                clasificacion.setSelection(i);
                // Pushing i past the size ends the loop at the first match.
                i = clasificaciones_array.size() + 1;
            }
        }

        marcas_aux = array.get(17).trim();
        for (int i = 0; i < marcas_array.size(); i++) {
            if (marcas_aux.equals(marcas_array.get(i).trim())) {
                marcas.setSelection(i);
                i = marcas_array.size() + 1;
            }
        }

        activo.setChecked(array.get(19).equals("1"));
        observaciones.setText(array.get(28));
        marcas_aux = array.get(17).trim();
        clasificacion_aux = array.get(16).trim();

        // Goods can only be added to a product that already has an ID.
        if (!idProducto.equals("0")) {mercancia.setVisibility(View.VISIBLE);}
        // Reloads the lists and, for an existing product, the picture, now that idProducto holds
        // the loaded ID.
        cargarWBS();
    }

    /**
     * Starts the background requests: brands by JSON POST (mode 1), classifications by GET with
     * the database in the query (mode 3) and, when editing an existing product, the picture.
     */
    public void cargarWBS() {
        // Parameters are the URL, the request mode, the "Modo" value sent in the body and the
        // database name.
        new ObtenerWebService().execute("https://www.servidor-negocio.example/wbsEmpresarial/select_marcas.php", "1", "1", Admin_Menu.basedatos_aux);
        new ObtenerWebService().execute("https://www.servidor-negocio.example/wbsEmpresarial/select_clasificaciones.php?basedatos=" + Admin_Menu.basedatos_aux, "3");
        if (!ActivityRegistrarActualizarProducto.id_2.equals("0")) {
            new CargaImagenes().execute(download + Admin_Menu.basedatos_aux + "-" + idProducto + ".png");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns a result only for the scanner's own request code; other
        // codes go to super and then on to the picture checks below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        System.out.println("Entre por primera vez");
        if (result != null) {
            if (result.getContents() != null) {
                codigo_barras.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Gallery picks are letterboxed into 320x240 by bitMapToBitmap; the first one fills
        // bitmap, a later one goes to bitmap2, and the preview shows the newest.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                Bitmap bitmap2 = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                bitmap2 = bitMapToBitmap(bitmap2);
                if (bitmap == null) {
                    bitmap = bitmap2;
                } else {
                    this.bitmap2 = bitmap2;
                }
                imagen.setImageBitmap(bitmap2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("data")) {
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                if (imageBitmap != null) {
                    Bitmap croppedBitmap2 = cropBitmapToCenter(imageBitmap, 320, 240);

                    if (bitmap == null) {
                        bitmap = croppedBitmap2;
                    } else {
                        bitmap2 = croppedBitmap2;
                    }
                    imagen.setImageBitmap(croppedBitmap2);
                }
            }
        }
        // Result of the camera button: the thumbnail in the "data" extra is center-cropped to
        // 320x240 and stored the same way as a gallery pick.
        if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("data")) {
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                imageBitmap = cropBitmapToCenter(imageBitmap, 320, 240);

                if (bitmap == null) {
                    bitmap = imageBitmap;
                } else {
                    bitmap2 = imageBitmap;
                }
                imagen.setImageBitmap(imageBitmap);
            }
        }
    }

    /**
     * Cuts a desiredWidth by desiredHeight window from the middle, e.g. 640x480 with 320x240
     * starts at (160,120). When the source is smaller in either dimension, startX or startY is
     * negative and the bitmap comes back unchanged, so small camera thumbnails keep their own
     * size.
     */
    private Bitmap cropBitmapToCenter(Bitmap bitmap,
                                      int desiredWidth,
                                      int desiredHeight) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        int startX = (originalWidth - desiredWidth) / 2;
        int startY = (originalHeight - desiredHeight) / 2;

        if (startX < 0 || startY < 0) {
            return bitmap;
        }

        int cropWidth = desiredWidth;
        int cropHeight = desiredHeight;

        if (startX + desiredWidth > originalWidth) {
            cropWidth = originalWidth - startX;
        }

        if (startY + desiredHeight > originalHeight) {
            cropHeight = originalHeight - startY;
        }

        return Bitmap.createBitmap(bitmap, startX, startY, cropWidth, cropHeight);
    }

    /**
     * Launches the ZXing scanner on behalf of this fragment, so the result reaches this fragment's
     * onActivityResult and fills the barcode field.
     */
    public void escanear() {
        IntentIntegrator.forSupportFragment(FragmentGeneral.this).initiateScan();
    }

    /**
     * Lets the user pick any image; the result returns under PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona image"), PICK_IMAGE_REQUEST);
    }

    /**
     * Without camera permission this call only requests it and launches nothing.
     */
    private void openCameraOrGallery() {
        // Verificar permisos de cámara
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Solicitar permiso de cámara si no se ha concedido
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            // Crear un intent para seleccionar una imagen
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            // Crear un intent para tomar una foto con la cámara
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When a camera app exists, the chooser lists gallery apps with the camera added as an
            // extra option; either way the result returns under PICK_IMAGE_REQUEST.
            if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Hay una aplicación de cámara disponible
                Intent chooserIntent = Intent.createChooser(galleryIntent, "Seleccionar:");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

                // Iniciar el intent para seleccionar una opción (cámara o galería)
                startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST);
            } else {
                // No hay aplicación de cámara disponible
                // Iniciar el intent para seleccionar una imagen de la galería
                startActivityForResult(galleryIntent, PICK_IMAGE_REQUEST);
            }
        }
    }


    /**
     * Search dialog callback: the drawable is fitted into 320x240 and stored in both bitmap and
     * bitmap2, replacing any earlier picture.
     */
    @Override
    public void obtenerImagen(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        imagen.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        this.bitmap2 = bitmap;
    }


    /**
     * Loads brands or classifications in the background, and type records which list succeeded so
     * onPostExecute knows which spinner to fill. Parameters: [0] URL, [1] mode, and for mode 1
     * also [2] Modo and [3] database.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 when the request throws or answers with a non-OK status.
         */
        int type;
        ArrayList<String> items;
        ArrayAdapter<String> marcas_adap;
        ArrayAdapter<String> clasificaciones_adap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... strings) {
            String cadena = strings[0];
            String resul = "";
            URL url;

            // A non-numeric mode throws NumberFormatException; modes other than 1 and 3 return
            // null without making a request.
            int acc = Integer.parseInt(strings[1]);
            if (acc == 1) {
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setDoInput(true);
                    // Enabling output turns the request into a POST carrying the JSON body written
                    // below.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("Modo", strings[2]);
                    jsonParam.put("basedatos", strings[3]);

                    // Establecer el cuerpo de la solicitud
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Obtener la respuesta
                    int HttpResult = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();

                        JSONObject jsonobject = new JSONObject(result.toString());
                        // The brand list is read from the "insertar" array, each entry giving an
                        // "ID" and a "Descripcion".
                        JSONArray jsonArray = jsonobject.getJSONArray("insertar");
                        items = new ArrayList<>();
                        // The placeholder ID "0" and its label go in first, keeping marcas_array
                        // and items index-aligned. This list is filled on the background thread
                        // and read in onPostExecute on the UI thread.
                        marcas_array.add("0");
                        items.add("-SIN ASIGNAR-");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            marcas_array.add(jsonArray.getJSONObject(i).getString("ID"));
                            items.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        marcas_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, items);
                        type = 1;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } else if (acc == 3) {
                HttpURLConnection urlc = null;
                try {
                    url = new URL(cadena);
                    urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Plain GET; the database name travels in the URL query and the list is read
                    // from the "Clasificaciones" array.
                    urlc.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP"); //use a valid User-Agent
                    StringBuilder result = new StringBuilder();
                    // Obtener la respuesta
                    int HttpResult = urlc.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = new BufferedInputStream(urlc.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                        bufferedReader.close();
                        JSONObject jsonobject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonobject.getJSONArray("Clasificaciones");
                        items = new ArrayList<>();
                        clasificaciones_array.add("0");
                        items.add("-SIN ASIGNAR-");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            clasificaciones_array.add(jsonArray.getJSONObject(i).getString("ID"));
                            items.add(jsonArray.getJSONObject(i).getString("Descripcion"));
                        }
                        clasificaciones_adap = new ArrayAdapter<>(activity, R.layout.spinner_item_datos, items);
                        type = 3;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlc != null) urlc.disconnect();
                }
            } else {
                return null;
            }
            return resul;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread. Cases 1 and 3 attach the adapter built in doInBackground. Any
            // other type, including 0 after a failed request, dismisses the progress dialog, shows
            // the returned text and finishes the host activity.
            switch (type) {
                case 1:
                    marcas.setAdapter(marcas_adap);
                    // The saved selection is reapplied only for a loaded product; marcas_aux is
                    // still null before LlenarGeneral, so this guard also keeps the comparison
                    // from running on it.
                    if (!idProducto.equals("0")) {
                        for (int i = 0; i < marcas_array.size(); i++) {
                            if (marcas_aux.equals(marcas_array.get(i).trim())) {
                                marcas.setSelection(i);
                                i = marcas_array.size() + 1;
                            }
                        }
                    }
                    break;
                case 3:
                    clasificacion.setAdapter(clasificaciones_adap);
                    if (!idProducto.equals("0")) {
                        for (int i = 0; i < clasificaciones_array.size(); i++) {
                            if (clasificacion_aux.equals(clasificaciones_array.get(i).trim())) {
                                clasificacion.setSelection(i);
                                i = clasificaciones_array.size() + 1;
                            }
                        }
                    }
                    break;
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }


    /**
     * Downloads the product image and, when the bitmap field is still empty and the download
     * succeeds, stores it there and shows it.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            // Descargar la imagen desde la URL
            return descargarImagen(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            //asignar la imagen bitmap al imageview
            if (bitmap == null && result != null) {
                bitmap = result;
                imagen.setImageBitmap(result);
            }
        }
    }

    /**
     * Letterboxes into 320x240 on white. Scales by width when the image is relatively wider than
     * 4:3, otherwise by height, then centers it. For example, 1000x500 (ratio 2) scales by 0.32 to
     * 320x160 at y 40, and 300x600 scales by 0.4 to 120x240 at x 100.
     */
    private Bitmap bitMapToBitmap(Bitmap bitmap) {
        int desiredWidth = 320; // Ancho deseado en píxeles
        int desiredHeight = 240; // Altura deseada en píxeles

        Bitmap prueba = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(prueba);

        canvas.drawColor(Color.WHITE); // Fondo blanco

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        float aspectRatio = (float) originalWidth / originalHeight;
        float targetAspectRatio = (float) desiredWidth / desiredHeight;

        float scale = (aspectRatio > targetAspectRatio) ? (float) desiredWidth / originalWidth : (float) desiredHeight / originalHeight;

        int scaledWidth = Math.round(originalWidth * scale);
        int scaledHeight = Math.round(originalHeight * scale);

        int x = (desiredWidth - scaledWidth) / 2;
        int y = (desiredHeight - scaledHeight) / 2;

        Rect dest = new Rect(x, y, x + scaledWidth, y + scaledHeight);
        canvas.drawBitmap(bitmap, null, dest, null);
        return prueba;
    }

    /**
     * Same fit as bitMapToBitmap, for a drawable. One without a positive intrinsic width and
     * height is treated as 320x240, so its scale is 1 and it fills the canvas.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int desiredWidth = 320; // Ancho deseado en píxeles
        int desiredHeight = 240; // Altura deseada en píxeles

        Bitmap prueba = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(prueba);

        canvas.drawColor(Color.WHITE); // Fondo blanco

        // Sin tamaño intrínseco se dibuja ocupando todo el lienzo
        int originalWidth = desiredWidth;
        int originalHeight = desiredHeight;

        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            originalWidth = drawable.getIntrinsicWidth();
            originalHeight = drawable.getIntrinsicHeight();
        }

        float aspectRatio = (float) originalWidth / originalHeight;
        float targetAspectRatio = (float) desiredWidth / desiredHeight;

        float scale = (aspectRatio > targetAspectRatio) ? (float) desiredWidth / originalWidth : (float) desiredHeight / originalHeight;

        int scaledWidth = Math.round(originalWidth * scale);
        int scaledHeight = Math.round(originalHeight * scale);

        int x = (desiredWidth - scaledWidth) / 2;
        int y = (desiredHeight - scaledHeight) / 2;

        // The bounds set where draw paints on the canvas, centering the scaled drawable.
        drawable.setBounds(x, y, x + scaledWidth, y + scaledHeight);
        drawable.draw(canvas);
        return prueba;
    }

    /**
     * Cost plus each tax as cost times rate, with rates taken as fractions: cost 100 with IVA 0.16
     * and IEPS 0.08 gives 124. The result is written into ciepsiva.
     */
    private void calcularPrecioTotal(){
        double costoValor = Herramientas.StringParseToDouble(Herramientas.getTextET(costo));
        double ivaValor = Herramientas.StringParseToDouble(Herramientas.getTextET(iva));
        double iepsValor = Herramientas.StringParseToDouble(Herramientas.getTextET(ieps));
        double total = (costoValor + (costoValor * ivaValor) + (costoValor * iepsValor));
        ciepsiva.setText(Herramientas.StringFormatterNumber(total));
    }



}
