/*
 * Runs a cart screen whose camera keeps reading QR and Code 39 barcodes and adds the matching
 * product to a list. Each decoded code pauses the scanner and starts ObtenerWebService, which
 * POSTs the code and the database name as JSON and copies the product's fields into fields of this
 * fragment. Its onPostExecute then starts CargaImagenes, which downloads the product image and,
 * back on the UI thread, adds or merges the list row and updates the running totals. Those totals
 * and counters live in static fields of RecyclerViewAdapter_2 and are pushed into views of
 * Fragment_Pagar_2, Fragment_Catalogo_2 and Admin_Tienda_2, so those views must already exist when
 * a scan completes.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnebex.adminposempresarial.R;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Carrito_2 extends Fragment {

    /**
     * These static views, list and adapter are reassigned by every onCreateView and read by other
     * classes, so they point at the most recently created view of this fragment.
     */
    public static RecyclerView myrv;
    public static RecyclerViewAdapterC_2 myAdapter;
    public static List<Carrito_2> lstCarrito;
    private String lastText;
    private BeepManager beepManager;
    /**
     * Product lookup endpoint; it is passed to ObtenerWebService as params[0].
     */
    private String url = "https://www.tienda-backend.example/wbs/Productos_codigo.php";
    private String basedatos;
    private ObtenerWebService hiloconexion;
    /**
     * Base of the image URL; CargaImagenes appends basedatos, a dash, the product ID and ".png".
     */
    private String urlImagen = "https://www.tienda-backend.example/wbs/img/";
    public static TextView tvtotal,total;
    /**
     * Set to 1 by ObtenerWebService after a 200 response is parsed; onPostExecute uses it to
     * choose between showing a toast and loading the image. Nothing in this class sets it back to
     * 0.
     */
    private int aux=0;
    public static Button pagarCarrito;
    public static View hr;
    View view;
    /**
     * Fields written on the background thread by ObtenerWebService and read later by
     * CargaImagenes; they describe the last scanned product. precio holds the formatted price,
     * with grouping separators.
     */
    private String precio,nombre;
    private int id_2;
    private double iva;
    private double ieps;

    private DecoratedBarcodeView barcodeView;
    /**
     * Called for every code that decodeContinuous recognises; it pauses scanning first, then looks
     * up the scanned text in the database named by basedatos.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            barcodeView.pause();
            lastText = result.getText();
            beepManager.playBeepSoundAndVibrate();
            hiloconexion = new ObtenerWebService();
            hiloconexion.execute(url,"3",lastText,basedatos);
            // Scanning stays paused until the lookup (and its image load) ends, so the same code
            // is not read again while the first lookup is still running.
        }
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        view= inflater.inflate(R.layout.fragment_carrito_2,container,false);

        // Each new view gets a fresh empty list, while the counters and totals in
        // RecyclerViewAdapter_2 are not reset here.
        lstCarrito = new ArrayList<>();

        // The hosting activity's intent must carry extras with this key; getExtras() is
        // dereferenced directly, so an intent without extras throws here.
        basedatos = getActivity().getIntent().getExtras().getString("basedatos");

        hr = view.findViewById(R.id.hr_C);

        tvtotal = view.findViewById(R.id.tv_total_cs);
        total = view.findViewById(R.id.tv_total_C);

        myrv = view.findViewById(R.id.recyclerview_id_c);

        pagarCarrito = view.findViewById(R.id.widgetCarrito);

        barcodeView = view.findViewById(R.id.barcode_scanner);

        // Only these two formats are decoded; codes in any other symbology are ignored by the
        // scanner.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Applies scanner options carried in the activity's intent, such as the camera to use,
        // before continuous decoding starts.
        barcodeView.initializeFromIntent(getActivity().getIntent());
        barcodeView.decodeContinuous(callback);

        beepManager = new BeepManager(getActivity());

        myAdapter = new RecyclerViewAdapterC_2(getActivity(),lstCarrito);
        myrv.setLayoutManager(new GridLayoutManager(getActivity(),1));
        myrv.setAdapter(myAdapter);

        registerForContextMenu(myrv);

        // Requests the camera only when it is not yet granted; without it the scanner view shows
        // no preview and the callback never fires.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(getActivity(),new String[]
                    {Manifest.permission.CAMERA},1000);
        }

        pagarCarrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host's tabs to the third tab (index 2).
                Admin_Tienda_2.tabLayout.getTabAt(2).select();


            }
        });

        return view;
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
        switch(item.getItemId())
        {
            case R.id.editar_menu:
                System.out.println("editar");
                break;
            case R.id.eliminar_menu:
                System.out.println("eliminar");
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo
            menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Menú");
        MenuInflater inflater = this.getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_long, menu);
    }

    /**
     * Scanning follows the fragment's lifecycle, so the camera is released in onPause and reopened
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }
    /**
     * Lets other classes refresh the whole list; myAdapter is only set once onCreateView has run.
     */
    public static void actualizarAdapter()
    {
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Inner, non-static task, so it can write the fragment fields above. The params are the URL,
     * an option number, the scanned code and the database name, in that order.
     */
    public class ObtenerWebService extends AsyncTask<String,Void,String> {


        String mensaje;


        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null;
            // Only option 3 does any work; any other value returns null without a request.
            int opcion = Integer.parseInt(params[1]);

            String devuelve = null;

            if(opcion == 3) {
                HttpURLConnection con = null;
                try {
                    url = new URL(cadena);
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    con.setDoInput(true);
                    // Enabling output makes HttpURLConnection send a POST, which carries the JSON
                    // body.
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.connect();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("codigo", params[2]);
                    jsonParam.put("basedatos", params[3]);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    // Any non-200 status skips parsing, leaving aux and the product fields as they
                    // were.
                    int respuesta = con.getResponseCode();
                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        InputStream in = new BufferedInputStream(con.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String linea;


                        while((linea = reader.readLine()) != null)
                        {
                            result.append(linea);

                        }
                        reader.close();

                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del StringBuilder pasado a cadena

                        // getString and getJSONArray throw JSONException when "estado" or
                        // "Producto" is missing, which ends parsing before aux is set.
                        String resultJSON = respuestaJSON.getString("estado");//estado es el nombre del campo en el JSON

                        JSONArray jsonArray = respuestaJSON.getJSONArray("Producto");


                        // Each element overwrites the same fields, so only the last product in the
                        // array is kept. With an empty array the fields keep the previous scan's
                        // values, and aux is still set to 1.
                        for (int i=0; i<jsonArray.length(); i++)
                        {
                            DecimalFormat df = new DecimalFormat("#,###.00");
                            nombre = jsonArray.getJSONObject(i).getString("Descripcion");
                            id_2 = jsonArray.getJSONObject(i).getInt("ID");
                            // For example, a price of 1234.5 is stored as "1,234.50".
                            precio = df.format(jsonArray.getJSONObject(i).getDouble("Precio"));
                            iva = jsonArray.getJSONObject(i).getDouble("IVA");
                            ieps = jsonArray.getJSONObject(i).getDouble("IEPS");

                        }
                        aux = 1;
                        devuelve = "";

                    }



                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // The result is always "" for option 3, whether or not the request succeeded.
                devuelve = "";
            }


            return devuelve;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // The scanner is resumed only if the fragment is still in the foreground, so a late
            // result does not reopen the camera after onPause.
            if(aux!=1) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                if (isResumed()) barcodeView.resume();
            }
            else if(aux == 1){
                // The image download takes over; it resumes scanning when it finishes.
                new CargaImagenes().execute(new String[]{urlImagen});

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

    /**
     * Returns null on IOException or when the stream cannot be decoded as an image; other
     * exceptions are not caught.
     */
    private Bitmap descargarImagen(String imageURL){
        Bitmap bmp = null;
        HttpURLConnection con = null;
        try {
            URL url = new URL(imageURL);


            con =   (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.connect();
            bmp= BitmapFactory.decodeStream(con.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) con.disconnect();
        }

        return bmp;
    }

    private class CargaImagenes extends AsyncTask<String, Void, Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // For example, a basedatos of "t1" and an ID of 42 give urlImagen + "t1-42.png".
            String urlIma = params[0] + basedatos + "-" + id_2 + ".png";

            return descargarImagen(urlIma);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Bitmap bmp;
            bmp = result;
            // A missing image falls back to a bundled drawable, so the row always gets a bitmap.
            if(result==null){
                bmp = BitmapFactory.decodeResource(getResources(),R.drawable.img2);
            }

            int tam=0;
            // An empty cart always appends a new row; otherwise the scanned ID is first looked for
            // among the existing rows.
            if(lstCarrito.size()==0){
                DecimalFormat df = new DecimalFormat("#,###.00");
                df.setMaximumFractionDigits(2);
                // precio carries grouping separators from the formatter
                double preciodouble = Double.parseDouble(precio.replace(",",""));
                RecyclerViewAdapter_2.clic++;
                RecyclerViewAdapter_2.con = RecyclerViewAdapter_2.con + 1;
                // Adds one unit's price to the running total, so each scan counts as one unit
                // whether or not the row already exists.
                RecyclerViewAdapter_2.total = RecyclerViewAdapter_2.total + preciodouble;

                tvtotal.setText("TOTAL:");

                total.setVisibility(View.VISIBLE);

                // Tax totals grow by one unit per scan; for example, a price of 116.00 with IVA
                // 0.16 adds 18.56, and IEPS 0.08 adds (116.00 / 1.16) × 0.08 = 8.00.
                RecyclerViewAdapter_2.iva = RecyclerViewAdapter_2.iva + (iva * preciodouble);
                RecyclerViewAdapter_2.ieps = RecyclerViewAdapter_2.ieps + ((preciodouble/1.16) * ieps);

                // Two decimals without thousands separators, as Fragment_Pagar_2 reads them back.
                Fragment_Pagar_2.totaliva.setText(String.format("%.2f", RecyclerViewAdapter_2.iva));
                Fragment_Pagar_2.totalieps.setText(String.format("%.2f", RecyclerViewAdapter_2.ieps));

                hr.setVisibility(View.VISIBLE);

                Admin_Tienda_2.tv_car.setVisibility(View.VISIBLE);
                Interpolator interpolator = AnimationUtils.loadInterpolator(getActivity(),
                        android.R.interpolator.fast_out_slow_in);
                ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
                animation1.setInterpolator(interpolator);
                animation1.setDuration(200);
                ScaleAnimation animation2 = new ScaleAnimation(1.0f, 1.03F, 1.0f, 1.05f);
                animation2.setInterpolator(interpolator);
                animation2.setDuration(200);
                Admin_Tienda_2.tv_car.startAnimation(animation1);
                // The badge shows clic, the number of scans added so far.
                Admin_Tienda_2.tv_car.setText(RecyclerViewAdapter_2.clic + "");
                Fragment_Catalogo_2.widget.setVisibility(View.VISIBLE);
                Fragment_Catalogo_2.widget.startAnimation(animation2);
                Fragment_Catalogo_2.widget.setText("Pagar $" + df.format(RecyclerViewAdapter_2.total) + " mxn");
                pagarCarrito.setVisibility(View.VISIBLE);
                pagarCarrito.setText("Pagar $"+df.format(RecyclerViewAdapter_2.total)+" mxn");
                Fragment_Pagar_2.totalf.setText("$"+df.format(RecyclerViewAdapter_2.total));
                tam = lstCarrito.size();
                lstCarrito.add(tam,new Carrito_2(nombre, "$" + precio, 1, bmp, "$" + precio,id_2,iva,ieps));
                myAdapter.notifyItemInserted(tam);
                RecyclerViewAdapter_2.canti.add(id_2);
                RecyclerViewAdapter_2.partida++;
                Double tot = Double.valueOf(total.getText().toString().replace("$","").replace(",",""));
                Double preci = Double.valueOf(precio.replace(",",""));
                // Here the label takes the double's default string, for example "$116.0", while
                // the other branch uses the grouped two-decimal format.
                total.setText("$"+ RecyclerViewAdapter_2.total);
            }
            else{
                DecimalFormat df = new DecimalFormat("#,###.00");
                df.setMaximumFractionDigits(2);
                double preciodouble = Double.parseDouble(precio.replace(",",""));
                RecyclerViewAdapter_2.clic++;
                RecyclerViewAdapter_2.con = RecyclerViewAdapter_2.con + 1;
                RecyclerViewAdapter_2.total = RecyclerViewAdapter_2.total + preciodouble;

                tvtotal.setText("TOTAL:");

                RecyclerViewAdapter_2.iva = RecyclerViewAdapter_2.iva + (iva * preciodouble);
                RecyclerViewAdapter_2.ieps = RecyclerViewAdapter_2.ieps + ((preciodouble/1.16) * ieps);

                Fragment_Pagar_2.totaliva.setText(String.format("%.2f", RecyclerViewAdapter_2.iva));
                Fragment_Pagar_2.totalieps.setText(String.format("%.2f", RecyclerViewAdapter_2.ieps));

                hr.setVisibility(View.VISIBLE);

                Admin_Tienda_2.tv_car.setVisibility(View.VISIBLE);
                Interpolator interpolator = AnimationUtils.loadInterpolator(getActivity(),
                        android.R.interpolator.fast_out_slow_in);
                ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f);
                animation1.setInterpolator(interpolator);
                animation1.setDuration(200);
                ScaleAnimation animation2 = new ScaleAnimation(1.0f, 1.03F, 1.0f, 1.05f);
                animation2.setInterpolator(interpolator);
                animation2.setDuration(200);
                Admin_Tienda_2.tv_car.startAnimation(animation1);
                Admin_Tienda_2.tv_car.setText(RecyclerViewAdapter_2.clic + "");
                Fragment_Catalogo_2.widget.setVisibility(View.VISIBLE);
                Fragment_Catalogo_2.widget.startAnimation(animation2);
                Fragment_Catalogo_2.widget.setText("Pagar $" + df.format(RecyclerViewAdapter_2.total) + " mxn");
                pagarCarrito.setVisibility(View.VISIBLE);
                pagarCarrito.setText("Pagar $"+df.format(RecyclerViewAdapter_2.total)+" mxn");
                Fragment_Pagar_2.totalf.setText("$"+df.format(RecyclerViewAdapter_2.total));
                boolean encontrado = false;
                int posicion = 0;

                // The loop does not stop at a match, so the last row with the same ID gives the
                // position.
                for(int e =0;e<lstCarrito.size();e++) {
                    if (id_2 == lstCarrito.get(e).getID()) {
                        encontrado = true;
                        posicion = e;
                    }
                }

                if(encontrado==true){
                    // The quantity is read from the adapter's mData at that position. For example,
                    // a price of 25.50 with a stored quantity of 2 gives a quantity of 3 and an
                    // amount of 76.50.
                    double cantin = RecyclerViewAdapterC_2.mData.get(posicion).getCantidad() + 1;

                    Double prod = (preciodouble * cantin);
                    String importe = df.format(prod);

                    // The row is replaced rather than edited: removal and insertion are each
                    // reported to the adapter so the list animates at that position.
                    lstCarrito.remove(posicion);
                    myAdapter.notifyItemRemoved(posicion);
                    lstCarrito.add(posicion,new Carrito_2(nombre, "$" + precio, cantin, bmp, "$" + importe,id_2,iva,ieps));
                    myAdapter.notifyItemInserted(posicion);
                    total.setText("$" + df.format(RecyclerViewAdapter_2.total));

                }
                else{
                    // New rows go at index partida - 1, which List.add only accepts while it is
                    // between 0 and the list's current size.
                    RecyclerViewAdapter_2.partida++;
                    tam = lstCarrito.size();
                    lstCarrito.add(RecyclerViewAdapter_2.partida - 1, new Carrito_2(nombre, "$" + precio, 1, bmp, "$" + precio,id_2,iva,ieps));
                    myAdapter.notifyItemInserted(RecyclerViewAdapter_2.partida - 1);
                    RecyclerViewAdapter_2.canti.add(id_2);
                    total.setText("$" + df.format(RecyclerViewAdapter_2.total));

                }

            }
            // Scanning resumes only after the row and totals are updated, which ends the pause
            // begun in the barcode callback.
            if (isResumed()) barcodeView.resume();
        }



    }

}
