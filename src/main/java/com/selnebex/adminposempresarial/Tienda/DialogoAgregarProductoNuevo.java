package com.selnebex.adminposempresarial.Tienda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.ClasesyAdaptadores.ModeloGenericoSpinner2;
import com.selnebex.adminposempresarial.Dialogo.Entrada_Texto;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Registro.Productos.BusquedaImagenes.DialogBuscarImagen;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the image search dialog's listener so the image chosen there comes back through
 * obtenerImagen; views, lists and the photo are fields because several asynchronous callbacks
 * share them.
 */
public class DialogoAgregarProductoNuevo extends AppCompatDialogFragment implements  DialogBuscarImagen.DialogBuscarImagenListener{

    /**
     * Receives the saved product's code and description once the image upload request ends.
     * uploadImagen calls it without a null check, so it has to be set through
     * setDialogoAgregarProductoListener before a product is saved.
     */
    public interface DialogoAgregarProductoListener{
        void obtenerProducto(String codigo, String descripcion);

    }
    private DialogoAgregarProductoListener listener;
    private EditText codigoET, descripcionET, precioET, existenciasET,  claveSat;
    private Spinner marcasSP, clasificacionesSP, clave_unidad_sat;
    private Activity activity;
    private ImageView imagen, editarimagen;
    private ArrayAdapter<String> marcas_adap, clasificaciones_adap, clave_unidad_adap;
    /**
     * Parallel lists: index i of marcas_array holds the server ID whose text is at index i of
     * marcas_descripcion. The spinner shows the descriptions, so its selected position maps
     * straight to an ID. Index 0 is the "0" / -SIN ASIGNAR- entry added on each load.
     */
    public static ArrayList<String> marcas_array = new ArrayList<>();
    public static ArrayList<String> marcas_descripcion = new ArrayList<>();
    /**
     * Same parallel layout as the brand lists, for classifications. Being static, these lists
     * outlive a single dialog and are emptied by ObtenerClasificaciones and limpiar.
     */
    public static ArrayList<String> clasificaciones_array = new ArrayList<>();
    public static ArrayList<String>   clasificaciones_descripcion = new ArrayList<>();
    /**
     * The first three fill the form. basedatos is sent by the brand and classification requests.
     * id_2 starts at "0" and is replaced by the product id that the save request returns, before
     * the image name is built.
     */
    private String codigobarra, descripcion,precio,basedatos,id_2;
    private final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Every chooser in this class is started with this request code, whether it shows the gallery
     * or offers the camera. onActivityResult tells the two apart by what the result Intent
     * carries.
     */
    private final int PICK_IMAGE_REQUEST = 1;
    /**
     * Units of measure, in the same order as the descriptions in the unit spinner, so the spinner
     * position indexes this list to find the Clave sent as ClaveUnidad.
     */
    private final ArrayList<ModeloGenericoSpinner2> listaUnidadesMedida = new ArrayList<>();

