/*
 * Runs the cart tab of the service screen. A product code comes from a typed barcode plus quantity
 * or from a QR/Code 39 camera scan, is looked up with a POST, and a found product is appended to
 * the cart or merged into its existing line. Item counts, line count, total, IVA and IEPS live in
 * static fields of RecyclerViewAdapterServicio and are copied into labels owned by CrearServicio
 * and the catalog and payment fragments, so those views must exist before any add or clear. The
 * send button copies the cart into one person's order, clears the cart and runs three chained
 * POSTs: create a delivery table, create a command for the returned folio, then post the command
 * lines as Gson JSON. The fields nombre, id_2, precio, iva, ieps and cantidad hold one pending
 * lookup, from the input handler that resets them to the image task that commits it.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.DialogoAgregarProductoNuevo;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.text.DecimalFormat;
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
 * Many views, the cart list and the adapter are static so other fragments and adapters can reach
 * them through the class; each onCreateView replaces them with the new view's objects.
 */
public class Fragment_Carrito_Servicio extends Fragment {
    private String basedatos;
    private String usuario;
    private String Imagen;
    private BeepManager beepManager;
    /**
     * Cart lines in display order. The same list object is handed to myAdapter, so adding to it
     * and then notifying the adapter is how rows appear. Additions merge by product ID once the
     * cart is not empty.
     */
    public static List<ModeloCarrito> lstModeloCarrito;
    /**
     * tvtotal shows either "TOTAL:" or the empty-cart message, and total shows the amount itself.
     */
    public static TextView tvtotal, total;
    public static Button pagarCarrito;
    public static Button enviarServicio;
    private EditText barraManual, cantidadManual;
    private Button escanear_codigo, lector;
    private DecoratedBarcodeView barcodeView;
    View view;
    private static String Descripcion;
    private static String Deliver="";
    /**
     * Descripcion stays null until setDescripcion is called, while Deliver starts as an empty
     * string; both are sent when the delivery table is created.
     */
    private static String Usuario;
    private static String Basedatos;
    public static View hr;
    public static RecyclerViewAdapterCServicio myAdapter;
    public static RecyclerView myrv;
    /**
     * The pending lookup: reset before each request, filled by a result with estado 1 and read by
     * CargaImagenes when it adds the line to the cart.
     */
    private double cantidad = 0;
    private String nombre;
    private int id_2;
    private String precio;
    private double iva, ieps;
    private ProgressDialog progress;
    /**
     * One Volley queue shared by the lookup and by all three steps of the send chain.
     */
    RequestQueue request;


