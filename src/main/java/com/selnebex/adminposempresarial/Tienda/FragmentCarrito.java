/*
 * Runs the shopping cart screen of the store. It fills one list of cart rows from four sources:
 * camera scans, keyed or hardware-scanner codes, catalog and product dialogs, and server lookups.
 * It applies general and per-line discounts, general price increases and price-list changes to
 * those rows. Every row change is made in place on lstModeloCarrito, which the adapter displays,
 * and most paths then call the host's ActualizarCarritos so the host can refresh totals and views.
 * Quotations are saved by serializing the rows and posting them to the server, and the host is
 * told to clear the cart afterwards.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selnebex.adminposempresarial.Admin_Menu;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.selnebex.adminposempresarial.Utils.SoundPlayer;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the cart adapter and from several dialogs. Each callback edits rows of
 * lstModeloCarrito by list position or by product ID, and most then notify the host through
 * listenerFragmentCarrito. Rows carry a descuentoGeneral marker: 0 means no discount, 1 means a
 * cart-wide discount from crearDescuento, and 2 means a per-line discount from AplicarDescuento.
 * General discounts skip rows marked 2.
 */
public class FragmentCarrito extends Fragment implements
        DialogCarritoCotizaciones.CarritoCotizacionesListener,
        DialogoAgregarProductoNuevo.DialogoAgregarProductoListener,
        DialogTIendaCotizacionesSeleccionImpuestos.listenerDialogTiendaCotizacionesSeleccionImpuestos,
        DialogCarritoDescuentoGeneral.listenerDialogCarritoDescuentoGeneral,
        AdaptadorListaCarrito.OnItemClickListener,
        DialogoAgregarProducto.Dialogo_anadirListener,
        DialogoCambiarPreciosProductos.ListenerDialogoCambiarPreciosProductos,
        DialogCarritoAumentoGeneral.ListenerCarritoAumentoGeneral {
    public RecyclerView myrv;
    public TextView tvtotal, total;
    public EditText barraManual, cantidadManual;
    public AdaptadorListaCarrito myAdapter;
    /**
     * The same list instance is handed to AdaptadorListaCarrito, so in-place edits show up once
     * the adapter is notified. New rows are inserted at index 0, so the newest product is listed
     * first.
     */
    public ArrayList<ModeloCarrito> lstModeloCarrito = new ArrayList<>();
    public Button pagarCarrito;
    public View hr;
    public ImageButton herramientasCarrito;
    public DecoratedBarcodeView barcodeView;
    /**
     * Captured in onCreateView. Network callbacks, toasts and the scanner sound all use it, so it
     * is null until the view has been created.
     */
    private Activity activity;
    private Button lector;
    /**
     * Set by the host through setListener. It must be set before the view is used, because the
     * click, scan and response handlers call it without a null check.
     */
    private listenerFragmentCarrito listener;
    private String basedatos, usuario;
    private double totalCotizacion;
    /**
     * Set only by ObtenerQuitarPrecios. While it is true the tools popup shows the general
     * increase entry. Until the server response arrives it stays false.
     */
    private boolean quitarprecios = false;
    /**
     * Debounce flag for camera scans. While it is true, further decode results are dropped, so one
     * barcode held in front of the camera is not added again on every frame.
     */
    private boolean escaneoBloqueado = false;
    /**
     * Registered with decodeContinuous when the camera button is pressed. The camera then calls it
     * for every decoded frame until the preview is paused.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A result that arrives during the lock window is ignored, with no sound and no
            // lookup.
            if (escaneoBloqueado) return; // evitar escaneos repetidos

            escaneoBloqueado = true;

            SoundPlayer.getInstance(activity).playStoreScannerBeep();

            String codigo = result.getText();

            // Camera scans always search with a quantity of 1. The handler posted after this call
            // clears the lock 1500 ms later, on the main thread, so the next code can be read.
            listener.BusquedaProductoPorCodigo(codigo, 1.0);

            // esperar 1.5 segundos antes de permitir nuevo escaneo
            new Handler(Looper.getMainLooper()).postDelayed(() -> escaneoBloqueado = false, 1500);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };
    /**
     * Created once per view and reused for every opening. CambiarPreciosProducto and
     * AplicarDescuento read its public fields directly, so they only make sense while this same
     * instance is showing.
     */
    private DialogCarritoDescuentoGeneral dialogCarritoDescuentoGeneral;
    private DialogoCambiarPreciosProductos dialogoCambiarPreciosProductos;

    /**
     * Forces a full adapter refresh for callers that change lstModeloCarrito from outside this
     * fragment.
     */
    public void actualizarAdapter() {
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the view and wires every input. The layout and the camera button depend on
     * isScannerMovil: the dedicated scanner device gets its own layout with the camera button
     * hidden. Database and user names come from the hosting activity's intent extras and are sent
     * with every request. The method ends by starting the async query for the price-increase
     * permission.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (isScannerMovil()) { //Sí es alps
            view = inflater.inflate(R.layout.fragment_carrito_scanner, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_carrito, container, false);
        }

        activity = getActivity();
        //Recibimos base de datos y usuario
        basedatos = activity.getIntent().getExtras().getString("basedatos");
        usuario = activity.getIntent().getExtras().getString("usuario");

        hr = view.findViewById(R.id.hr_C);
        Button escanearManual = view.findViewById(R.id.escanear_codigo);
        tvtotal = view.findViewById(R.id.tv_total_cs);
        total = view.findViewById(R.id.tv_total_C);
        myrv = view.findViewById(R.id.recyclerview_id_c);
        pagarCarrito = view.findViewById(R.id.widgetCarrito);
        herramientasCarrito = view.findViewById(R.id.tools);
        barcodeView = view.findViewById(R.id.barcode_scanner);
        barraManual = view.findViewById(R.id.barrasManual);
        ImageView agregarProductoTemporal = view.findViewById(R.id.agregarProductoTemporal);

        dialogoCambiarPreciosProductos = new DialogoCambiarPreciosProductos();
        dialogoCambiarPreciosProductos.setListener(this);
        dialogCarritoDescuentoGeneral = new DialogCarritoDescuentoGeneral();
        dialogCarritoDescuentoGeneral.setListener(this);

        // Passes the touch on to the EditText first, so focus and the cursor still work. On the
        // scanner device it then hides the soft keyboard, because input there comes from the
        // hardware scanner. Returning true stops any later handling of the touch.
        barraManual.setOnTouchListener((v, event) -> {
            v.onTouchEvent(event);
            if (isScannerMovil()) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true; // Indica que el evento ya ha sido manejado y evita que se propague más
        });

        // Obtener el SharedPreferences
        SharedPreferences preferences = activity.getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);
        // When BanderaLector is set, the field accepts digits and a decimal point. In that mode
        // Enter runs traducirCodigo, which turns digit groups back into characters. The flag is
        // read here only for the input type; the key listener reads it again on every Enter.
        boolean escaneoManual = preferences.getBoolean("BanderaLector",  false);

        if (escaneoManual) {
            // Configurar el EditText para escaneo manual
            barraManual.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            // Configurar el EditText para escritura normal
            barraManual.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        cantidadManual = view.findViewById(R.id.cantidadManual);

        // The camera decoder is limited to these two formats, so barcodes in any other symbology
        // are not reported to the callback.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        lector = view.findViewById(R.id.lector);

        myAdapter = new AdaptadorListaCarrito(getActivity(), lstModeloCarrito, this);
        myrv.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        myrv.setAdapter(myAdapter);
        // Long-pressing the list opens the context menu built in onCreateContextMenu. Taps on rows
        // go to onItemClick through the adapter instead.
        registerForContextMenu(myrv);

        // Request code 1000 is only passed to the platform here. The result of the request is not
        // handled in this class, so the camera only works once the permission has been granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);
        }

        // The dedicated scanner device reads barcodes with its hardware, so the camera button is
        // only offered on other devices.
        if (isScannerMovil()) { //Sí es alps
            lector.setVisibility(View.GONE);
        } else {
            lector.setVisibility(View.VISIBLE);
        }

        //Acciones
        //Ir al fragment de pagar
        pagarCarrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagarCarrito.setVisibility(View.VISIBLE);
                herramientasCarrito.setVisibility(View.VISIBLE);
                // Navigation to the payment screen is left to the host. The two visibility calls
                // above keep the pay and tools buttons visible.
                listener.CarritoCambiarAFragmentPagar();
            }
        });

        //Menu - Descuentos, aumentos y guardar cotizacion del carrito
        herramientasCarrito.setOnClickListener(v -> {
            // Builds a new popup on every press, so the visibility of the increase entry always
            // reflects the current quitarprecios value.
            PopupMenu popupMenu = new PopupMenu(activity, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_configuraciones_carrito, popupMenu.getMenu());

            Menu menu = popupMenu.getMenu();

            if (quitarprecios) {
                menu.findItem(R.id.aumento).setVisible(true);
            } else {
                menu.findItem(R.id.aumento).setVisible(false);
            }

            // Uses reflection to reach the popup's private helper field and call
            // setForceShowIcon(true), so menu icons are drawn. If the field or method is not
            // found, the exception is only printed and the menu is shown without icons.
            try {
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();

                // Shows the general discount dialog, then calls calcularImportes right away so the
                // dialog receives the current discount and amount sums.
                if (itemId == R.id.descuento) {
                    dialogCarritoDescuentoGeneral.show(getFragmentManager(), "Descuento General");
                    calcularImportes();
                    return true;
                }

                if (itemId == R.id.guardarCotizacion) {
                    // The quotation dialog reports back through guardar or obtenerProducto, both
                    // implemented below.
                    DialogCarritoCotizaciones dialogo = new DialogCarritoCotizaciones(basedatos);
                    dialogo.setOnDialogInteractionListener(this);
                    dialogo.show(getFragmentManager(), "Guardar Cotizacion");
                    return true;
                }

                // The increase dialog reports back through aplicarAumentoGeneral or
                // eliminarAumentosGeneral.
                if (itemId == R.id.aumento) {
                    DialogCarritoAumentoGeneral dialogo = new DialogCarritoAumentoGeneral();
                    dialogo.setListener(this);
                    dialogo.show(getFragmentManager(), "Descuento General");
                    return true;
                }

                return false;
            });

            popupMenu.show();
        });

        //Escaner camara
        lector.setOnClickListener(v -> {
            // The decoder is configured, the scanner is initialized from the activity intent and
            // continuous decoding is started all on one press. The button is then hidden and the
            // preview shown, so the camera cannot be started twice.
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
            barcodeView.initializeFromIntent(activity.getIntent());
            barcodeView.decodeContinuous(callback);
            lector.setVisibility(View.GONE);
            barcodeView.setVisibility(View.VISIBLE);
        });