    /**
     * The single current product photo. It is written by the URL download, a gallery or camera
     * result, the image search and the rotate button, and read when the image is uploaded; null
     * means no photo.
     */
    private Bitmap bitmap = null;
    /**
     * Empty defaults leave the form blank, and the list requests then send an empty basedatos
     * value.
     */
    public DialogoAgregarProductoNuevo(){
        codigobarra = "";
        descripcion = "";
        precio = "";
        basedatos = "";
        id_2 = "0";
    }
    /**
     * Prefills code, description and price; basedatos2 becomes the database name sent by the brand
     * and classification requests.
     */
    public DialogoAgregarProductoNuevo(String Codigo_Barras, String Descripcion, String Precio, String basedatos2){
        codigobarra = Codigo_Barras;
        descripcion = Descripcion;
        precio = Precio;
        basedatos = basedatos2;
        id_2 = "0";
    }
    /**
     * Same as the four-argument constructor, plus downloading and scaling the image at url through
     * CargaImagenes.
     */
    public DialogoAgregarProductoNuevo(String Codigo_Barras, String Descripcion, String Precio, String basedatos2, String url ){
        codigobarra = Codigo_Barras;
        descripcion = Descripcion;
        precio = Precio;
        basedatos = basedatos2;
        id_2 = "0";
        // llamar para cargar la imagen;
        CargaImagenes cargaImagenes = new CargaImagenes();
        // The download starts in the constructor, before onCreateDialog. doInBackground writes the
        // bitmap field from a worker thread, and onPostExecute writes to imagen and editarimagen,
        // which onCreateDialog assigns; a download done before them is shown by onCreateDialog.
        cargaImagenes.execute(url);


    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Wraps the inflated layout in an AlertDialog. The transparent window background lets the
        // layout draw its own background.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogo_agregar_producto, null);

        builder.setView(view).setView(view).setTitle("Agregar producto");
        // The builder and the fragment are both made non-cancelable, so back presses and outside
        // taps do not close the dialog; in this class only cancelar or a successful save dismiss
        // it.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        codigoET = view.findViewById(R.id.codigobarra);
        descripcionET = view.findViewById(R.id.descripcion);
        precioET = view.findViewById(R.id.precio);
        existenciasET = view.findViewById(R.id.existencia);
        clave_unidad_sat = view.findViewById(R.id.clave_unidad_sat);
        claveSat = view.findViewById(R.id.claveSat);
        Button girar_foto = view.findViewById(R.id.girar_foto);

        Button cancelar = view.findViewById(R.id.cancela);
        Button agregar = view.findViewById(R.id.agregar);
        Button agregar_marca = view.findViewById(R.id.agregar_marca);
        Button agregar_clasificaciones = view.findViewById(R.id.agregar_clasificaciones);
        marcasSP = view.findViewById(R.id.marcaSP);
        clasificacionesSP = view.findViewById(R.id.ClasificacionSP);
        imagen = view.findViewById(R.id.imagen);
        editarimagen = view.findViewById(R.id.editarimagen);
        if (bitmap != null) {
            imagen.setImageBitmap(bitmap);
            editarimagen.setImageResource(R.drawable.editar_foto);
        }

        codigoET.setText(codigobarra);
        descripcionET.setText(descripcion);
        precioET.setText(precio);

        // Touch can't edit the barcode field; its text comes from the constructor or from a scan
        // result in onActivityResult.
        codigoET.setClickable(false);
        codigoET.setFocusable(false);

        // The three requests run asynchronously and may answer in any order. Until its response
        // arrives, each spinner has no adapter and no selection.
        ObtenerMarcas();
        ObtenerClasificaciones();
        ObtenerUnidadesMedida();

        editarimagen.setOnClickListener(view1 -> {
            showFileChooser();
        });
        // Replaces the listener set just above, so a tap on the edit icon opens the image options
        // menu.
        editarimagen.setOnClickListener(this::showPopup);

        // Clearing the static lists on cancel means the next dialog starts with empty lists until
        // its own requests refill them.
        cancelar.setOnClickListener(view1 -> {
            limpiar();
            getDialog().dismiss();
        });
        // Each tap rotates the current photo 90 degrees clockwise, so a 320x240 bitmap becomes
        // 240x320 and four taps restore it. With no photo the tap does nothing.
        girar_foto.setOnClickListener(view1 -> {
            if(bitmap !=null){
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap , 0,0 ,bitmap.getWidth(), bitmap.getHeight(),matrix,true);
                imagen.setImageBitmap(bitmap);
            }
        });
        agregar.setOnClickListener(view1 -> {
            String pre = precioET.getText().toString();
            String ext = existenciasET.getText().toString();
            String des = descripcionET.getText().toString();
            // Price, stock and description must be non-empty and a unit listed; the code field is
            // not checked here.
            if (!pre.isEmpty() && !ext.isEmpty() && !des.isEmpty() && clave_unidad_sat.getSelectedItemPosition() >= 0) {
                // Sends the form and, on success, uploads the photo and closes the dialog;
                // otherwise the dialog stays open with its data.
                Crear_Acualizar_Productos();
            } else {
                Toast.makeText(activity, "Rellene los campos", Toast.LENGTH_SHORT).show();
            }
        });
        // Opens Entrada_Texto with a title, a button label and the MARCA value under "menu", all
        // passed in its arguments bundle.
        agregar_marca.setOnClickListener(view1 -> {
            Bundle bundle = new Bundle();
            bundle.putString("titulo", "CREAR MARCA");
            bundle.putString("boton", "CREAR");
            bundle.putString("menu", "MARCA");
            Entrada_Texto entrada_texto = new Entrada_Texto();
            entrada_texto.setCancelable(false);
            entrada_texto.setArguments(bundle);
            entrada_texto.show(getFragmentManager(), "Entrada_Texto");
        });
        // Same as the brand button, with CLASIFICACIONES under "menu".
        agregar_clasificaciones.setOnClickListener(view1 -> {
            Bundle bundle = new Bundle();
            bundle.putString("titulo", "CREAR CLASIFICACION");
            bundle.putString("boton", "CREAR");
            bundle.putString("menu", "CLASIFICACIONES");
            Entrada_Texto entrada_texto = new Entrada_Texto();
            entrada_texto.setArguments(bundle);
            entrada_texto.setCancelable(false);
            entrada_texto.show(getFragmentManager(), "Entrada_Texto");
        });
        return alert;
    }

    /**
     * Shows the image options menu anchored to the tapped view. Each item starts one image source,
     * and its image comes back through onActivityResult or obtenerImagen. The listener returns
     * true for every item, which marks the click as handled.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.opcionesimagen, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.importar) {
                // CargarImagenTask only shows the current bitmap again and sets the edit or add
                // icon before the gallery chooser opens; the picked file arrives later in
                // onActivityResult.
                CargarImagenTask task = new CargarImagenTask();
                task.execute();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Selecciona image"), PICK_IMAGE_REQUEST);
                return true;
            } else if(id == R.id.buscarImagen){
                // The search dialog gets the current description text. Because this fragment is
                // registered as its listener, the chosen image returns through obtenerImagen.
                DialogBuscarImagen buscar_imagen = new DialogBuscarImagen(Herramientas.getTextET(descripcionET));
                buscar_imagen.setListener(this);
                buscar_imagen.show(getActivity().getSupportFragmentManager(), "Dialog buscar imagen");
                return true;
            } else if(id == R.id.tomarFoto){

                // verificar permiso de camara primero
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Without camera permission this branch only asks the activity for it, with
                    // request code 1, and ends without opening a chooser.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent intentGet = new Intent(Intent.ACTION_GET_CONTENT);
                    intentGet.setType("image/*");

                    // Intent para tomar foto con cámara
                    Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Verificar si hay app de camara instalada
                    if (intentCapture.resolveActivity(activity.getPackageManager()) != null) {
                        // The chooser lists the gallery apps found through ACTION_GET_CONTENT and
                        // adds the camera as an extra option. Both answer under
                        // PICK_IMAGE_REQUEST: a gallery pick brings a Uri, while a camera capture
                        // brings a "data" thumbnail extra.
                        Intent chooser = Intent.createChooser(intentGet, "Seleccionar:");
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCapture});
                        startActivityForResult(chooser, PICK_IMAGE_REQUEST);
                    } else {
                        // With no camera app installed, only the gallery picker is opened.
                        startActivityForResult(intentGet, PICK_IMAGE_REQUEST);
                    }
                }
            }
            return true;
        });
        popup.show();//showing popup menu
    }

        @Override
        public void obtenerImagen(Drawable imagen) {
        // Images from the search dialog are letterboxed to 320x240. Like picks, this always
        // replaces bitmap, the image that is rotated and uploaded.
        Bitmap bitmap1 = drawableToBitmap(imagen);
        this.imagen.setImageBitmap(bitmap1);
        bitmap = bitmap1;
    }


    // Convierte un Drawable a Bitmap redimensionado a 320x240 manteniendo aspecto
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Letterboxes the drawable into a 320x240 white bitmap. The scale is the smaller of the
        // two ratios, so the whole image fits. Example: a 640x640 drawable gives min(0.5, 0.375) =
        // 0.375, so it is drawn at 240x240 at left 40, top 0.
        final int TARGET_WIDTH = 320;
        final int TARGET_HEIGHT = 240;

        // Crear un Bitmap con fondo blanco
        Bitmap bitmap = Bitmap.createBitmap(TARGET_WIDTH, TARGET_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // Obtener ancho y alto intrinseco del drawable
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as color drawables, which report -1, get scale 1
        // and fill the whole 320x240 area.
        if (width <= 0 || height <= 0) {
            width = TARGET_WIDTH;
            height = TARGET_HEIGHT;
        }

        // Calcular escalado proporcional para que entre en el bitmap destino
        float scale = Math.min((float) TARGET_WIDTH / width, (float) TARGET_HEIGHT / height);

        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);

        // Centrar el drawable en el canvas
        int left = (TARGET_WIDTH - scaledWidth) / 2;
        int top = (TARGET_HEIGHT - scaledHeight) / 2;

        drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        drawable.draw(canvas);

        return bitmap;
    }

    //esta funcion combierte la imagen Bitmap a una imagen de 320x240
    private Bitmap bitMapToBitmap(Bitmap bitmap1) {
        // Same letterboxing as drawableToBitmap, for a Bitmap. A 4000x3000 photo gives scale 0.08
        // and fills 320x240 exactly. A 1080x1920 portrait gives min(0.296, 0.125) = 0.125, so it
        // is drawn at 135x240 with left (320-135)/2 = 92.
        final int TARGET_WIDTH = 320;
        final int TARGET_HEIGHT = 240;

        // Crear un nuevo Bitmap con fondo blanco de 320x240
        Bitmap resizedBitmap = Bitmap.createBitmap(TARGET_WIDTH, TARGET_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.drawColor(Color.WHITE);

        // Calcular tamaño proporcional de la imagen original manteniendo aspecto
        int origWidth = bitmap1.getWidth();
        int origHeight = bitmap1.getHeight();

        float scale = Math.min((float) TARGET_WIDTH / origWidth, (float) TARGET_HEIGHT / origHeight);
        int scaledWidth = Math.round(origWidth * scale);
        int scaledHeight = Math.round(origHeight * scale);

        // Calcular posición para centrar en canvas
        int left = (TARGET_WIDTH - scaledWidth) / 2;
        int top = (TARGET_HEIGHT - scaledHeight) / 2;

        // Dibujar la imagen escalada y centrada en el canvas sobre fondo blanco
        canvas.drawBitmap(bitmap1, null, new Rect(left, top, left + scaledWidth, top + scaledHeight), null);

        // Devolver el bitmap final con fondo blanco y tamaño fijo
        return resizedBitmap;
    }


    //aqui se obtiene la url de un intent o la foto tomada con la camara y se realiza lo correspondiente al momento de su resultado
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns a result only for ZXing's own request code. Image results
        // therefore get null here and are passed to super. A scan with contents replaces the code
        // field, and a cancelled scan with null contents changes nothing.
        IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        System.out.println("Entre por primera vez");
        if (result != null) {
            if (result.getContents() == null) {

            } else {
                codigoET.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Imagen desde galería
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // A gallery pick returns its image as a content Uri. The full-size image is decoded
            // and then letterboxed to 320x240 by bitMapToBitmap.
            Uri filePath = data.getData();
            try {
                Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                Bitmap resizedBitmap = bitMapToBitmap(selectedBitmap);
                // bitmap, the image that is rotated and uploaded, is replaced by each new pick so
                // it matches what the ImageView shows.
                bitmap = resizedBitmap;
                imagen.setImageBitmap(resizedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "No se pudo cargar la imagen", Toast.LENGTH_SHORT).show();
            }
        }
        // Imagen desde camara
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("data")) {
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                if (imageBitmap != null) {
                    // The camera thumbnail is center-cropped rather than letterboxed. A thumbnail
                    // smaller than 320x240 in either dimension is kept at its own size.
                    imageBitmap = cropBitmapToCenter(imageBitmap, 320, 240); //Metodo para mantener el formato de la imagen
                    bitmap = imageBitmap;
                    imagen.setImageBitmap(imageBitmap);
                }
            }
        }
        //Obtener imagen desde intent de captura
        int REQUEST_IMAGE_CAPTURE = 117;
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("data")) {
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                imageBitmap = cropBitmapToCenter(imageBitmap, 320, 240);
                bitmap = imageBitmap;
                imagen.setImageBitmap(imageBitmap);
            }
        }
    }

    //Metodo para cortar tomar el centro de la imagen original
    private Bitmap cropBitmapToCenter(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        // Cuts a targetWidth x targetHeight window from the middle of the source. Example: a
        // 480x360 source gives start (80, 60) and a 320x240 crop. A 200x150 source, or one that is
        // wider but shorter than the target, gets a negative start and is returned unchanged.
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        // Calcular el inicio del recorte
        int startX = (sourceWidth - targetWidth) / 2;
        int startY = (sourceHeight - targetHeight) / 2;
        // Asegurarse de que el inicio sea >= 0
        if (startX < 0 || startY < 0) {
            // El sourceBitmap no es lo suficientemente grande
            return sourceBitmap;
        }
        // Asegurarse de que el ancho y alto no se salgan del bitmap original
        int croppedWidth = (startX + targetWidth > sourceWidth) ? sourceWidth - startX : targetWidth;
        int croppedHeight = (startY + targetHeight > sourceHeight) ? sourceHeight - startY : targetHeight;
        return Bitmap.createBitmap(sourceBitmap, startX, startY, croppedWidth, croppedHeight);
    }

    /**
     * Clears the static brand lists at once, then refills them when the POST answers: first the
     * "0" / -SIN ASIGNAR- entry, then each row of the "insertar" array. Only after that does the
     * spinner get a new adapter. Example: two rows give IDs [0, a, b], with their descriptions at
     * the same positions. Sends basedatos and Modo=1.
     */
    public void ObtenerMarcas(){
        marcas_descripcion.clear();
        marcas_array.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servicios.example/wbsEmpresarial/select_marcas_post.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray productosObjects = object.getJSONArray("insertar");
                marcas_array.add("0");
                marcas_descripcion.add("-SIN ASIGNAR-");
                for (int x = 0; x < productosObjects.length(); x++) {
                    JSONObject producto = productosObjects.getJSONObject(x);
                    marcas_array.add(producto.getString("ID"));
                    marcas_descripcion.add(producto.getString("Descripcion"));
                }
                marcas_adap = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,marcas_descripcion);
                marcasSP.setAdapter(marcas_adap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("Modo", "1");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Same pattern as ObtenerMarcas, reading the "Clasificaciones" array and sending only
     * basedatos.
     */
    private void ObtenerClasificaciones(){
        clasificaciones_descripcion.clear();
        clasificaciones_array.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servicios.example/wbsEmpresarial/select_clasificaciones_post.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray productosObjects = object.getJSONArray("Clasificaciones");

                clasificaciones_array.add("0");
                clasificaciones_descripcion.add("-SIN ASIGNAR-");
                for(int x=0;x<productosObjects.length();x++){
                    JSONObject producto = productosObjects.getJSONObject(x);
                    clasificaciones_array.add(producto.getString("ID"));
                    clasificaciones_descripcion.add(producto.getString("Descripcion"));
                }
                clasificaciones_adap = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,clasificaciones_descripcion);
                clasificacionesSP.setAdapter(clasificaciones_adap);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            error.printStackTrace();
        }){
            protected Map<String, String> getParams(){
                Map<String, String>  parametros = new HashMap<>();
                parametros.put("basedatos",basedatos);
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the form as a new product. Spaces are stripped from the whole response before it is
     * parsed, and a parse failure leaves resultado at 0, which is reported as an error with the
     * raw response logged.
     */
    private void Crear_Acualizar_Productos(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servicios.example/wbsEmpresarial/actualizar_productos6.php", response -> {
            int resultado = 0;
            try {
                JSONObject object = new JSONObject(response.replace(" ", ""));
                resultado = object.getInt("Resultado");
                id_2 = object.getString("Producto");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On success the steps run in this order: the static lists are cleared, the image
            // upload is queued with the code and description read now, and the dialog is
            // dismissed. id_2 has already been set from Producto, so the image is named after the
            // new product.
            if(resultado==1){
                Toast.makeText(activity, "Creado Correctamente", Toast.LENGTH_SHORT).show();
                limpiar();
                uploadImagen(codigoET.getText().toString(), descripcionET.getText().toString());
                getDialog().dismiss();
            }else {
                Toast.makeText(activity, "Error al crear", Toast.LENGTH_SHORT).show();
                Log.e("Crear_Acualizar_Productos: ", response );
            }

        }, error -> {
            // A network failure only shows a toast; the dialog stays open so the user can retry.
            Toast.makeText(activity, "Error al crear", Toast.LENGTH_SHORT).show();
        }){
            // Volley calls this when it sends the request, so the field texts and spinner
            // positions are read at that moment. Marca and Clasificacion turn the spinner position
            // into the ID at the same index of the parallel static list, and ClaveUnidad does the
            // same with listaUnidadesMedida. Values the form doesn't show are sent as fixed
            // values, such as Unidad 219, Moneda 90 and IVA 0.16.
            protected Map<String, String> getParams(){
                Map<String, String>  parametros = new HashMap<>();
                parametros.put("Codigo",codigoET.getText().toString());
                parametros.put("Descripcion",descripcionET.getText().toString());
                // Position 0 is -SIN ASIGNAR-, which sends "0".
                parametros.put("Marca",marcas_array.get(marcasSP.getSelectedItemPosition()));
                parametros.put("Modelo","0");
                parametros.put("Observaciones","0");
                parametros.put("Precio1",precioET.getText().toString());
                parametros.put("Precio2","0");
                parametros.put("Precio3","0");
                parametros.put("Precio4","0");
                parametros.put("Unidad","219");
                parametros.put("Clasificacion",clasificaciones_array.get(clasificacionesSP.getSelectedItemPosition()));
                parametros.put("Activo","1");
                parametros.put("Usuario",Admin_Menu.usuario_aux);
                parametros.put("Moneda","90");
                parametros.put("Inventariar","1");
                parametros.put("IVA","0.16");
                parametros.put("PrecioSugerido","0");
                parametros.put("Costo","0");
                parametros.put("Monedero","0");
                parametros.put("Proveedor","0");
                parametros.put("Modelo_Interno","0");
                parametros.put("IEPS","0");
                parametros.put("ClaveProdServ",Herramientas.getTextET(claveSat));
                parametros.put("ClaveUnidad",listaUnidadesMedida.get(clave_unidad_sat.getSelectedItemPosition()).getID());
                parametros.put("Banxico","1");
                parametros.put("MonedaManual","0");
                parametros.put("CostoMoneda","0");
                parametros.put("Ciepsiva","0");
                parametros.put("Existencia",existenciasET.getText().toString().trim());
                parametros.put("Minimo","0");
                parametros.put("id","0");
                parametros.put("utilidadesModificadas","0");
                parametros.put("factorUPrecio1","0");
                parametros.put("factorUPrecio2","0");
                parametros.put("factorUPrecio3","0");
                parametros.put("factorUPrecio4","0");
                parametros.put("basedatos",Admin_Menu.basedatos_aux);
                parametros.put("ObjetoImp","02");
                parametros.put("TipoFactor","Tasa");
                parametros.put("cocina","0");
                parametros.put("Publicar","0");
                parametros.put("PrecioWeb","1");
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the brand spinner from the current static lists. Exceptions are caught and logged,
     * such as the one raised when this runs before onCreateDialog has assigned the spinner.
     */
    public void setAdapterMarcas(){
        try{
            marcasSP.setAdapter(null);
            marcas_adap = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,marcas_descripcion);
            marcasSP.setAdapter(marcas_adap);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Empties only the static brand and classification lists; the units list and the photo are
     * kept.
     */
    private void limpiar(){
        clasificaciones_descripcion.clear();
        clasificaciones_array.clear();
        marcas_descripcion.clear();
        marcas_array.clear();
    }

    /**
     * Rebuilds the classification spinner from the current static lists, with the same
     * catch-and-log handling as setAdapterMarcas.
     */
    public void setAdapterClasificaciones() {
        try {
            clasificacionesSP.setAdapter(null);
            clasificaciones_adap  = new ArrayAdapter<>(activity,R.layout.spinner_item_datos,clasificaciones_descripcion);
            clasificacionesSP.setAdapter(clasificaciones_adap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Stores the callback that uploadImagen calls when the image request ends.
     */
    public void setDialogoAgregarProductoListener(DialogoAgregarProductoListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a gallery picker under PICK_IMAGE_REQUEST; the result goes to the Uri block of
     * onActivityResult.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona imagen"), PICK_IMAGE_REQUEST);
    }

    /**
     * Runs on the CargaImagenes worker thread. It returns null after any IOException (a malformed
     * URL, a failed connection or an error status) and also when the stream can't be decoded as an
     * image. The connection is wrapped by Firebase Performance so the request is measured, and
     * disconnect in finally runs on success and on failure.
     */
    private Bitmap descargarImagen(String urlString) {
        Bitmap imagen = null;
        HttpURLConnection conexion = null;
        try {
            URL url = new URL(urlString);
            conexion = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conexion.connect();
            InputStream input = conexion.getInputStream();
            imagen = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conexion != null) conexion.disconnect();
        }
        return imagen;
    }

    // Método para convertir Bitmap a String (Base64)
    private String getStringImagen(Bitmap foto) {
        // Compresses the bitmap as JPEG at quality 100 and returns the bytes in Base64.
        // Base64.DEFAULT breaks lines every 76 characters.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imagenByte = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imagenByte, Base64.DEFAULT);
    }

    // Método para subir la imagen al servidor
    private void uploadImagen(String codigo, String descripcion) {
        // Success and error both call the listener with the same values, so the caller hears that
        // the product was saved whether or not its image arrived. The photo and name are built in
        // getParams when Volley sends the request, from the bitmap as it is then. The name is the
        // database name, a hyphen and id_2, for example db-57.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servicios.example/imgNegocios/uploadimgand.php",
                response -> listener.obtenerProducto(codigo, descripcion),
                error -> listener.obtenerProducto(codigo, descripcion)) {
            @Override
            protected Map<String, String> getParams() {
                String foto = getStringImagen(bitmap);  // Convertir Bitmap a String
                String nombre = Admin_Menu.basedatos_aux + "-" + id_2;  // Crear nombre a partir de la base de datos y el ID del producto
                Map<String, String> parametros = new Hashtable<>();
                parametros.put("foto", foto);  // Enviar la imagen convertida
                parametros.put("nombre", nombre);  // Enviar el nombre de la imagen
                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Downloads the constructor's image URL and scales it on a worker thread, then shows it on the
     * main thread if the views exist by then.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Fits the image by its longer side: landscape images get width 240, all others height
            // 320. Example: 800x600 (ratio 1.333) becomes 240x180, 600x800 (ratio 0.75) becomes
            // 240x320, and a 500x500 square becomes 320x320.
            String url = params[0];
            bitmap = descargarImagen(url);  // Tu método para descargar la imagen

            if (bitmap != null) {
                // Calcula la proporción original
                float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

                // Define nuevas dimensiones manteniendo la proporción sin dejar fondo
                int nuevoAncho;
                int nuevoAlto;

                if (bitmap.getWidth() > bitmap.getHeight()) {
                    // Imagen horizontal: Ajustar al ancho
                    nuevoAncho = 240;
                    nuevoAlto = Math.round(240 / aspectRatio);
                } else {
                    // Imagen vertical o cuadrada: Ajustar al alto
                    nuevoAlto = 320;
                    nuevoAncho = Math.round(320 * aspectRatio);
                }

                // Escala la imagen manteniendo su relación de aspecto y sin dejar fondo
                bitmap = Bitmap.createScaledBitmap(bitmap, nuevoAncho, nuevoAlto, true);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Establecer la imagen en el ImageView
            if (imagen == null) return;
            // The edit icon shows when the outer photo is set; otherwise the add icon shows.
            imagen.setImageBitmap(bitmap);
            // Cambiar el icono de edición si se cargó una imagen válida
            if (DialogoAgregarProductoNuevo.this.bitmap != null) {
                // Si hay imagen, mostrar ícono de editar
                editarimagen.setImageResource(R.drawable.editar_foto);
            } else {
                // Si no hay imagen, mostrar ícono de agregar
                editarimagen.setImageResource(R.drawable.agregar_foto);
            }
        }
    }

    /**
     * Reads the current bitmap in the background, then on the main thread shows it and picks the
     * edit icon if a photo exists or the add icon if not; it does no loading of its own.
     */
    private class CargarImagenTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return bitmap;  // Retorna el bitmap que ya tienes (si ya lo tienes)
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Establecer la imagen en el ImageView
            imagen.setImageBitmap(bitmap);

            // Cambiar el icono de edición si se cargó una imagen válida
            if (DialogoAgregarProductoNuevo.this.bitmap != null) {
                // Si hay imagen, mostrar ícono de editar
                editarimagen.setImageResource(R.drawable.editar_foto);
            } else {
                // Si no hay imagen, mostrar ícono de agregar
                editarimagen.setImageResource(R.drawable.agregar_foto);
            }
        }
    }

    /**
     * Fills listaUnidadesMedida from the "Unidades" array, where optString gives "" for a missing
     * key, then sets an adapter of descriptions in the same order. The adapter is set even when
     * parsing fails, holding the units read so far. On a network error the spinner loses its
     * adapter, so its position is -1 and the add button refuses to save.
     */
    private void ObtenerUnidadesMedida(){
        listaUnidadesMedida.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tienda-servicios.example/wbsEmpresarial/Obtener_Unidades_Medida.php", response -> {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray productosObjects = object.getJSONArray("Unidades");
                for(int x=0;x<productosObjects.length();x++){
                    JSONObject jsonObject = productosObjects.getJSONObject(x);
                    ModeloGenericoSpinner2 modeloGenericoSpinner = new ModeloGenericoSpinner2(
                            jsonObject.optString("Clave"),
                            jsonObject.optString("Descripcion")
                    );
                    listaUnidadesMedida.add(modeloGenericoSpinner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<String> lista = new ArrayList<>();
            for (int i = 0; i <listaUnidadesMedida.size(); i++){
                lista.add(listaUnidadesMedida.get(i).getDescripcion());
            }

            clave_unidad_adap  = new ArrayAdapter<>(activity,R.layout.spinner_item_datos, lista);
            clave_unidad_sat.setAdapter(clave_unidad_adap);
        }, error -> {
            clave_unidad_sat.setAdapter(null);
        }){
            // The units request sends no parameters.
            protected Map<String, String> getParams(){
                Map<String, String>  parametros = new HashMap<>();

                return parametros;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


}