    /**
     * The getters are instance methods but read static fields, so every instance returns the same
     * shared value.
     */
    public String getDescripcion() {
        return Descripcion;
    }
    /**
     * The setters are static, so other classes can set these values before or without holding a
     * reference to the fragment.
     */
    public static void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }



    public String getDeliver() {
        return Deliver;
    }
    public static void setDeliver(String deliver) {
        Deliver = deliver;
    }



    public String getUsuario() {
        return Usuario;
    }
    public static void setUsuario(String usuario) {
        Usuario = usuario;
    }



    public String getBasedatos() {
        return Basedatos;
    }
    public static void setBasedatos(String basedatos) {
        Basedatos = basedatos;
    }


    /**
     * Base of product image addresses; with basedatos "tienda" and product 15 the image path ends
     * in "tienda-15.png".
     */
    private final String urlImagen = "https://www.pos-servicio.example/imgNegocios/";
    private final int aux = 0;


    private ArrayList<Modelo_Producto> paqueteNotificaciones;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so state
     * arrives through the host intent and static setters instead.
     */
    public Fragment_Carrito_Servicio() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the hosting activity's intent to carry "basedatos" and "usuario" extras;
        // without extras getExtras() returns null and the next reads fail.
        view = inflater.inflate(R.layout.fragment_carrito_servicio, container, false);
        // A new list each time the view is built empties the cart, but the counters in
        // RecyclerViewAdapterServicio are not touched here; only limpiarcarrito resets them.
        lstModeloCarrito = new ArrayList<>();
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");
        usuario = getActivity().getIntent().getExtras().getString("usuario");
        hr=view.findViewById(R.id.hr_C);
        escanear_codigo = view.findViewById(R.id.escanear_codigo);
        tvtotal = view.findViewById(R.id.tv_total_cs);
        total = view.findViewById(R.id.tv_total_C);
        myrv = view.findViewById(R.id.recyclerview_id_c);
        pagarCarrito = view.findViewById(R.id.widgetCarrito);
        enviarServicio = view.findViewById(R.id.widgetServicio);
        barcodeView = view.findViewById(R.id.barcode_scanner);
        barraManual = view.findViewById(R.id.barrasManual);
        cantidadManual = view.findViewById(R.id.cantidadManual);
        // The camera decoder gets only QR and Code 39, so other barcode symbologies are not
        // decoded.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        lector = view.findViewById(R.id.lector);
        beepManager = new BeepManager(getActivity());

        myAdapter = new RecyclerViewAdapterCServicio(getActivity(), lstModeloCarrito);
        // A grid with one column lays the cart out as a single-column list.
        myrv.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        request = Volley.newRequestQueue(getActivity());


        myrv.setAdapter(myAdapter);

        // Long-pressing a cart row opens the menu built in onCreateContextMenu.
        registerForContextMenu(myrv);

        // Asks for the camera permission with request code 1000 when it is not granted; the
        // request goes through the activity, so the answer is delivered to the activity rather
        // than to this fragment.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1000);

        }
        pagarCarrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "#,###.00" groups thousands and keeps two decimals: 1234.5 becomes "1,234.50",
                // and 0.5 becomes ".50" because the integer part is optional.
                DecimalFormat decimales = new DecimalFormat("#,###.00");
                decimales.setMaximumFractionDigits(2);
                pagarCarrito.setVisibility(View.VISIBLE);
                pagarCarrito.setText("Pagar $" + decimales.format(RecyclerViewAdapterServicio.total) + " mxn");
                // Needs Fragment_Pagar_Servicio's view to exist, since texttotal is a static view
                // set by that fragment.
                Fragment_Pagar_Servicio.texttotal.setText("$" + decimales.format(RecyclerViewAdapterServicio.total));
                // Tab index 3 is the payment tab in CrearServicio's tab layout.
                CrearServicio.tabLayout.getTabAt(3).select();

            }
        });
        enviarServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarServicio.setVisibility(View.VISIBLE);
                // The cart's lines become the order's lines (one person) before the cart is
                // cleared. The chain uses them, the static Descripcion and Deliver and this
                // instance's usuario and basedatos.
                ArrayList<CarritoComandas> lineas = new ArrayList<>();
                for (ModeloCarrito m : lstModeloCarrito) lineas.add(new CarritoComandas(m.getTitle(), m.getID(), String.valueOf(m.getPrecio()), m.getCantidad(), m.getThumbnail(), " "));
                // Personas is emptied first so only this send's lines, grouped under person 1,
                // reach ObtenerPersona.
                Personas.clear();
                Personas.add(new CuentasPersonas(1, lineas));
                // The cart is cleared before any request runs; from here on the lines exist only
                // in Personas.
                limpiarcarrito();
                CrearServicio.tabLayout.getTabAt(0).select();
                // Step one of the chain; its response calls CrearComanda, whose response calls
                // ObtenerPersona, which posts the lines.
                CrearMesaDeliver(Fragment_Carrito_Servicio.Descripcion, Fragment_Carrito_Servicio.Deliver, usuario, basedatos);


            }
        });


        lector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decoder factory is set on each press so only the chosen formats are decoded;
                // the view is then started in continuous mode and shown in place of the button.
                barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
                barcodeView.initializeFromIntent(getActivity().getIntent());
                barcodeView.decodeContinuous(callback);
                barcodeView.resume();
                lector.setVisibility(View.GONE);
                barcodeView.setVisibility(View.VISIBLE);
            }
        });
        barraManual.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                // Only ACTION_DOWN of Enter is handled, so one press triggers one lookup instead
                // of one for the key going down and another for it coming up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String auxCantidad = cantidadManual.getText().toString().trim();
                    String auxCodigo = barraManual.getText().toString().trim();

                    // Both fields must be non-empty; the quantity goes through Double.parseDouble,
                    // which throws NumberFormatException on text that is not a number.
                    if (!auxCantidad.isEmpty() && !auxCodigo.isEmpty()) {
                        double auxcan = Double.parseDouble(auxCantidad);
                        // Zero or negative quantities are refused with a toast and no request is
                        // sent.
                        if (auxcan > 0) {
                            // Clearing the pending product first keeps values from an earlier
                            // lookup from mixing into this one.
                            nombre = "";
                            id_2 = 0;
                            precio = "";
                            iva = 0;
                            ieps = 0;
                            // The quantity is kept as a double, but the item counters later add
                            // only its integer part: 1.5 units add 1 to the counters and 1.5 ×
                            // price to the total.
                            cantidad = auxcan;

                            Obtener_Codigo(auxCodigo);

                            // Only the code field is cleared; the quantity stays, so the next code
                            // is added with the same quantity.
                            barraManual.setText("");
                        } else {
                            Toast.makeText(getActivity(), "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Hay campos vacios", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes Enter so the field does not also act on it.
                    return true;
                }
                return false;
            }

        });
        escanear_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same validation and lookup as the Enter key on the barcode field.
                String auxCantidad = cantidadManual.getText().toString().trim();
                String auxCodigo = barraManual.getText().toString().trim();

                if (!auxCantidad.isEmpty() && !auxCodigo.isEmpty()) {
                    double auxcan = Double.parseDouble(auxCantidad);
                    if (auxcan > 0) {
                        nombre = "";
                        id_2 = 0;
                        precio = "";
                        iva = 0;
                        ieps = 0;
                        cantidad = auxcan;

                        Obtener_Codigo(auxCodigo);

                        barraManual.setText("");
                    } else {
                        Toast.makeText(getActivity(), "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Hay campos vacios", Toast.LENGTH_SHORT).show();
                }


            }

        });


        return view;
    }

    /**
     * Resets the cart and every shared counter, empties the payment fields and hides the cart
     * badge, pay and send buttons. It is static and writes views of CrearServicio and of the
     * catalog and payment fragments, so all of them must have been created first.
     */
    public static void limpiarcarrito() {

        // con and clic count items, partida counts lines and canti holds the product ID of each
        // line.
        RecyclerViewAdapterServicio.con = 0;
        lstModeloCarrito.clear();
        myAdapter.notifyDataSetChanged();
        RecyclerViewAdapterServicio.canti.clear();
        RecyclerViewAdapterServicio.partida = 0;
        RecyclerViewAdapterServicio.clic = 0;
        RecyclerViewAdapterServicio.ieps = 0;
        RecyclerViewAdapterServicio.iva = 0;
        RecyclerViewAdapterServicio.total = 0;
        tvtotal.setText("SU CARRITO ESTA VACIO  ☹");
        Fragment_Catalogo_Servicio.widget.setVisibility(View.GONE);
        Fragment_Pagar_Servicio.efectivo = "";
        Fragment_Pagar_Servicio.efectivoCal = "";
        Fragment_Pagar_Servicio.cambio = 0;
        Fragment_Pagar_Servicio.texttotal.setText("$00.00");
        Fragment_Pagar_Servicio.textcambio.setText("$00.00");
        Fragment_Pagar_Servicio.cambio_f.setText("0,000.00");
        // Both payment buttons are disabled so an empty cart cannot be paid.
        Fragment_Pagar_Servicio.btn_met_Pagar.setEnabled(false);
        Fragment_Pagar_Servicio.btnpagar.setEnabled(false);

        total.setVisibility(View.GONE);
        hr.setVisibility(View.GONE);
        CrearServicio.tv_car.setVisibility(View.GONE);
        Fragment_Carrito_Servicio.pagarCarrito.setVisibility(View.GONE);
        Fragment_Carrito_Servicio.enviarServicio.setVisibility(View.GONE);
        Fragment_Carrito_Servicio.pagarCarrito.setText("$00.00mxn");
        Fragment_Pagar_Servicio.texttotal.setText("$00.00");
        // Also resets the service object kept by CrearServicio.
        CrearServicio.Servicio.limpiar();

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both menu choices only print a word to standard output and return true to consume the
        // event; other items go to the superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.editar_menu) {
            System.out.println("editar");
            return true;
        }
        if (itemId == R.id.eliminar_menu) {
            System.out.println("eliminar");
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);


        menu.setHeaderTitle("Menú");
        // The menu is inflated with the activity's inflater, with "Menú" as header.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_long, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera follows the fragment's lifecycle: resumed here and paused in onPause so it is
        // released while the fragment is not in front.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Static so other classes can refresh the list after changing lstModeloCarrito.
     */
    public static void actualizarAdapter() {

        myAdapter.notifyDataSetChanged();
    }

    /**
     * Posts basedatos and the code, then branches on the integer estado: 1 stores the product in
     * the pending fields and starts CargaImagenes to add it; 2 and 3 open
     * DialogoAgregarProductoNuevo to create the product; 4 shows a not-found toast. Any other
     * estado does nothing.
     */
    private void Obtener_Codigo(final String codigo) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbsEmpresarial/Productos_codigo3.php",
                response -> {
                    String code = "", marca, descripcion = "", pCompra = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int estado = jsonObject.getInt("estado");

                        if (estado == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Producto");
                            // If the array holds several products, each overwrites the pending
                            // fields, so the last one is the one added.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject productos = jsonArray.getJSONObject(i);
                                nombre = productos.getString("Descripcion");
                                // ID, IVA and IEPS arrive as strings and are parsed; IVA and IEPS
                                // are rates, such as 0.16, used by the tax formulas below.
                                id_2 = Integer.parseInt(productos.getString("ID"));
                                precio = productos.getString("Precio");
                                iva = Double.parseDouble(productos.getString("IVA"));
                                ieps = Double.parseDouble(productos.getString("IEPS"));

                            }

                            // The image path is built from the parsed product ID, so it must come
                            // after the loop.
                            Imagen = this.urlImagen + basedatos + "-" + id_2 + ".png";

                            // The cart itself changes in CargaImagenes.onPostExecute, which runs
                            // on the main thread after the background step.
                            new CargaImagenes().execute(this.urlImagen);

                            barraManual.setText("");

                        } else if (estado == 2) {
                            JSONArray jsonArray = jsonObject.getJSONArray("products");
                            String imagen = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject productos = jsonArray.getJSONObject(i);

                                code = productos.getString("code");
                                // isNull is checked because getString on a JSON null returns the
                                // text "null"; null fields become empty strings instead.
                                descripcion = productos.isNull("product_name") ? "" : productos.getString("product_name");
                                // This branch has no price from the response, so the dialog gets
                                // "0" as purchase price.
                                pCompra = "0";

                                marca = productos.isNull("brands") ? "" : productos.getString("brands");
                                imagen = productos.isNull("image_front_small_url") ? "" : productos.getString("image_front_small_url");


                            }
                            // This dialog call also passes the image address read from the
                            // response; the estado 3 call passes the received price instead.
                            DialogoAgregarProductoNuevo dialogo = new DialogoAgregarProductoNuevo(code, descripcion, pCompra, basedatos, imagen);
                            dialogo.show(getChildFragmentManager(), "Dialogo agregar producto");

                        } else if (estado == 3) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Respuesta");
                            String CODIGO = "", DESCRIPCION = "", PRECIO = "", MARCA = "";
                            // As above, the last entry of the array is the one passed to the
                            // dialog.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject productos = jsonArray.getJSONObject(i);
                                CODIGO = productos.getString("CODIGO");
                                DESCRIPCION = productos.getString("DESCRIPCION");
                                PRECIO = productos.getString("PRECIO");
                                MARCA = productos.getString("MARCA");

                            }
                            DialogoAgregarProductoNuevo dialogo = new DialogoAgregarProductoNuevo(CODIGO, DESCRIPCION, PRECIO, basedatos);
                            dialogo.show(getChildFragmentManager(), "Dialogo agregar producto");


                        } else if (estado == 4) {
                            Toast.makeText(getActivity(), "No se encontro ningun producto", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Malformed responses are shown as the exception's text in a toast.
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                },
                error -> {
                    // Network and HTTP errors from Volley are shown the same way.
                    Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("basedatos", basedatos);
                parametros.put("codigo", codigo);

                return parametros;
            }

        };

        // Volley delivers the response and error callbacks on the main thread, so they may touch
        // views directly.
        request.add(stringRequest);
    }

    /**
     * Commits the pending lookup to the cart in onPostExecute; it reads the shared pending fields
     * when it finishes, not when it starts.
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlImagen = strings[0];
            String basedatos = Fragment_Carrito_Servicio.this.basedatos;
            int id = id_2;
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap == null) {
                BitmapFactory.decodeResource(getResources(), R.drawable.img2);
            }
            // An empty cart takes its first line directly; otherwise the line is merged with a
            // line of the same product ID or appended. Both branches update the counters, tax
            // totals and labels the same way.
            if (lstModeloCarrito.size() == 0) {
                DecimalFormat decimales = new DecimalFormat("#,###.00");
                decimales.setMaximumFractionDigits(2);
                // Thousands separators are removed before parsing: "1,250.00" becomes 1250.0.
                double auxprecio = Double.parseDouble(precio.replace(",", ""));
                RecyclerViewAdapterServicio.clic += (int) cantidad;//contador de articulos
                RecyclerViewAdapterServicio.con += (int) cantidad;
                // The total rises by quantity × price: 2 units at 116.00 add 232.
                RecyclerViewAdapterServicio.total += cantidad * auxprecio;
                tvtotal.setText("TOTAL:");
                total.setVisibility(View.VISIBLE);

                // The line amount includes IVA, so its share is taken out of it. 2 units at 116.00
                // with iva 0.16 add 32 to the running IVA.
                RecyclerViewAdapterServicio.iva += (cantidad * auxprecio) / (1 + iva) * iva;
                // IEPS is taken on the line amount divided by 1.16, as IVA above. With 2 units
                // at 116.00 and ieps 0.08 this adds (232 / 1.16) × 0.08 = 16.
                RecyclerViewAdapterServicio.ieps += ((cantidad * auxprecio) / 1.16) * ieps;

                // String.valueOf prints the raw double, so these labels show values such as 32.0
                // without formatting.
                Fragment_Pagar_Servicio.totaliva.setText(String.valueOf(RecyclerViewAdapterServicio.iva));
                Fragment_Pagar_Servicio.totalieps.setText(String.valueOf(RecyclerViewAdapterServicio.ieps));

                hr.setVisibility(View.VISIBLE);
                CrearServicio.tv_car.setVisibility(View.VISIBLE);
                // Am enlarges the cart badge by 5% and An enlarges the pay widget by 3% wide and
                // 5% tall, each for 200 ms; without fill-after both views return to normal size.
                Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.fast_out_slow_in);
                ScaleAnimation Am = new ScaleAnimation(1f, 1.05f, 1f, 1.05f);
                Am.setInterpolator(interpolador);
                Am.setDuration(200);
                ScaleAnimation An = new ScaleAnimation(1f, 1.03f, 1f, 1.05f);
                An.setInterpolator(interpolador);
                An.setDuration(200);
                CrearServicio.tv_car.startAnimation(Am);
                CrearServicio.tv_car.setText("" + RecyclerViewAdapterServicio.clic);
                Fragment_Catalogo_Servicio.widget.setVisibility(View.VISIBLE);
                Fragment_Catalogo_Servicio.widget.startAnimation(An);
                Fragment_Catalogo_Servicio.widget.setText("Pagar $" + decimales.format(RecyclerViewAdapterServicio.total) + " mxn");

                Fragment_Carrito_Servicio.pagarCarrito.setVisibility(View.VISIBLE);
                Fragment_Carrito_Servicio.enviarServicio.setVisibility(View.VISIBLE);
                Fragment_Carrito_Servicio.pagarCarrito.setText("Pagar $" + decimales.format(RecyclerViewAdapterServicio.total) + " mxn");
                Fragment_Pagar_Servicio.texttotal.setText("$" + decimales.format(RecyclerViewAdapterServicio.total));


                // Equal to the list size, so the line is appended; here that index is 0.
                int posicion = lstModeloCarrito.size() - 0;
                // The line amount is price × quantity, with the tax rates stored on the line.
                lstModeloCarrito.add(posicion, new ModeloCarrito(nombre, auxprecio, cantidad, Imagen, auxprecio * cantidad, id_2, iva, ieps, 0, "", "", 0));
                myAdapter.notifyItemInserted(posicion);
                // canti gains one ID and partida one line for each new line.
                RecyclerViewAdapterServicio.canti.add(id_2);
                RecyclerViewAdapterServicio.partida++;
                double aProducto1 = Double.valueOf(Fragment_Carrito_Servicio.total.getText().toString().replace("$", "").replace(",", ""));
                double aProducto2 = Double.valueOf(precio.replace(",", ""));
                double aProducto3 = cantidad;

                // This branch writes the unformatted total, e.g. "$232.0", while the other branch
                // writes "$232.00".
                Fragment_Carrito_Servicio.total.setText("$" + RecyclerViewAdapterServicio.total);
            } else {
                DecimalFormat decimales = new DecimalFormat("#,###.00");
                decimales.setMaximumFractionDigits(2);
                double auxprecio = Double.parseDouble(precio.replace(",", ""));
                RecyclerViewAdapterServicio.clic += (int) cantidad;//contador de articulos
                RecyclerViewAdapterServicio.con += (int) cantidad;
                RecyclerViewAdapterServicio.total += cantidad * auxprecio;
                tvtotal.setText("TOTAL:");

                RecyclerViewAdapterServicio.iva += (cantidad * auxprecio) / (1 + iva) * iva;
                RecyclerViewAdapterServicio.ieps += ((cantidad * auxprecio) / 1.16) * ieps;

                Fragment_Pagar_Servicio.totaliva.setText(String.valueOf(RecyclerViewAdapterServicio.iva));
                Fragment_Pagar_Servicio.totalieps.setText(String.valueOf(RecyclerViewAdapterServicio.ieps));

                hr.setVisibility(View.VISIBLE);
                CrearServicio.tv_car.setVisibility(View.VISIBLE);
                Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.fast_out_slow_in);
                ScaleAnimation Am = new ScaleAnimation(1f, 1.05f, 1f, 1.05f);
                Am.setInterpolator(interpolador);
                Am.setDuration(200);
                ScaleAnimation An = new ScaleAnimation(1f, 1.03f, 1f, 1.05f);
                An.setInterpolator(interpolador);
                An.setDuration(200);
                CrearServicio.tv_car.startAnimation(Am);
                CrearServicio.tv_car.setText("" + RecyclerViewAdapterServicio.clic);
                Fragment_Catalogo_Servicio.widget.setVisibility(View.VISIBLE);
                Fragment_Catalogo_Servicio.widget.startAnimation(An);
                Fragment_Catalogo_Servicio.widget.setText("Pagar $" + decimales.format(RecyclerViewAdapterServicio.total) + " mxn");

                Fragment_Carrito_Servicio.pagarCarrito.setVisibility(View.VISIBLE);
                Fragment_Carrito_Servicio.enviarServicio.setVisibility(View.VISIBLE);
                Fragment_Carrito_Servicio.pagarCarrito.setText("Pagar $" + decimales.format(RecyclerViewAdapterServicio.total) + " mxn");
                Fragment_Pagar_Servicio.texttotal.setText("$" + decimales.format(RecyclerViewAdapterServicio.total));


                int con = 0, posisicion = 0, i;

                // Busca si el producto ya está en el carrito
                for (i = 0; i < lstModeloCarrito.size(); i++) {
                    if (id_2 == (lstModeloCarrito.get(i).getID())) {
                        posisicion = i;
                        con = 1;
                    }
                }
                if (con != 0) {
                    // The previous quantity is read through the adapter's static mData at the
                    // found position.
                    double cantidadAnterior = RecyclerViewAdapterCServicio.mData.get(posisicion).getCantidad();
                    double cantidadNueva = cantidad;
                    String totalar = decimales.format(auxprecio * (cantidadAnterior + cantidadNueva));

                    // The line is replaced rather than edited: 2 units, then 3 more at 10.00, give
                    // one line of 5 units worth 50. Name, price, rates and image come from the new
                    // lookup. The counters above added only the new quantity, so totals stay
                    // consistent.
                    lstModeloCarrito.remove(posisicion);
                    myAdapter.notifyItemRemoved(posisicion);
                    lstModeloCarrito.add(posisicion, new ModeloCarrito(nombre, auxprecio, (cantidadAnterior + cantidadNueva), Imagen, auxprecio * (cantidadAnterior + cantidadNueva), id_2, iva, ieps, 0, "", "", 0));
                    myAdapter.notifyItemInserted(posisicion);
                    Fragment_Carrito_Servicio.total.setText("$" + decimales.format(RecyclerViewAdapterServicio.total));
                } else {
                    // partida rises first, so partida - 1 is the index just appended as long as
                    // partida equals the list size.
                    RecyclerViewAdapterServicio.partida++;
                    String totalar = decimales.format(auxprecio * cantidad);
                    int posiciona = lstModeloCarrito.size();
                    lstModeloCarrito.add(posiciona, new ModeloCarrito(nombre, auxprecio, cantidad, Imagen, auxprecio * cantidad, id_2, iva, ieps, 0, "", "", 0));


                    myAdapter.notifyItemInserted(RecyclerViewAdapterServicio.partida - 1);
                    RecyclerViewAdapterServicio.canti.add(id_2);
                    Fragment_Carrito_Servicio.total.setText("$" + decimales.format(RecyclerViewAdapterServicio.total));
                }


            }

        }
    }

    /**
     * Second step of the send chain: Folio is the Mensaje returned by CrearMesaDeliver and is sent
     * as "mesa". Only when the last "Comanda" entry has a non-empty Mensaje and Pedido does
     * ObtenerPersona run.
     */
    private void CrearComanda(String Folio) {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbsEmpresarial/CrearComandaVolley.php",
                response -> {
                    String Mensaje = "";
                    String Pedido = "";

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Comanda");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject persona = jsonArray.getJSONObject(i);
                            Mensaje = persona.getString("Mensaje");
                            Pedido = persona.getString("Pedido");


                        }


                    } catch (Exception e) {
                        // A parse failure is reported and ends the chain here.
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }

                    if (!Mensaje.isEmpty() && !Pedido.isEmpty()) {
                        ObtenerPersona(Mensaje, Pedido);
                    }

                },
                error -> {
                    Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // Client is sent as "0", and the app version and device details are sent with each
                // command.
                parametros.put("cliente", "0");
                parametros.put("mesa", Folio);
                parametros.put("usuario", usuario);
                parametros.put("basedatos", basedatos);
                parametros.put("version", getString(R.string.version_number));
                parametros.put("device", Build.MANUFACTURER + " " + android.os.Build.MODEL + " | Android: " + Build.VERSION.RELEASE);

                return parametros;
            }

        };


        request.add(stringRequest);
    }

    /**
     * Personas holds one account per person, filled by the send button with person 1. ProductosAux
     * collects the product IDs of the lines being sent, and Tokens is cleared on each send.
     */
    ArrayList<CuentasPersonas> Personas = new ArrayList<>();
    ArrayList<String> Tokens = new ArrayList<>();
    ArrayList<String> ProductosAux = new ArrayList<>();


    /**
     * Turns every line of every person into a CarritoComandaModel tagged with the command and
     * order identifiers, then posts them as one Gson JSON array. An empty Mensaje sends nothing.
     */
    private void ObtenerPersona(String Mensaje, String Pedido) {
        ArrayList<CarritoComandaModel> productos = new ArrayList<>();
        // The ingredient list is replaced on each call, so it holds only this send's selections.
        modeloIngredientes = new ArrayList<>();
        ProductosAux.clear();
        Tokens.clear();

        if (!Mensaje.isEmpty()) {
            for (int i = 0; i < Personas.size(); i++) {

                ArrayList<CarritoComandas> objeto = Personas.get(i).getobjetoContenido();

                for (int j = 0; j < objeto.size(); j++) {
                    // The amount is quantity × price; 3 at "25.50" gives 76.5, sent as "76.50".
                    // String.format uses the default locale, which in some locales writes "76,50".
                    double importe = objeto.get(j).getCantidad() * (Double.parseDouble(objeto.get(j).getPrecio()));
                    ProductosAux.add(String.valueOf(objeto.get(j).getId()));

                    productos.add(new CarritoComandaModel(Mensaje,
                            String.valueOf(Personas.get(i).getPersona()),
                            String.valueOf(objeto.get(j).getCantidad()),
                            String.valueOf(objeto.get(j).getId()),
                            String.format("%.2f", importe),
                            objeto.get(j).getDescripcion(),
                            objeto.get(j).getObservaciones(),
                            basedatos,
                            objeto.get(j).getPrecio(),
                            usuario,
                            Pedido)
                    );
                    // Lines flagged with ingredients value 1 add each selected ingredient's folio
                    // under this command to modeloIngredientes.
                    if (objeto.get(j).getIngredientes() == 1) {
                        ArrayList<IngredientesObservaciones> ObtenerModelo = objeto.get(j).getListaObservaciones();

                        for (int p = 0; p < ObtenerModelo.size(); p++) {
                            if (ObtenerModelo.get(p).getSeleccionado()) {

                                modeloIngredientes.add(new ModeloComandaDetallesIngredientes(Mensaje, ObtenerModelo.get(p).getFolio()));
                            }

                        }


                    }


                }
            }
            Gson gson = new Gson();
            String Jsonproductos = gson.toJson(productos);
            ObtenerPersonaPeticionWeb(Jsonproductos);
        }
    }

    /**
     * First step of the send chain: creates a delivery table and takes the last "Mesas" entry's
     * Mensaje as the folio for CrearComanda. An empty array returns without a request.
     */
    private void CrearMesaDeliver(String Descripcion, String Deliver, String usuario, String basedatos) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbsEmpresarial/CrearMesaDeliverVoley.php",
                response -> {
                    String Mensaje = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "Mesas" is absent instead of
                        // returning null, so that case lands in the catch with Mensaje still empty
                        // and the chain stops.
                        if (jsonObject.getString("Mesas") != null) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Mesas");
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject personas = jsonArray.getJSONObject(i);
                                    Mensaje = personas.getString("Mensaje");
                                }
                            } else {
                                return;
                            }


                        }


                    } catch (Exception e) {
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    if (!Mensaje.isEmpty()) {
                        CrearComanda(Mensaje);
                    }
                },
                error -> {
                    Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                // The parameters come from the button handler's arguments, which shadow the fields
                // of the same name.
                parametros.put("descripcion", Descripcion);
                parametros.put("deliver", Deliver);
                parametros.put("usuario", usuario);
                parametros.put("basedatos", basedatos);

                return parametros;
            }

        };


        request.add(stringRequest);
    }


    private ArrayList<ModeloComandaDetallesIngredientes> modeloIngredientes = new ArrayList<>();


    /**
     * Final step of the send chain: posts the JSON array as "pedidos". The response's Mensaje goes
     * to Validar, and enviarServicio is set enabled on success, parse failure and network error
     * alike.
     */
    public void ObtenerPersonaPeticionWeb(String Json) {
        // The fragment's existing queue is reused; a new one is created only if none exists.
        if (request == null) request = Volley.newRequestQueue(getActivity());


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-servicio.example/wbsEmpresarial/CrearComandaDetallesVoleyJson.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("Mensaje") != null) {
                            Validar(jsonObject.getString("Mensaje"));
                        }
                        enviarServicio.setEnabled(true);


                    } catch (Exception e) {
                        Toast.makeText(getActivity(), String.valueOf(e), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        enviarServicio.setEnabled(true);
                    }


                },
                error -> {
                    Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                    enviarServicio.setEnabled(true);
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("pedidos", Json);

                return parametros;
            }

        };

        // The cart was already cleared when the send started. The payload is the Json string
        // already built and captured by getParams.


        request.add(stringRequest);
    }

    /**
     * Only the exact text "hubo un error" is shown to the user; any other message passes silently.
     */
    private void Validar(String mensaje) {

        if (mensaje.equals("hubo un error")) {
            Toast.makeText(getContext(), mensaje, Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Each decoded code is looked up with a quantity of 1. The camera is paused before the lookup
     * so the same code is not read again while the request runs.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {

            // The pending product is reset as in the manual input handlers so that the new result
            // starts from empty values.
            nombre = "";
            id_2 = 0;
            precio = "";
            iva = 0;
            ieps = 0;
            cantidad = 1;
            barcodeView.pause();
            String valor = result.getText();
            beepManager.playBeepSoundAndVibrate();
            Obtener_Codigo(valor);
            // Scanning stays paused after a read; the reader button starts the next scan.
            lector.setVisibility(View.VISIBLE);
        }

        // Candidate points found during decoding are ignored.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

}
