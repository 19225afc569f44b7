/*
 * Builds a quotation cart from product codes that are read by the camera or typed in with a
 * quantity. Each code goes to ObtenerWebService, which posts it with the database name to a lookup
 * service on a background thread, copies the product it gets back into the static scanner fields
 * and sets aux to 2. Its onPostExecute then starts CargaImagenes, which fetches the product image
 * and, back on the UI thread, merges the product into the static modeloCarrito list, recomputes
 * the total and updates the cart badge in Activity_Cotizaciones. The progress dialog opened by
 * barra() before each lookup stays up until that product is in the cart, and the camera callback
 * waits while it shows. This matters because aux and the scanner fields are shared between the two
 * tasks. Quantity changes and removals come back from DialogCotizaciones through cantidad, which
 * acts on the cart line index that carritoClick stored.
 */
package com.selnebex.adminposempresarial.Fragment_Cotizaciones;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.ClasesyAdaptadores.ProductosCotizacion;
import com.selnebex.adminposempresarial.Dialogo.DialogCotizaciones;
import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Tienda.AdaptadorCarritoCotizaciones;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives cart line taps from the adapter through carritoClick and edited quantities or removals
 * from the dialog through cantidad, so the adapters built here are given this fragment as their
 * listener.
 */
public class Fragment_Cotizacion extends Fragment implements DialogCotizaciones.DialogCotizacionesListener,
        AdaptadorCarritoCotizaciones.productosListener{

    private EditText barraManual;
    private EditText cantidadManual;
    /**
     * The cart views and list are static, so a new instance of this fragment starts with the cart
     * already filled, and the adapters are built on that same list object.
     */
    public static RecyclerView listaCarrito;
    /**
     * One entry per distinct product ID: a repeated code raises the quantity of the existing line
     * instead of adding a second line.
     */
    public static ArrayList<ModeloCarrito> modeloCarrito = new ArrayList<>();
    public static AdaptadorCarritoCotizaciones adapterCarrito;
    public static TextView textoCarrito;
    public static TextView textoTotal;
    /**
     * Index in modeloCarrito of the line last tapped; cantidad reads and changes the line at this
     * index, so the list must not shrink between the tap and the dialog's answer.
     */
    public static int clickCarrito;
    int indicar = 0;
    private Button lector, escanear_codigo;
    ProgressDialog progress;
    DecoratedBarcodeView barcodeView;
    BeepManager beepManager;
    /**
     * Text of the last camera read, used to ignore the same code while it stays in view; it is
     * cleared 1.5 seconds after each read.
     */
    public static String lastText;
    /**
     * Outcome of the last lookup, written on the background thread and read on the UI thread: 0
     * means not found, 2 means one product is in the scanner fields, and 10 picks the list branch
     * of CargaImagenes.
     */
    private int aux;
    /**
     * The scanner fields hold the product from the last successful lookup; lineaEscaneada and
     * CargaImagenes read them after the task ends, so a second lookup running at the same time
     * would overwrite them.
     */
    public static String nombreEscanner;
    /**
     * The price is kept as text and turned back into a number with Double.parseDouble wherever it
     * is used.
     */
    public static String precioEscanner;
    public static double ivaEscanner;
    public static double iepsEscanner;
    public static int idEscanner;
    /** The quantity that the code being looked up adds: the typed one, or 1 for the camera. */
    private double cantidadEscanner = 1;
    /**
     * The task started by the last typed lookup; camera reads start their own task without storing
     * it here.
     */
    ObtenerWebService hiloconexion;
    /**
     * Rebuilt by CargaImagenes branches 1 and 10 from the parallel static arrays, one entry per
     * index.
     */
    ArrayList<ProductosCotizacion> arrayList = new ArrayList<>();
    /**
     * Branch 1 of CargaImagenes appends one bitmap per product each run, either downloaded or the
     * placeholder, and never clears this list.
     */
    public static ArrayList<Bitmap> guardarImagenes = new ArrayList<>();
    /**
     * The five static arrays are parallel: index x in each describes the same product, and
     * CargaImagenes walks up to arrayId.size(), so the other four need at least that many entries.
     */
    static ArrayList<String> arrayDescripcion = new ArrayList<>();
    static ArrayList<Double> arrayPrecio = new ArrayList<>();
    static ArrayList <Double> arrayIva = new ArrayList<>();
    static ArrayList <Double> arrayIeps = new ArrayList <>();
    static ArrayList <Integer> arrayId = new ArrayList<>();
    /**
     * Chooses in case 1 of ObtenerWebService.onPostExecute whether the image task is started on
     * its own (1) or together with aux set to 10 (2).
     */
    int verificador = 0;

    String IP = "https://www.servidor-pos.example/wbsEmpresarial";
    /**
     * Product images are looked up under this base as basedatos + "-" + ID + ".png".
     */
    String urlImagen = "https://www.servidor-pos.example/imgNegocios/";
    /**
     * Lookup of one product by its code; it takes a JSON body with the code and the database name.
     */
    String url = IP + "/Productos_codigo.php";
    String Activos = IP + "/Select_Productos.php";

    /**
     * Needed for every lookup and image name; it is kept across recreation through the saved
     * state.
     */
    private String basedatos;
    /**
     * Not written to the saved state, so after the system recreates the fragment through the
     * no-argument constructor it is null.
     */
    private final String usuario;

    public Fragment_Cotizacion(String usuario, String basedatos){
        this.basedatos = basedatos;
        this.usuario = usuario;
    }

    /** For the system to make the fragment again; basedatos then comes from its saved state. */
    public Fragment_Cotizacion() {
        this(null, null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("basedatos", basedatos);
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // A recreated fragment gets null from the no-argument constructor, so the database name
        // has to come back from here before any lookup is sent.
        if (savedInstanceState != null) {
            basedatos = savedInstanceState.getString("basedatos");
        }
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment__cotizacion, container, false);

        listaCarrito = v.findViewById(R.id.modeloCarrito);
        barcodeView = v.findViewById(R.id.barcode_scanner_fragment);
        textoCarrito = v.findViewById(R.id.textCarrito);
        textoTotal = v.findViewById(R.id.textTotal);
        escanear_codigo = v.findViewById(R.id.escanear_codigo);
        barraManual = v.findViewById(R.id.barrasManual);
        cantidadManual = v.findViewById(R.id.cantidadManual);
        lector = v.findViewById(R.id.lector);

        // Only QR and Code 39 symbols are decoded; other barcode types in front of the camera
        // produce no result.
        final Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

        listaCarrito.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built on the static cart list, so lines added earlier are shown again when the view is
        // recreated.
        adapterCarrito = new AdaptadorCarritoCotizaciones(
                getContext(),
                modeloCarrito,
                this
        );

        listaCarrito.setAdapter(adapterCarrito);

        // Starts the camera on demand: it limits the decoder to the formats above, applies any
        // scan settings from the activity's intent, streams every read into callback, and swaps
        // the button for the scanner view.
        lector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
                barcodeView.initializeFromIntent(getActivity().getIntent());
                barcodeView.decodeContinuous(callback);
                beepManager = new BeepManager(getActivity());

                lector.setVisibility(View.GONE);
                barcodeView.setVisibility(View.VISIBLE);
            }
        });

        // Only the key-down of Enter starts a lookup, so one press sends one request; returning
        // true consumes that event, and every other key is passed on.
        barraManual.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String cantidad;
                    String barras;
                    cantidad = cantidadManual.getText().toString().trim();
                    barras = barraManual.getText().toString().trim();
                    if(!cantidad.isEmpty() && !barras.isEmpty()){
                        // The request carries just the code and the database name; the quantity
                        // waits for the product in cantidadEscanner.
                        if(Double.parseDouble(cantidad) > 0) {
                            // As for the camera, the progress dialog holds the next code back
                            // until this one is in the cart.
                            cantidadEscanner = Double.parseDouble(cantidad);
                            barra();
                            hiloconexion = new ObtenerWebService();
                            // Parameters: the lookup URL, mode "3" for the POST lookup branch, the
                            // typed code, and the database name.
                            hiloconexion.execute(
                                    url,
                                    "3",
                                    barras,
                                    basedatos
                            );
                            // Only the code is cleared; the quantity stays, so the next typed code
                            // uses it again.
                            barraManual.setText("");
                        } else {
                            Toast.makeText(getActivity(), "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),"Hay campos vacios",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Does the same as pressing Enter in the code field.
        escanear_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cantidad;
                String barras;
                cantidad = cantidadManual.getText().toString().trim();
                barras = barraManual.getText().toString().trim();
                if(!cantidad.isEmpty() && !barras.isEmpty()){
                    if(Double.parseDouble(cantidad) > 0) {
                        cantidadEscanner = Double.parseDouble(cantidad);
                        barra();
                        hiloconexion = new ObtenerWebService();
                        hiloconexion.execute(
                                url,
                                "3",
                                barras,
                                basedatos
                        );
                        barraManual.setText("");
                    } else {
                        Toast.makeText(getActivity(), "Los datos no pueden estar en cero", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(),"Hay campos vacios",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera runs only while the fragment is resumed and is released in onPause.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Called on the UI thread for each decoded frame; each accepted read starts one lookup for one
     * unit.
     */
    public BarcodeCallback callback=new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A code read while the last one is still looked up is left: both lookups would share
            // the product fields, so one product would be added twice and the other not at all.
            if (progress != null && progress.isShowing()) return;
            // The same code still in view a moment after it was read is that read, not another
            // unit.
            if (result.getText().equals(lastText)) return;
            // Decoding stops while the lookup is started and restarts right after; from then on
            // the open progress dialog keeps further reads out.
            barcodeView.pause();
            lastText=result.getText();
            // A camera read always adds one unit, whatever quantity is typed in the quantity
            // field.
            cantidadEscanner = 1;
            beepManager.playBeepSoundAndVibrate();
            barra();
            new ObtenerWebService().execute(
                    url,
                    "3",
                    lastText,
                    basedatos
            );
            barcodeView.resume();
            // The task already holds the scanned string in its parameter array, so clearing
            // lastText does not change the request. After that moment the same code counts again.
            barcodeView.postDelayed(() -> lastText = "", 1500);
        }


        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    public void barra(){
        // The dialog is indeterminate, and its presence is what the camera callback and the
        // lookup's end check; each call replaces the reference held in progress.
        progress= ProgressDialog.show(getContext(),"Cargando","Espera por favor...",true);
    }

    /**
     * Loads product images on a background thread and, for a scanner result, puts the product into
     * the cart in onPostExecute; the branch it takes comes from aux as left by the last lookup.
     */
    private class CargaImagenes extends AsyncTask<String,Void,Bitmap> implements AdaptadorCarritoCotizaciones.productosListener{

        int valorAux = 0;
        String  d_cambioaux;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String enlace;
            Bitmap b = null;
            // aux is read on this background thread, so it must not change between the end of the
            // lookup and this point.
            switch (aux){
                case 1:
                    arrayList.clear();
                    for(int x = 0; x<arrayId.size(); x++) {
                        // For example, with basedatos "tienda" and ID 17 the image address is the
                        // base passed in strings[0] followed by "tienda-17.png".
                        enlace = strings[0] + basedatos + "-" +  String.valueOf(arrayId.get(x)) + ".png";

                        b = descargarImagen(enlace);
                        //Se puede mejorar el manejo de las imagenes
                        if(b == null){
                            // If the download gives nothing, the bundled placeholder image takes
                            // its place, so every product still gets one bitmap.
                            b = BitmapFactory.decodeResource(listaCarrito.getResources(), R.drawable.img2);
                            guardarImagenes.add(b);
                            arrayList.add(new ProductosCotizacion(
                                    enlace,
                                    arrayDescripcion.get(x),
                                    arrayPrecio.get(x),
                                    arrayIva.get(x),
                                    arrayIeps.get(x),
                                    arrayId.get(x))
                            );
                        }else{
                            guardarImagenes.add(b);
                            arrayList.add(new ProductosCotizacion(
                                    enlace,
                                    arrayDescripcion.get(x),
                                    arrayPrecio.get(x),
                                    arrayIva.get(x),
                                    arrayIeps.get(x),
                                    arrayId.get(x))
                            );
                        }
                    }
                    break;
                case 2:
                    // Only the single product in the scanner fields is handled here; the image is
                    // fetched, but the cart line stores just its address.
                    enlace = strings[0] + basedatos + "-" +  String.valueOf(idEscanner) + ".png";
                    b = descargarImagen(enlace);
                    if(b == null){
                        // The list's resources, as the fragment may have left its activity by now.
                        b = BitmapFactory.decodeResource(listaCarrito.getResources(), R.drawable.img2);
                    }
                    if(progress != null) {
                        progress.dismiss();
                    }
                    break;
                // Builds the same product list as branch 1 but keeps no bitmaps, then marks
                // indicar.
                case 10:
                    arrayList.clear();
                    for(int x = 0; x<arrayId.size(); x++) {
                        enlace = strings[0] + basedatos + "-" +  String.valueOf(arrayId.get(x)) + ".png";

                        b = descargarImagen(enlace);
                        //Se puede mejorar el manejo de las imagenes
                        if(b == null){
                            arrayList.add(new ProductosCotizacion(
                                    enlace,
                                    arrayDescripcion.get(x),
                                    arrayPrecio.get(x),
                                    arrayIva.get(x),
                                    arrayIeps.get(x),
                                    arrayId.get(x))
                            );
                        }else{
                            arrayList.add(new ProductosCotizacion(
                                    enlace,
                                    arrayDescripcion.get(x),
                                    arrayPrecio.get(x),
                                    arrayIva.get(x),
                                    arrayIeps.get(x),
                                    arrayId.get(x))
                            );
                        }
                    }
                    indicar = 2;
                    break;
            }
            return b;
        }

        /**
         * Returns null when the address is malformed, the request fails, or the body cannot be
         * decoded as an image, since BitmapFactory.decodeStream returns null then; the connection
         * is closed in every case.
         */
        private Bitmap descargarImagen(String imageHttpAdress) {
            java.net.URL imageUrl = null;
            Bitmap imagen = null;
            HttpURLConnection conn = null;
            try {
                imageUrl = new URL(imageHttpAdress);


                // Wrapping the connection lets Firebase Performance Monitoring record the request;
                // it behaves as a plain HttpURLConnection.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                conn.connect();
                imagen = BitmapFactory.decodeStream(conn.getInputStream());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return imagen;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The screen was left while the image loaded.
            if (getContext() == null) return;
            // total is rebuilt from every cart line, and cantidadTotal sums the quantities for the
            // badge.
            double total = 0, cantidadTotal = 0;
            String contador = "";
            DecimalFormat format = new DecimalFormat();
            // At most two decimals, with grouping as the default locale sets it: for example
            // 1234.567 shows as "$1,234.57" in an English locale.
            format.setMaximumFractionDigits(2);
            boolean bandera = false;


            // Only a scanner result changes the cart; the other branches refresh just the badge
            // and the toast.
            if(aux==2) {
                // A line with the same ID is replaced at the same index with the quantities added:
                // 2 units at 10.0 plus a scan of 3 gives 5 units and a line total of 50.0. Every
                // line's total, the new one included, is summed as the loop goes.
                for(int x = 0; x<modeloCarrito.size(); x++){
                    if(idEscanner == modeloCarrito.get(x).getID()){
                        String d_codigoProducto;

                        double cantidad = modeloCarrito.get(x).getCantidad() + cantidadEscanner;

                        // Removing and inserting at x keeps the line in place, so the loop index
                        // still points at it for the sum below.
                        modeloCarrito.remove(x);

                        d_codigoProducto = format.format(Double.parseDouble(precioEscanner) * cantidad);
                        String imagen_carrito = urlImagen + basedatos + "-" + idEscanner + ".png";
                        modeloCarrito.add(x, lineaEscaneada(imagen_carrito, cantidad));

                        bandera = true;
                    }
                    total += modeloCarrito.get(x).getTotal();
                }
                if(bandera == false){

                    contador = "Total:";
                    textoCarrito.setText(contador);

                    // A product not yet in the cart adds its price times the quantity to the
                    // running total.
                    total += Double.parseDouble(precioEscanner) * cantidadEscanner;
                    String imagen_carrito = urlImagen + basedatos + "-" + idEscanner + ".png";
                    // The new product is appended after the loop, which is why its total was added
                    // to the sum separately.
                    modeloCarrito.add(lineaEscaneada(imagen_carrito, cantidadEscanner));
                }

                textoTotal.setText("$" + format.format(total));

                // A new adapter is set on each change, so the whole list is drawn again from
                // modeloCarrito.
                adapterCarrito = new AdaptadorCarritoCotizaciones(
                        getContext(),
                        modeloCarrito,
                        this
                );
                listaCarrito.setAdapter(adapterCarrito);
            }

            // Quantities can be fractional when typed, so the sum is a double.
            for(int x = 0; x < modeloCarrito.size(); x++){
                cantidadTotal = cantidadTotal + modeloCarrito.get(x).getCantidad();
            }

            // Pulses the cart badge in Activity_Cotizaciones to 105% over 200 ms each time a task
            // finishes.
            Interpolator interpolator = AnimationUtils.loadInterpolator(getContext().getApplicationContext(), android.R.interpolator.fast_out_slow_in);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
            scaleAnimation.setInterpolator(interpolator);
            scaleAnimation.setDuration(200);

            Activity_Cotizaciones.tv_car.setVisibility(View.VISIBLE);
            Activity_Cotizaciones.tv_car.startAnimation(scaleAnimation);
            // Keeps the whole-number part of the text form of the sum: 7.5 becomes "7.5" and shows
            // as "7".
            int aux = (""+cantidadTotal).indexOf(".");
            Activity_Cotizaciones.tv_car.setText(
                    (""+cantidadTotal).substring(0, aux)    // Poner solo enteros
            );
            Toast.makeText(getContext(), "Añadido", Toast.LENGTH_SHORT).show();
            // Closing the dialog here lets the camera accept the next code.
            if(progress != null) {
                progress.dismiss();
            }
        }

        @Override
        public void carritoClick(int i) {
            clickCarrito = i;
            DialogCotizaciones dialogCotizaciones = new DialogCotizaciones();
            dialogCotizaciones.show(getChildFragmentManager(), "dialog cotizaciones");
        }


    }

    /** The cart line of a quantity of the product last found by its code. */
    static ModeloCarrito lineaEscaneada(String imagen, double cantidad) {
        double precio = Double.parseDouble(precioEscanner);
        return new ModeloCarrito(nombreEscanner, precio, cantidad, imagen, precio * cantidad, idEscanner, ivaEscanner, iepsEscanner, 0, "", "", 0);
    }

    @Override
    public void cantidad(double c, boolean ver) {
        double t = 0,total;
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);

        if(ver == true){
            modeloCarrito.remove(clickCarrito);
            for(int x= 0; x<modeloCarrito.size();x++){
                t = t + modeloCarrito.get(x).getTotal();
            }
        }else {

            total = c * modeloCarrito.get(clickCarrito).getPrecio();

            modeloCarrito.get(clickCarrito).setCantidad(c);
            modeloCarrito.get(clickCarrito).setTotal(total);

            for (int x = 0; x < modeloCarrito.size(); x++) {
                t = t + modeloCarrito.get(x).getTotal();
            }
        }
        textoTotal.setText("$" + format.format(t));

        adapterCarrito = new AdaptadorCarritoCotizaciones(
                getContext(),
                modeloCarrito,
                this
        );
        listaCarrito.setAdapter(adapterCarrito);

    }

    @Override
    public void carritoClick(int i) {
        Toast.makeText(getContext(), "Toast",Toast.LENGTH_LONG).show();

        clickCarrito = i;
        DialogCotizaciones dialogCotizaciones = new DialogCotizaciones();
        dialogCotizaciones.show(getChildFragmentManager(), "dialog cotizaciones");
    }

    @Override
    public void productosClick(int i) {

    }

    /**
     * Runs an HTTP request chosen by the mode in strings[1]: "1" does a GET, "3" does the product
     * lookup by POST, and any other mode returns null without a request. Its outcome goes to
     * onPostExecute through aux.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String
                    devuelve = "",
                    cadena = strings[0];

            // Mode 1 reads the body of a 200 response and parses it as JSON only to check it; the
            // result is always the empty string.
            if (Integer.parseInt(strings[1]) == 1) {
                URL url;
                HttpURLConnection urlConnection = null;

                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");

                    int respuesta = urlConnection.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    // Any status other than 200 leaves the body unread.
                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        java.io.InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();

                        new JSONObject(result.toString());   //Creo un JSONObject a partir del
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return devuelve;
            }

            // Mode 3: strings[0] is the URL, strings[2] the product code and strings[3] the
            // database name.
            if (Integer.parseInt(strings[1]) == 3) {
                URL url;
                HttpURLConnection conn = null;
                try {
                    url = new URL(strings[0]);
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setDoInput(true);
                    // Turning on output makes HttpURLConnection send a POST carrying the JSON body
                    // written below.
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.connect();

                    // For example, code "750100" and database "tienda" send
                    // {"codigo":"750100","basedatos":"tienda"}.
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("codigo", strings[2]);
                    jsonParam.put("basedatos", strings[3]);
                    // The code is blanked in the parameter array once it has been copied into the
                    // body.
                    strings[2] = "";

                    //Envio de paramertos para el servicio
                    OutputStream os = conn.getOutputStream();
                    // The body is written as UTF-8, and closing the writer ends it before the
                    // response is read.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Sends the request and waits for the status.
                    int respuesta = conn.getResponseCode();
                    // Set to 0 before the body is read, so a non-200 status ends in the "No existe
                    // el producto" branch.
                    aux = 0;
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        java.io.InputStream in = new BufferedInputStream(conn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());   //Creo un JSONObject a partir del

                        // The scanner fields are reset only after a 200 response; aux is reset
                        // by any answer or I/O error, so a failed lookup is reported as missing.
                        nombreEscanner = "";
                        idEscanner = 0;
                        precioEscanner = "";
                        precioEscanner = "";
                        ivaEscanner = 0;
                        iepsEscanner = 0;
                        aux = 0;

                        // getString throws JSONException when "estado" is missing, which sets aux
                        // to 0 below; its value is not used.
                        respuestaJSON.getString("estado");          //estado es el nombre del campo en el JSON

                        // getJSONArray throws JSONException when "Producto" is missing or is not
                        // an array, so the lookup then counts as not found.
                        JSONArray productos = respuestaJSON.getJSONArray("Producto");

                        if (productos != null) {
                            aux = productos.length() > 0 ? 2 : 0;


                            // With several products in the array, the last one's values win. An
                            // empty array leaves aux at 0, so the code is reported as not found.
                            for (int x = 0; x < productos.length(); x++) {
                                DecimalFormat format = new DecimalFormat("#,###.00");
                                nombreEscanner          = productos.getJSONObject(x).getString("Descripcion");
                                // A product missing any of these five keys throws JSONException,
                                // and aux becomes 0 even though some scanner fields may already be
                                // set.
                                idEscanner              = productos.getJSONObject(x).getInt("ID");
                                // Price is kept as text that Double.parseDouble reads back, so
                                // with no grouping: 1234.5 stays "1234.5".
                                precioEscanner          = String.valueOf(
                                        productos.getJSONObject(x).getDouble("Precio")
                                );
                                ivaEscanner             = productos.getJSONObject(x).getDouble("IVA");
                                iepsEscanner            = productos.getJSONObject(x).getDouble("IEPS");
                            }
                        } else {
                            Toast.makeText(getContext(), "No se encontraron productos", Toast.LENGTH_SHORT).show();
                            aux = 0;
                        }
                    }
                } catch (MalformedURLException exception) {
                    exception.printStackTrace();
                } catch (IOException ex) {
                    aux = 0;
                    ex.printStackTrace();
                } catch (JSONException exc) {
                    aux = 0;
                    exc.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // The returned text is not used; onPostExecute decides only by aux.
                return "";
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String aux1) {
            switch (aux) {
                case 1:
                    if(verificador == 1){
                        new CargaImagenes().execute(urlImagen);
                    }else if(verificador == 2){
                        new CargaImagenes().execute(urlImagen);
                        aux = 10;
                    }
                    new ObtenerWebService();
                    break;
                case 2:
                    new CargaImagenes().execute(urlImagen);
                    break;
                case 3:
                    progress.dismiss();
                    break;
                case 4:
                    new ObtenerWebService();
                    break;
                case 5:
                    progress.dismiss();
                    break;
                case 404:
                    Toast.makeText(getContext(), "Usted no tiene clientes",Toast.LENGTH_LONG).show();
                    break;
                default:
                    if(progress != null){progress.dismiss();}
                    Toast.makeText(getContext(), "No existe el producto", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