// Escaner manual con listener de tecla
        barraManual.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events are handled. Without this check, the key-up of the same Enter
            // would run the lookup a second time.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false; // Ignorar cualquier evento que no sea KEY_DOWN
            }

            if (keyCode == KeyEvent.KEYCODE_ENTER) { // Detectar la tecla Enter
                // Leer los valores del SharedPreferences en cada invocación
                boolean escaneoManualx = preferences.getBoolean("BanderaLector", false);

                // In translation mode the field text is replaced with the decoded characters
                // before validation. A malformed code throws a RuntimeException from substring or
                // parseInt; in that case the field is cleared, a toast is shown, and the event is
                // consumed without a lookup.
                if (escaneoManualx) {
                    // Obtener el texto ingresado en el EditText
                    String codigoLeido = barraManual.getText().toString().trim();
                    // Convertir el código y actualizar el EditText
                    try {
                        String codigoTraducido = traducirCodigo(codigoLeido);
                        barraManual.setText(codigoTraducido);
                    } catch (RuntimeException e) {
                        barraManual.setText("");
                        Toast.makeText(activity, "Codigo invalido", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }

                // Obtener el texto de los EditText
                String cantidad = Herramientas.getTextET(cantidadManual);
                // The code may be the translated text put into the field just above, because it is
                // read back from the field.
                String codigo = Herramientas.getTextET(barraManual);

                // Both fields must be non-empty and the parsed quantity above zero. Only then does
                // the host search for the code. The code field is cleared after the search is
                // requested, and the quantity field keeps its value for the next scan.
                if (!cantidad.isEmpty() && !codigo.isEmpty()) {
                    double cntd = Herramientas.StringParseToDouble(cantidad);
                    if (cntd > 0.0) {
                        listener.BusquedaProductoPorCodigo(codigo, cntd);

                        // Limpiar el EditText después de usarlo
                        barraManual.setText("");
                    } else {
                        Toast.makeText(activity, "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Hay campos vacios", Toast.LENGTH_SHORT).show();
                }
                return true; // Indicar que el evento fue manejado
            }

            return false;
        });

        //Agregar Producto Temporal
        agregarProductoTemporal.setOnClickListener(v -> {
            // A temporary product starts with an empty code, description and price. The dialog
            // answers through the DialogoAgregarProductoListener methods of this fragment.
            String codigo = "";
            String descripcion = "";
            String precio = "";

            // Shown with the child fragment manager, so the dialog is tied to this fragment's
            // lifecycle.
            DialogoAgregarProductoNuevo dialogoAgregarProductoNuevo = new DialogoAgregarProductoNuevo(codigo, descripcion, precio, basedatos);
            dialogoAgregarProductoNuevo.setDialogoAgregarProductoListener(FragmentCarrito.this);
            dialogoAgregarProductoNuevo.show(getChildFragmentManager(), "Dialogo agregar producto");
        });

//Escanear con el boton
        escanearManual.setOnClickListener(v -> {
            // Obtener el texto de los EditText
            String cantidad = Herramientas.getTextET(cantidadManual);
            String codigo = Herramientas.getTextET(barraManual);

            // Same validation as the Enter path, but with no code translation, even when
            // BanderaLector is set.
            if (!cantidad.isEmpty() && !codigo.isEmpty()) {
                double cntd = Herramientas.StringParseToDouble(cantidad);
                if (cntd > 0.0) {
                    listener.BusquedaProductoPorCodigo(codigo, cntd);

                    // Limpiar el EditText después de usarlo
                    barraManual.setText("");
                } else {
                    Toast.makeText(activity, "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Hay campos vacios", Toast.LENGTH_SHORT).show();
            }
        });

        // Fired once per view creation. The tools menu only reflects the result after the response
        // has arrived.
        ObtenerQuitarPrecios();

        return view;
    }

    /**
     * Asks the server whether this user may apply general price increases. If the array holds
     * several entries, the last one wins. A JSON error keeps the value at 0. The flag becomes true
     * when the server says 1 or when Admin_Menu.permiso_aux equals "1". A network error does
     * nothing, so the flag stays at its previous value.
     */
    private void ObtenerQuitarPrecios() {
        StringRequest postrequests = new StringRequest(Request.Method.POST, "https://www.tiendaweb.example/wbsEmpresarial/Obtener_Quitar_Precios.php", response -> {
            int quitarpreciosX = 0;
            try {
                JSONObject jSONObject = new JSONObject(response);
                JSONArray jSONArray = jSONObject.getJSONArray("quitarprecios");
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jo = jSONArray.getJSONObject(i);
                    quitarpreciosX = jo.getInt("quitarprecios");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Admin_Menu.permiso_aux is dereferenced here, so it must be non-null by the time the
            // response arrives.
            quitarprecios = quitarpreciosX == 1 || Admin_Menu.permiso_aux.equals("1");

        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("BaseDatos", basedatos);
                parametros.put("Usuario", usuario);

                return parametros;
            }
        };
        // The request goes through the shared Volley queue, so the response callback runs later on
        // the main thread.
        VolleySingleton.getInstance(activity).addToRequestQueue(postrequests);
    }

    /**
     * Inflates the same product menu used by onItemClick as a long-press context menu for the
     * registered list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        activity.getMenuInflater().inflate(R.menu.menu_productos, menu);
    }

    /**
     * The camera preview only exists on the camera layout, so resume and pause are skipped on the
     * dedicated scanner device.
     */
    public void onResume() {
        super.onResume();
        if (!isScannerMovil()) {
            barcodeView.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (!isScannerMovil()) {
            barcodeView.pause();
        }
    }

    /**
     * Looks up a code on the server and branches on the returned estado. Estado 1 adds or merges
     * the product with the given quantity through agregarNuevoProducto. Estados 2 and 3 open the
     * new-product dialog prefilled from the response. Estado 4 opens it with only the searched
     * code. The progress dialog is dismissed on success and on error. The code field is cleared
     * after every successful response, whatever the estado.
     */
    public void Obtener_Codigo(String codigo, double cantidad, String Descripcion) {
        DialogUtils.showProgressDialog(activity, "Cargando", "Espera por favor...");
        StringRequest postrequest2 = new StringRequest(Request.Method.POST, "https://www.tiendaweb.example/wbsEmpresarial/Productos_codigo4.php", response -> {
            DialogUtils.dismissProgressDialog(activity);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int estado = jsonObject.getInt("estado");

                if (estado == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Producto");
                    // Variables para almacenar los datos
                    String descripcion = "", clave_medida = "";
                    double idpre = 0, precio = 0, existencia = 0, iva = 0, ieps = 0;

                    // When several products come back, each pass overwrites the variables, so only
                    // the last entry is added. Missing fields fall back to defaults: Existencia 0,
                    // IVA 0.16, IEPS 0.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject producto = jsonArray.getJSONObject(i);

                        descripcion = producto.optString("Descripcion");
                        idpre = producto.optInt("ID");
                        precio = producto.optDouble("Precio");
                        existencia = producto.optDouble("Existencia", 0.0);  // Valor predeterminado 0 si no está
                        iva = producto.optDouble("IVA", 0.16);         // Valor predeterminado 0.16 si no está
                        ieps = producto.optDouble("IEPS", 0.0);          // Valor predeterminado 0 si no está
                        clave_medida = producto.optString("DescripcionUnidad");
                    }
                    // The ID is read with optInt into a double and then cast back to int, so
                    // agregarNuevoProducto can match rows by ID.
                    agregarNuevoProducto(descripcion, precio, clave_medida, (int) idpre, existencia, iva, ieps, cantidad);

                } else if (estado == 2) {
                    JSONArray jsonArray = jsonObject.getJSONArray("products");

                    // Variables para almacenar los datos
                    String codigo_barras = "", producto = "", cantidad_producto = "", imagen = "";

                    // Fields come from the last entry. Null name or image fields become empty
                    // strings, and the quantity is always prefilled as "0".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject product = jsonArray.getJSONObject(i);
                        codigo_barras = product.getString("code");
                        producto = product.isNull("product_name") ? "" : product.getString("product_name");
                        cantidad_producto = "0";
                        imagen = product.isNull("image_front_small_url") ? "" : product.getString("image_front_small_url");
                    }
                    DialogoAgregarProductoNuevo dialogoAgregarProductoNuevo = new DialogoAgregarProductoNuevo(codigo_barras, producto, cantidad_producto, basedatos, imagen);
                    dialogoAgregarProductoNuevo.setDialogoAgregarProductoListener(this);
                    dialogoAgregarProductoNuevo.show(getChildFragmentManager(), "Dialogo agregar producto");

                } else if (estado == 3) {
                    // Prefills the dialog with code, description and price as text from the last
                    // entry of the response.
                    JSONArray jsonArray = jsonObject.getJSONArray("Respuesta");
                    // Variables para almacenar los datos
                    String descripcion1 = "", precio1 = "", CODIGO_NEGOCIO = "";

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject product = jsonArray.getJSONObject(i);
                        CODIGO_NEGOCIO = product.getString("CODIGO");
                        descripcion1 = product.getString("DESCRIPCION");
                        precio1 = product.getString("PRECIO");

                    }
                    DialogoAgregarProductoNuevo dialogoAgregarProductoNuevo = new DialogoAgregarProductoNuevo(CODIGO_NEGOCIO, descripcion1, precio1, basedatos);
                    dialogoAgregarProductoNuevo.setDialogoAgregarProductoListener(this);
                    dialogoAgregarProductoNuevo.show(getChildFragmentManager(), "Dialogo agregar producto");
                } else if (estado == 4) {
                    Toast.makeText(activity, "No se encontro ningun producto, agregelo", Toast.LENGTH_SHORT).show();
                    DialogoAgregarProductoNuevo dialogoAgregarProductoNuevo = new DialogoAgregarProductoNuevo(codigo, "", "", basedatos);
                    dialogoAgregarProductoNuevo.setDialogoAgregarProductoListener(this);
                    dialogoAgregarProductoNuevo.show(getChildFragmentManager(), "Dialogo agregar producto");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            barraManual.setText("");

        }, error -> {
            DialogUtils.dismissProgressDialog(activity);
            Toast.makeText(activity, "Error de conexion, intenta de nuevo", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("basedatos", basedatos);
                // Descripcion is sent unchanged, so callers that have no description decide what
                // to pass.
                params.put("codigo", codigo);
                params.put("descripcion", Descripcion);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(postrequest2);
    }

    /**
     * Reads the input as decimal character codes: two digits each, or three when the group starts
     * with '1'. Each group becomes the character with that code. Example: "72105" gives "72" →
     * 'H', then at index 2 the '1' selects "105" → 'i', and i moves to 5, so the result is "Hi".
     * An odd leftover digit makes substring throw, and a non-digit makes parseInt throw. Both are
     * RuntimeExceptions that the Enter handler catches.
     */
    private String traducirCodigo(String input) {
        String output = "";
        String codigosOriginales = ""; // Para construir el String de números originales

        for (int i = 0; i < input.length(); i += 2) {
            String parteNumero;
            // Verificar si el primer valor es '1'
            if (input.charAt(i) == '1') {
                parteNumero = input.substring(i, i + 3); // Tomar tres caracteres si comienza con '1'
                // The loop adds 2 after this, so a three-character group moves the index forward
                // by 3 in total.
                i += 1; // Avanzar 1 posición adicional porque tomamos tres caracteres
            } else {
                parteNumero = input.substring(i, i + 2); // Normalmente tomar dos caracteres
            }

            codigosOriginales += parteNumero + " ";
            int numero = Integer.parseInt(parteNumero); // Convertir a entero

            output += (char) numero; // Convertir el número a su equivalente ASCII
        }

        // Log para depuración
        Log.e("traducirCodigo", "Input: " + input + "\nOutput: " + output + "\nFormato: " + codigosOriginales);
        return output;
    }


    /**
     * Serializes the current rows with Gson and posts them together with the quotation id held by
     * the payment fragment, the client, the total saved in guardar, the user, the subject and the
     * database. A nonzero NoCotizacion means success: Estado 0 reports a new folio, any other
     * Estado an updated one, and the host clears the cart. The tax selection dialog opens after
     * every response that reaches this callback, with whatever id was parsed.
     */
    private void guardarCotizacionWBS(String asunto, String idcliente) {
        //Clonar carrito
        ArrayList<ModeloCarrito> carritoProcesado = new ArrayList<>(lstModeloCarrito);
        for (int i = 0; i < carritoProcesado.size(); i++) {
            double precioFormateado = carritoProcesado.get(i).getPrecio();
            carritoProcesado.get(i).setPrecio(precioFormateado);
        }
        Gson gson = new Gson();
        String jsonArrayCarrito = gson.toJson(carritoProcesado);

        StringRequest postrequest2 = new StringRequest(Request.Method.POST, "https://www.tiendaweb.example/wbsEmpresarial/crearCotizacion3.php", response -> {
            int idCotizacion = 0;
            int orden = 0;
            int estado = -1;
            try {

                JSONObject jsonObject = new JSONObject(response);
                idCotizacion = jsonObject.getInt("NoCotizacion");
                orden = jsonObject.getInt("Orden");
                estado = jsonObject.getInt("Estado");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // idCotizacion keeps its starting 0 when the response cannot be parsed, so a malformed
            // reply is reported as a failed save.
            if (idCotizacion != 0) {
                if (estado == 0) {
                    Toast.makeText(activity, "Cotizacion con folio " + orden + " creada", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Cotizacion con folio " + orden + " actualizada", Toast.LENGTH_SHORT).show();
                }
                listener.LimpiarCarrito();
            } else {
                Toast.makeText(activity, "Hubo un error al guardar la cotizacion", Toast.LENGTH_SHORT).show();
            }

            // Mostrar diálogo para seleccionar impuestos
            DialogTIendaCotizacionesSeleccionImpuestos newFragment = new DialogTIendaCotizacionesSeleccionImpuestos(idCotizacion);
            newFragment.setListenerDialogTiendaCotizacionesSeleccionImpuestos(this);
            newFragment.show(getFragmentManager(), "Seleccionar impuestos");
        }, error -> {
            Toast.makeText(activity, "Hubo un error al guardar la cotizacion", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                // Read when Volley builds the request body. If guardar set it to "0" for a new
                // quotation, that value is what gets sent.
                parametros.put("cotizacion", ActivityTienda.fragment_pagar.idcotizacionn);
                parametros.put("cliente", idcliente);
                // totalCotizacion is set by guardar just before this request is queued. The rows
                // themselves are not summed here.
                parametros.put("importe", Herramientas.StringFormatterNumber(totalCotizacion));
                parametros.put("usuario", usuario);
                parametros.put("asunto", asunto);
                parametros.put("basedatos", basedatos);
                parametros.put("Carrito", jsonArrayCarrito);

                return parametros;
            }
        };
        // Agregar la petición a la cola de solicitudes HTTP
        VolleySingleton.getInstance(activity).addToRequestQueue(postrequest2);
    }

    /**
     * True only when the manufacturer and model, joined with a space, exactly match one hardcoded
     * device string. Every other device is treated as a camera device.
     */
    private boolean isScannerMovil() {
        if ((Build.MANUFACTURER + " " + Build.MODEL).equals("alps FG50")) {
            return true;
        }
        return false;
    }

    /**
     * Adds a product found by code. If a row with the same ID exists, the quantity is added to it
     * and the total is recomputed with that row's current price, so any discount or increase
     * already in the price is kept. Otherwise a row is inserted at the top with a zero discount,
     * an image path built from the database name and ID, and clave_medida used for both unit
     * fields. Example: a row at price 10 with quantity 2 plus 3 more gives quantity 5 and total
     * 50.
     */
    public void agregarNuevoProducto(String title, double price, String clave_medida, int ID, double existencia, double iva, double ieps, double cantidad) {
        boolean contiene = false;
        int ind = 0;
        for (int i = 0; i < lstModeloCarrito.size(); i++) {
            if (lstModeloCarrito.get(i).getID() == ID) {
                ind = i;
                contiene = true;
                break;
            }
        }
        if(contiene){
            double cantidadCarro = lstModeloCarrito.get(ind).getCantidad();
            double precio = lstModeloCarrito.get(ind).getPrecio();
            lstModeloCarrito.get(ind).setCantidad(cantidadCarro+cantidad);
            double total = precio*lstModeloCarrito.get(ind).getCantidad();
            lstModeloCarrito.get(ind).setTotal(total);

            listener.ActualizarCarritos();
        }else{
        double total = (price * cantidad);

        double descuento = 0.0;
        ModeloCarrito nuevoCarrito = new ModeloCarrito(title, price, cantidad, "https://www.tiendaweb.example/imgNegocios/" + Admin_Menu.basedatos_aux + "-" + ID + ".png", total, ID, iva, ieps, existencia, clave_medida, clave_medida, descuento); // El último campo es el descuento general
        lstModeloCarrito.add(0, nuevoCarrito);
        listener.ActualizarCarritos();
        }
    }

    /**
     * Adds one unit of a catalog item. A row with the same ID gains 1 in quantity, and its total
     * is recomputed from its current price. Otherwise a new row with quantity 1 is inserted at the
     * top, with a total equal to the item price. The position argument is only a starting index
     * that the ID search overwrites. This method does not notify the host, so the caller must
     * refresh the views.
     */
    public void addUpdateItemToCar(int position, ModeloCatalogo item) {

        int index = position;
        boolean update = false;
        for (int i = 0; i < lstModeloCarrito.size(); i++) {
            if (lstModeloCarrito.get(i).getID() == item.getID()) {
                index = i;
                update = true;
                break;
            }
        }
        if (update) {
            double cantidadCarro = lstModeloCarrito.get(index).getCantidad();
            double precio = lstModeloCarrito.get(index).getPrecio();
            lstModeloCarrito.get(index).setCantidad(cantidadCarro + 1.0);
            double total = precio * lstModeloCarrito.get(index).getCantidad();
            lstModeloCarrito.get(index).setTotal(total);
        } else {
            double descuento = 0.0;
            ModeloCarrito carrito = new ModeloCarrito(item.getDescripcion(), item.getPrecio(), 1, item.getRutaImagen(), item.getPrecio(), item.getID(), item.getIva(), item.getIeps(), item.getExistencia(), item.getClaveMedida(), item.getClaveMedidaDescripcion(), descuento); // Importe = precio inicial
            lstModeloCarrito.add(0, carrito);
        }


    }

    /**
     * Sums the discount money, per-unit discount times quantity, and the row totals over all rows,
     * then hands both sums to the general discount dialog. Example: rows with discount 5 × 2 and 0
     * × 1, and totals 90 and 50, give 10 and 140. The host is notified afterwards.
     */
    private void calcularImportes() {
        double sumaDescuentos = 0;
        double sumaImportesultimoPrecio = 0;

        for (int i = 0; i < lstModeloCarrito.size(); i++) {
            double descuento = lstModeloCarrito.get(i).getDescuento();
            double cantidad = lstModeloCarrito.get(i).getCantidad();
            double importeultimoPrecio = lstModeloCarrito.get(i).getTotal();

            sumaDescuentos += descuento * cantidad;
            sumaImportesultimoPrecio += importeultimoPrecio;
        }
        dialogCarritoDescuentoGeneral.calcularImportes(sumaDescuentos, sumaImportesultimoPrecio);

        listener.ActualizarCarritos();
    }


    /**
     * Callback from the quotation dialog. The total is taken from the payment fragment's total
     * field, not recomputed from the rows. When t is true the stored quotation id is reset to "0",
     * so the server creates a new quotation instead of updating the one loaded before.
     */
    @Override
    public void guardar(String asunto, String tercero, String comentario, boolean b, String fecha, boolean t) {

        totalCotizacion = Herramientas.StringParseToDouble(Herramientas.getTextET(ActivityTienda.fragment_pagar.texttotal));

        if (t)//Si es nueva cotizacion, poner id de cotizacion en 0
        {
            ActivityTienda.fragment_pagar.idcotizacionn = "0";
        }

        guardarCotizacionWBS(asunto, tercero);

    }

    @Override
    public void obtenerProducto(String codigo, String asunto) {
        Obtener_Codigo(codigo, Herramientas.StringParseToDouble(Herramientas.getTextET(cantidadManual)), asunto);
    }

    /**
     * Must be called before the view is used, because no other path assigns the listener.
     */
    public void setListener(listenerFragmentCarrito listener) {
        this.listener = listener;
    }

    /**
     * Applies a cart-wide discount. Previous general discounts (marker 1) are always undone first.
     * Rows with a per-line discount (marker 2) are never touched. With status true, valor is a
     * money amount spread in proportion to row amounts; with status false, valor is a percent.
     * Every affected row ends with marker 1 and its per-unit discount stored, so eliminarDescuento
     * can restore it.
     */
    @Override
    public void crearDescuento(boolean status, double valor) {

        eliminarDescuento();

        // Aplicar el descuento a todos los productos si status es true
        if (status) {
            // Only rows with quantity above zero and no per-line discount take part. Their price
            // times quantity forms the base for the proportional split.
            double sumaImporte = 0;
            List<ModeloCarrito> modeloDescuento = new ArrayList<>();
            for (ModeloCarrito modeloCarritoD : lstModeloCarrito) {
                if (modeloCarritoD.getDescuentoGeneral() != 2 && modeloCarritoD.getCantidad() > 0) {
                    sumaImporte += modeloCarritoD.getPrecio() * modeloCarritoD.getCantidad();
                    modeloDescuento.add(modeloCarritoD);
                }
            }
            double descuentoAcumulado = 0.0;
            for(int i = 0 ; i < modeloDescuento.size(); i++){
                ModeloCarrito modelo = modeloDescuento.get(i);
                double precio = modelo.getPrecio();
                double cantidad = modelo.getCantidad();
                double desc = 0.0;

                double totalDescuentoxProducto = precio * cantidad;
                double descuentoTotalModelo;
                // The last row takes valor minus what was already given out, so rounding cannot
                // make the parts miss valor. Example: rows 100×1 and 50×2 with valor 30 have a
                // base of 200. The first row gets 15, price 85. The last row gets 30 − 15 = 15, so
                // 7.5 per unit, price 42.5.
                if(i == modeloDescuento.size() - 1){
                    descuentoTotalModelo = valor - descuentoAcumulado;
                }else{
                    descuentoTotalModelo = (totalDescuentoxProducto / sumaImporte) * valor;
                    descuentoAcumulado += descuentoTotalModelo;
                }
                // A row's share is capped at its own amount, and the per-unit discount at its
                // price, so no row ends with a negative price.
                if(descuentoTotalModelo > totalDescuentoxProducto){
                    descuentoTotalModelo = totalDescuentoxProducto;
                }
                desc = descuentoTotalModelo / cantidad;

                if (desc > precio) {
                    desc = precio;
                }
                double precioFinal = precio - desc;
                double total = cantidad * precioFinal;

                modelo.setPrecio(precioFinal);
                modelo.setDescuento(desc);
                modelo.setTotal(total);
                modelo.setValorETDescuento(Herramientas.StringFormatterNumber(desc));
                // Marks the discount as a money amount, so a later price increase subtracts the
                // stored per-unit discount again instead of reading a percent.
                modelo.setDescuentocantidad(true);
                modelo.setDescuentoGeneral(1);
            }
        }

        // Si el descuento no es por cantidad pero por porcentaje
        if (!status) {
            // Applied to every row except those marked 2. Rows with quantity zero are not filtered
            // out in this branch.
            double porcentajeDescuento = valor / 100;

            for (int i = 0; i < lstModeloCarrito.size(); i++) {
                ModeloCarrito modelo = lstModeloCarrito.get(i);

                if (modelo.getDescuentoGeneral() == 2) {
                    continue; // Se salta si el descuento es del tipo 2
                }

                try {
                    // 1. Encontrar el precio base original antes de cualquier descuento
                    double precioOriginal = modelo.getPrecio() + modelo.getDescuento();
                    double cantidad = modelo.getCantidad();

                    // 2. Calcular el importe total del descuento sobre el valor original
                    double importeTotalOriginal = precioOriginal * cantidad;
                    double descuentoCalculado = importeTotalOriginal * porcentajeDescuento;

                    // Límite del descuento
                    if (descuentoCalculado > importeTotalOriginal) {
                        descuentoCalculado = importeTotalOriginal;
                    }

                    // 3. Calcular el descuento unitario para este porcentaje en particular
                    // Esto diferencia este descuento de cualquier otro descuento que haya estado en el producto
                    double descuentoUnitario = descuentoCalculado / cantidad;

                    // 4. Aplicar el descuento
                    double nuevoPrecio = precioOriginal - descuentoUnitario;
                    double nuevoTotal = cantidad * nuevoPrecio;

                    // 5. Actualizar el modelo
                    modelo.setPrecio(nuevoPrecio);
                    modelo.setDescuento(descuentoUnitario); // Aquí se guarda solo el descuento de este porcentaje
                    modelo.setTotal(nuevoTotal);
                    // The percentage, as a line discount keeps it: aplicarAumentoGeneral reapplies it.
                    modelo.setValorETDescuento(Herramientas.StringFormatterNumber(valor));
                    modelo.setDescuentocantidad(false);
                    modelo.setDescuentoGeneral(1);

                } catch (Exception e) {
                    Toast.makeText(activity, "Error en el formato del descuento", Toast.LENGTH_SHORT).show();
                }
            }
        }
        listener.ActualizarCarritos();
    }

    /**
     * Undoes only general discounts (marker 1): the per-unit discount is added back to the price,
     * the total is recomputed, and discount and marker are reset to 0. Per-line discounts stay.
     * calcularImportes then refreshes the dialog sums and the host.
     */
    @Override
    public void eliminarDescuento() {
        for (int i = 0; i < lstModeloCarrito.size(); i++) {
            if (lstModeloCarrito.get(i).getDescuentoGeneral() == 1) {
                lstModeloCarrito.get(i).setPrecio(lstModeloCarrito.get(i).getPrecio() + lstModeloCarrito.get(i).getDescuento());
                lstModeloCarrito.get(i).setTotal(lstModeloCarrito.get(i).getPrecio() * lstModeloCarrito.get(i).getCantidad());
                lstModeloCarrito.get(i).setDescuento(0);
                lstModeloCarrito.get(i).setDescuentoGeneral(0);
            }
        }
        calcularImportes();
    }

    @Override
    public void calcularImportesDialog() {
        calcularImportes();
    }

    /**
     * Shows the row menu for a tapped item. The position is captured when the menu opens, so it
     * must still point at the same row when an entry is chosen. Edit opens the quantity dialog in
     * mode 1, delete removes the row and notifies the host, and the price entry loads the row into
     * the shared price dialog.
     */
    @Override
    public void onItemClick(View v, int position) {
        androidx.appcompat.widget.PopupMenu popupMenu =
                new androidx.appcompat.widget.PopupMenu(activity, v);

        popupMenu.getMenuInflater().inflate(R.menu.menu_productos, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.editar_producto) {
                DialogoAgregarProducto dialogoAgregarProducto =
                        new DialogoAgregarProducto(lstModeloCarrito.get(position), position, 1);
                dialogoAgregarProducto.setListener(FragmentCarrito.this);

                // The activity's fragment manager is used, so the host activity must be an
                // AppCompatActivity, or this cast fails.
                dialogoAgregarProducto.show(((AppCompatActivity) activity).getSupportFragmentManager(), "Entrada_Texto");
                return true;
            }

            if (itemId == R.id.eliminar_producto) {
                lstModeloCarrito.remove(position);
                listener.ActualizarCarritos();
                return true;
            }

            if (itemId == R.id.cambiarpreciosp) {
                dialogoCambiarPreciosProductos.setProductoModeloCarrito(lstModeloCarrito.get(position));
                dialogoCambiarPreciosProductos.setItemPosition(position);
                dialogoCambiarPreciosProductos.show(((AppCompatActivity) activity).getSupportFragmentManager(), "cambiar_preciosp");
                return true;
            }

            return false;
        });

        popupMenu.show();
    }

    /**
     * Tipo 1 replaces the quantity of the row at the given position and recomputes its total. Any
     * other tipo adds stock. It takes the data from modeloCarrito when that is non-null, otherwise
     * from modeloCatalogo. It merges by ID into an existing row or inserts a new row at the top
     * with a zero discount. The merge branches return before ActualizarCarritos, so only replacing
     * and inserting notify the host.
     */
    @Override
    public void AgregarActualizarProducto(int position, ModeloCarrito modeloCarrito, ModeloCatalogo modeloCatalogo, int tipo, double cantidad) {
        if (tipo == 1) {
            lstModeloCarrito.get(position).setCantidad(cantidad);
            double total = lstModeloCarrito.get(position).getPrecio() * lstModeloCarrito.get(position).getCantidad();
            lstModeloCarrito.get(position).setTotal(total);
        } else {
            if (modeloCarrito != null) {
                int ind = 0;
                boolean exists = false;
                for (int i = 0; i < lstModeloCarrito.size(); i++) {
                    if (lstModeloCarrito.get(i).getID() == modeloCarrito.getID()) {
                        ind = i;
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    // Merging adds to the existing quantity and keeps that row's current price,
                    // including any discount or increase already applied.
                    lstModeloCarrito.get(ind).setCantidad(lstModeloCarrito.get(ind).getCantidad() + cantidad);
                    double total = lstModeloCarrito.get(ind).getPrecio() * lstModeloCarrito.get(ind).getCantidad();
                    lstModeloCarrito.get(ind).setTotal(total);
                    return;
                }

                double total = modeloCarrito.getPrecio() * cantidad;
                ModeloCarrito carrito = new ModeloCarrito(modeloCarrito.getTitle(), modeloCarrito.getPrecio(), cantidad
                        , modeloCarrito.getThumbnail(), total, modeloCarrito.getID(), modeloCarrito.getIva(), modeloCarrito.getIeps(), modeloCarrito.getExistencia(), modeloCarrito.getClaveMedida(), modeloCarrito.getClaveMedidaDescripcion(), 0.0);
                lstModeloCarrito.add(0, carrito);

            } else {
                int ind = 0;
                boolean exists = false;
                for (int i = 0; i < lstModeloCarrito.size(); i++) {
                    if (lstModeloCarrito.get(i).getID() == modeloCatalogo.getID()) {
                        ind = i;
                        exists = true;
                        break;

                    }
                }
                if (exists) {
                    lstModeloCarrito.get(ind).setCantidad(lstModeloCarrito.get(ind).getCantidad() + cantidad);
                    double total = lstModeloCarrito.get(ind).getPrecio() * lstModeloCarrito.get(ind).getCantidad();
                    lstModeloCarrito.get(ind).setTotal(total);
                    return;
                }
                double total = modeloCatalogo.getPrecio() * cantidad;
                ModeloCarrito carrito = new ModeloCarrito(modeloCatalogo.getDescripcion(), modeloCatalogo.getPrecio(), cantidad
                        , modeloCatalogo.getRutaImagen(), total, modeloCatalogo.getID(), modeloCatalogo.getIva(), modeloCatalogo.getIeps(), modeloCatalogo.getExistencia(), modeloCatalogo.getClaveMedida(), modeloCatalogo.getClaveMedidaDescripcion(), 0.0);
                lstModeloCarrito.add(0, carrito);

            }
        }
        listener.ActualizarCarritos();
    }

    /**
     * Callback from the price list dialog. Here position indexes the dialog's price list and ID is
     * the cart row index. The chosen price is marked active and all others inactive. The row takes
     * that price and its price-list id, and its total uses the quantity of the product the dialog
     * was opened with. The price list adapter is refreshed at the end.
     */
    @Override
    public void CambiarPreciosProducto(int position, int ID) {
        for (int i = 0; i < dialogoCambiarPreciosProductos.modeloPrecios.size(); i++) {
            if (i == position) {
                dialogoCambiarPreciosProductos.modeloPrecios.get(i).setActivo(1);
                dialogoCambiarPreciosProductos.precioET.setText(dialogoCambiarPreciosProductos.modeloPrecios.get(i).getPrecio() + "");

                // Replacing the price does not clear any stored discount, increase or marker on
                // the row.
                lstModeloCarrito.get(ID).setPrecio(dialogoCambiarPreciosProductos.modeloPrecios.get(i).getPrecio());
                double total = dialogoCambiarPreciosProductos.modeloPrecios.get(i).getPrecio() * dialogoCambiarPreciosProductos.productoModeloCarrito.getCantidad();
                lstModeloCarrito.get(ID).setTotal(total);
                lstModeloCarrito.get(ID).setnPrecio(dialogoCambiarPreciosProductos.modeloPrecios.get(i).getID());

                listener.ActualizarCarritos();
            } else {
                dialogoCambiarPreciosProductos.modeloPrecios.get(i).setActivo(0);
            }
        }
        dialogoCambiarPreciosProductos.adaptadorPrecios.notifyDataSetChanged();
    }

    /**
     * Applies a per-line discount to cart row ID, using the price shown in the dialog as the base.
     * A percent must be above 0 and at most 99. A fixed amount must be above 0 and below the
     * price, and the text may contain no dot. The discounted price is written into the dialog's
     * ETdescuento field, and the row is then updated from that field.
     */
    @Override
    public void AplicarDescuento(boolean porCantidad, int ID) {
        String strDescuento = Herramientas.getTextET(dialogoCambiarPreciosProductos.etPorcentajeDescontar);
        double total_modal2 = Herramientas.StringParseToDouble(Herramientas.getTextET(dialogoCambiarPreciosProductos.precioET));

// --- INICIO DE LA LOGICA ---

// 1. Validaciones básicas
        if (!strDescuento.isEmpty()) {
            if (strDescuento.contains(".")) {
                Toast.makeText(activity, "No se admiten puntos decimales", Toast.LENGTH_SHORT).show();
                return;
            }

            if (total_modal2 <= 0.0) {
                Toast.makeText(activity, "No se puede descontar precios en 0", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                double precioBase = total_modal2;
                double frda = Herramientas.StringParseToDouble(strDescuento);
                double descuentoReal = 0.0;

                // --- CÁLCULO SIMPLE PERO SEGURO ---
                // Usamos el precio base para calcular cuánto dinero es el descuento.
                // Como el precio base siempre es mayor al descuento, el resultado será > 0.

                if (!porCantidad) { // Porcentaje
                    if (frda <= 0 || frda > 99) {
                        Toast.makeText(activity, "El porcentaje debe ser mayor a 0 y menor o igual a 99", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Fórmula: Precio * (Porcentaje / 100)
                    descuentoReal = precioBase * (frda / 100.0);

                } else { // Monto Fijo
                    if (frda <= 0) {
                        Toast.makeText(activity, "El descuento debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Si me dicen "descontar $40", mi descuento real es $40.
                    // Se compara contra el Precio Real.
                    if (frda >= precioBase) {
                        Toast.makeText(activity, "El descuento no puede ser mayor que el Total", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // El descuento es lo que el usuario puso
                    descuentoReal = frda;
                }

                // Ahora que tenemos el dinero real a restar, hacemos la cuenta final
                double nuevoPrecio = precioBase - descuentoReal;

                // Mostramos el precio final
                dialogoCambiarPreciosProductos.ETdescuento.setText(Herramientas.StringFormatterMoney(nuevoPrecio));

                dialogoCambiarPreciosProductos.esconderDescuento(false);

            } catch (NumberFormatException e) {
                Toast.makeText(activity, "El formato del porcentaje es inválido", Toast.LENGTH_SHORT).show();
            }
        }

// --- LÓGICA DE ASIGNACIÓN FINAL ---
        String totalStr = Herramientas.StringFormatterNumber(Herramientas.getTextET(dialogoCambiarPreciosProductos.precioET));
        double descuentoNuevo = Herramientas.StringParseToDouble(Herramientas.getTextET(dialogoCambiarPreciosProductos.ETdescuento));

        if (totalStr.isEmpty()) {
            Toast.makeText(activity, "Falta campo", Toast.LENGTH_SHORT).show();
        } else {
            double precioBase = Herramientas.StringParseToDouble(totalStr);

            // A positive discounted price marks the row with a per-line discount (marker 2). The
            // stored per-unit discount is base minus new price, for example 200 − 170 = 30. The
            // typed text is kept so that aplicarAumentoGeneral can reapply it as a percent when
            // porCantidad is false.
            if (descuentoNuevo > 0.0) {
                // CASO CON DESCUENTO
                lstModeloCarrito.get(ID).setPrecio(descuentoNuevo);
                lstModeloCarrito.get(ID).setDescuento(Herramientas.StringParseToDouble(totalStr) - descuentoNuevo);

                double totalFila = dialogoCambiarPreciosProductos.productoModeloCarrito.getCantidad() * descuentoNuevo;
                lstModeloCarrito.get(ID).setTotal(totalFila);

                // Aseguramos que se guarde el texto original
                lstModeloCarrito.get(ID).setValorETDescuento(Herramientas.getTextET(dialogoCambiarPreciosProductos.etPorcentajeDescontar));

                lstModeloCarrito.get(ID).setDescuentocantidad(porCantidad);
                lstModeloCarrito.get(ID).setDescuentoGeneral(2);
            } else {
                // CASO SIN DESCUENTO
                lstModeloCarrito.get(ID).setPrecio(precioBase);
                lstModeloCarrito.get(ID).setDescuento(0.0);

                double totalFila = dialogoCambiarPreciosProductos.productoModeloCarrito.getCantidad() * precioBase;
                lstModeloCarrito.get(ID).setTotal(totalFila);

                // LIMPIAR TODO PARA NO ROMPER LA PRÓXIMA VEZ
                lstModeloCarrito.get(ID).setValorETDescuento("");
                lstModeloCarrito.get(ID).setDescuentocantidad(false);
                lstModeloCarrito.get(ID).setDescuentoGeneral(0);
            }
        }
        listener.ActualizarCarritos();
    }

    /**
     * Removes any discount from row ID by adding the per-unit discount back to the price. Example:
     * price 170 with discount 30 becomes 200, and the total is recomputed with the quantity. All
     * discount fields and the marker are reset.
     */
    @Override
    public void CancelarDescuento(int ID) {
        // Limpiamos el campo Descuento del modelo en el carrito
        ModeloCarrito modelo = lstModeloCarrito.get(ID);
        modelo.setPrecio(modelo.getPrecio() + modelo.getDescuento());
        modelo.setTotal(modelo.getPrecio() * modelo.getCantidad());
        modelo.setDescuento(0.0);
        modelo.setValorETDescuento("");
        modelo.setDescuentocantidad(false);
        modelo.setDescuentoGeneral(0);

        listener.ActualizarCarritos();
    }

    @Override
    public void IniciarDialogCambiarPreciosProducto(ModeloCarrito modeloCarrito, int position) {
        dialogoCambiarPreciosProductos.iniciarDialog(modeloCarrito);
    }

    /**
     * Adds each stored per-unit discount back to the price, but keeps the discount value, the
     * marker and the text. aplicarAumentoGeneral relies on those kept fields to reapply the
     * discounts after the increase.
     */
    private void eliminar_descuentos_temporalmente() {
        for (int i = 0; i < lstModeloCarrito.size(); i++) {
            double precio = lstModeloCarrito.get(i).getPrecio();
            double descuento = lstModeloCarrito.get(i).getDescuento();
            lstModeloCarrito.get(i).setPrecio(precio + descuento);
            lstModeloCarrito.get(i).setTotal(lstModeloCarrito.get(i).getPrecio() * lstModeloCarrito.get(i).getCantidad());
        }


    }

    /**
     * Subtracts each row's stored per-unit increase from its price, takes the absolute value,
     * recomputes the total and resets the increase to 0. Rows without an increase keep their
     * price.
     */
    private void eliminarAumentos() {
        for (int i = 0; i < lstModeloCarrito.size(); i++) {
            double precio1 = lstModeloCarrito.get(i).getPrecio();
            double aumentoGeneral = lstModeloCarrito.get(i).getAumentoGeneral();
            double cantidadm = lstModeloCarrito.get(i).getCantidad();
            double nuevoPrecio = Math.abs(precio1 - aumentoGeneral);

            lstModeloCarrito.get(i).setPrecio(nuevoPrecio);
            lstModeloCarrito.get(i).setTotal(nuevoPrecio * cantidadm);
            lstModeloCarrito.get(i).setAumentoGeneral(0.0);
        }
    }

    @Override
    public void aplicarAumentoGeneral(String et, boolean montoFijo) {

        if (et.contains(".")) {
            Toast.makeText(activity, "No se admiten puntos decimales", Toast.LENGTH_SHORT).show();
            return;
        }


        double aumento = Herramientas.StringParseToDouble(et);

        // When montoFijo is false the value is a percent and must be above 0 and at most 99. A
        // fixed amount only has to be above 0. Values containing a dot are rejected before either
        // check.
        if (!montoFijo) {
            if (aumento <= 0.0 || aumento > 99.0) {
                Toast.makeText(activity, "El porcentaje debe ser mayor a 0 y menor o igual a 99", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (aumento <= 0.0) {
                Toast.makeText(activity, "El aumento debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // Order matters: increases come out first, then discounts are added back. This leaves each
        // price at its base before the new increase is computed.
        eliminarAumentos();
        eliminar_descuentos_temporalmente();

        // A fixed amount is split across rows with quantity above 0, in proportion to each row's
        // base amount. The last row takes the remainder, so the parts add up to exactly aumento.
        // Example: rows 100×1 and 50×2 with aumento 20 give a base of 200. The first row gets 10
        // (+10 per unit, price 110) and the last row gets 20 − 10 = 10 (+5 per unit, price 55).
        if (montoFijo) {//INICIO MONTO FIJO
            List<Integer> indicesAplicables = new ArrayList<>();
            double totalBaseParaAumento = 0;
            double montoTotalAAumentar = aumento; // 'aumento' es el monto total a aumentar

            for (int i = 0; i < lstModeloCarrito.size(); i++) {
                if (lstModeloCarrito.get(i).getCantidad() > 0) {
                    double precioActualProducto = lstModeloCarrito.get(i).getPrecio();
                    double cantidadProducto = lstModeloCarrito.get(i).getCantidad();
                    totalBaseParaAumento += precioActualProducto * cantidadProducto;
                    indicesAplicables.add(i);
                }
            }

            double aumentoAcumulado = 0;
            if (totalBaseParaAumento > 0 && montoTotalAAumentar > 0 && !indicesAplicables.isEmpty()) {
                for (int k = 0; k < indicesAplicables.size(); k++) {
                    int iActual = indicesAplicables.get(k);
                    double precioOriginalParaAumento = lstModeloCarrito.get(iActual).getPrecio();
                    double cantidadAumento = lstModeloCarrito.get(iActual).getCantidad();
                    double importeBaseProducto = precioOriginalParaAumento * cantidadAumento;

                    double nuevoImporteTotalAumentado;
                    if (k == indicesAplicables.size() - 1) { // Es el último producto aplicable
                        nuevoImporteTotalAumentado = montoTotalAAumentar - aumentoAcumulado;
                    } else {
                        nuevoImporteTotalAumentado = (importeBaseProducto / totalBaseParaAumento) * montoTotalAAumentar;
                    }

                    if (nuevoImporteTotalAumentado < 0) nuevoImporteTotalAumentado = 0;
                    aumentoAcumulado += nuevoImporteTotalAumentado;

                    double nuevoPrecioUnitario = 0;
                    if (cantidadAumento > 0) {
                        nuevoPrecioUnitario = nuevoImporteTotalAumentado / cantidadAumento;
                    }
                    double precioFinalConAumento = precioOriginalParaAumento + nuevoPrecioUnitario;
                    double totalItemConAumento = precioFinalConAumento * cantidadAumento;

                    lstModeloCarrito.get(iActual).setAumentoGeneral(nuevoPrecioUnitario);
                    lstModeloCarrito.get(iActual).setPrecio(precioFinalConAumento);
                    lstModeloCarrito.get(iActual).setTotal(totalItemConAumento);
                }
            } else {
                System.out.println("No se aplicó aumento: totalBaseParaAumento=" + totalBaseParaAumento + ", montoTotalAAumentar=" + montoTotalAAumentar + ", indicesAplicables.isEmpty()=" + indicesAplicables.isEmpty());
            }
        }//FIN MONTO FIJO

        //=======================================LOGICA PORCENTAJE=============================================================
        if (!montoFijo) { // Variable 1:TRUE = Monto fijo, 2:FALSE = Porcentaje
            // Example: price 100, quantity 3 at 10% gives a base of 300, an increase of 30, 10 per
            // unit and a new price of 110. Rows with quantity zero or less are skipped and keep no
            // increase.
            for (int i = 0; i < lstModeloCarrito.size(); i++) {
                try {
                    double precioProducto = lstModeloCarrito.get(i).getPrecio();
                    double cantidadProducto = lstModeloCarrito.get(i).getCantidad();

                    if (cantidadProducto <= 0) continue;

                    double importeBaseProducto = precioProducto * cantidadProducto;
                    double cantidadAumentarTotal;

                    cantidadAumentarTotal = importeBaseProducto * (aumento / 100.0);
                    double aumentoUnitario = cantidadAumentarTotal / cantidadProducto;
                    double nuevoPrecio = precioProducto + aumentoUnitario;

                    lstModeloCarrito.get(i).setAumentoGeneral(aumentoUnitario);
                    lstModeloCarrito.get(i).setPrecio(nuevoPrecio);
                    lstModeloCarrito.get(i).setTotal(cantidadProducto * nuevoPrecio);


                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "El formato del porcentaje de aumento es inválido.", Toast.LENGTH_SHORT).show();
                } catch (ArithmeticException e) {
                    Toast.makeText(activity, "Error aritmético, posible división por cero.", Toast.LENGTH_SHORT).show();
                }
            }
        }


        // Reaplicar los descuentos sobre el precio ya aumentado
        for (int i = 0; i < lstModeloCarrito.size(); i++) {
            ModeloCarrito modelo = lstModeloCarrito.get(i);
            double precioActual = modelo.getPrecio();
            double cantidad = modelo.getCantidad();

            if (cantidad <= 0) {
                continue;
            }

            if (modelo.getDescuentocantidad()) {
                // --- DESCUENTO POR CANTIDAD ---
                // El descuento ya es por unidad; se resta del precio ya aumentado.
                double descuentoPorUnidad = modelo.getDescuento();

                double precioConDescuento = precioActual - descuentoPorUnidad;

                if (precioConDescuento < 0) {
                    precioConDescuento = 0;
                }

                modelo.setPrecio(precioConDescuento);
                modelo.setTotal(precioConDescuento * cantidad);
            } else {
                // --- DESCUENTO POR PORCENTAJE ---

                // 1. Se lee el % guardado como String y se convierte a un valor de porcentaje (ej. "5" -> 5.0)
                double porcentajeDescuento = Herramientas.StringParseToDouble(modelo.getValorETDescuento());

                // 2. Se calcula el importe monetario del descuento sobre el PRECIO ACTUAL (ya con aumento)
                double montoDescuento = (precioActual * (porcentajeDescuento / 100.0));

                // 3. Se aplica el descuento al precio actual
                double nuevoPrecio = precioActual - montoDescuento;
                if (nuevoPrecio < 0) {
                    nuevoPrecio = 0;
                }

                // 4. Se actualizan el importe del descuento, el precio y el total a PAGAR
                modelo.setDescuento(montoDescuento); // Actualiza el importe calculado
                modelo.setPrecio(nuevoPrecio);
                modelo.setTotal(nuevoPrecio * cantidad);
            }
        }
        listener.ActualizarCarritos();
    }

    @Override
    public void eliminarAumentosGeneral() {
        eliminarAumentos();
        listener.ActualizarCarritos();
    }

    @Override
    public void LimpiarCarritoDialogTiendaCotizacionesSeleccionImpuestos() {
        listener.LimpiarCarrito();
    }

    /**
     * Implemented by the host activity. ActualizarCarritos refreshes the views and totals after
     * row changes. CarritoCambiarAFragmentPagar moves to payment. LimpiarCarrito empties the cart.
     * BusquedaProductoPorCodigo resolves a scanned or typed code together with its quantity.
     */
    public interface listenerFragmentCarrito {
        void ActualizarCarritos();

        void CarritoCambiarAFragmentPagar();

        void LimpiarCarrito();

        void BusquedaProductoPorCodigo(String Codigo, double cantidad);
    }
}
