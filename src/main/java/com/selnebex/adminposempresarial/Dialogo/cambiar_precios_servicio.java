/*
 * Lets the user pick a different price for one service already in the cart and applies it.
 * onCreateDialog reads the line's data from arguments and starts an AsyncTask that posts the item
 * id. The task fills the list with the four prices of each returned record, and tapping one writes
 * it into the price field as "$<price>mxn". Aceptar recomputes the cart through static fields of
 * RecyclerViewAdapterServicio, subtracting the old line amount and taxes and adding the new ones.
 * It then refreshes labels in the cart, catalog and payment fragments and swaps the cart entry at
 * posi. The network task and the click handler share lista.
 */
package com.selnebex.adminposempresarial.Dialogo;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.selnebex.adminposempresarial.Crearservicio.CrearServicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Carrito_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Catalogo_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.Fragment_Pagar_Servicio;
import com.selnebex.adminposempresarial.Crearservicio.RecyclerViewAdapterServicio;
import com.selnebex.adminposempresarial.Tienda.ModeloCarrito;
import com.selnebex.adminposempresarial.R;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cambiar_precios_servicio  extends DialogFragment {

    ListView listaP;
    EditText precio;
    Button aceptar;
    Bitmap rs;
    ArrayAdapter adapter;
    Button cancelarcambiarP;

    /**
     * Price strings filled by the background task and read by the list click handler by position;
     * each server record adds four entries.
     */
    ArrayList<String> lista = new ArrayList<>();
    String descripcion,np,auxp;
    int id_2,opc,posi;

    double iva,ieps;
    int busqueda=0;
    int renglon=0;
    String ruta = "";

    ObtenerWebService hiloconexion2;

    /**
     * Receives {"id": ...} and answers with a "Precios" array.
     */
    String POST_PRECIOS = "https://www.pos-backend.example/wbsEmpresarial/buscar_varios_precios.php";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view1 = inflater.inflate(R.layout.cambiar_precios_servicios,null);
        listaP = view1.findViewById(R.id.listacambiarP);
        precio = view1.findViewById(R.id.preciomm);
        aceptar= view1.findViewById(R.id.aceptarcambiar);
        cancelarcambiarP= view1.findViewById(R.id.cancelarcambiarP);

        listaP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lista directly, so lista must still match the adapter's
                // rows; a value "150" shows as "$150mxn".
                precio.setText("$"+lista.get(position)+"mxn");
            }
        });
        cancelarcambiarP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // getArguments() must be non-null, since every value below is read from it without a
        // check.
        ruta = getArguments().getString("img");
        descripcion = getArguments().getString("descripcion");

        precio.setText(getArguments().getString("precio"));
        // auxp keeps the original price text so Aceptar can subtract the old amount even after the
        // field has been edited.
        auxp=getArguments().getString("precio");

        iva = getArguments().getDouble("iva");
        ieps = getArguments().getDouble("ieps");
        // The quantity is kept as text: a cantidad of 2 becomes "2.0" and is parsed back in
        // Aceptar. When cantidad is absent it defaults to 1 here, while the bare
        // getDouble("cantidad") calls in Aceptar yield 0.0.
        np = String.valueOf(getArguments().getDouble("cantidad",1));
        id_2 = getArguments().getInt("id");
        // opc and posi default to 2 when missing; posi is the cart index that gets replaced on
        // accept.
        opc = getArguments().getInt("opc",2);
        posi = getArguments().getInt("posi",2);

        hiloconexion2 = new ObtenerWebService();
        // The arguments map to doInBackground's params: URL, option "1", and the id as text.
        hiloconexion2.execute(POST_PRECIOS,"1",id_2+"");

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aMostrar;
                String  numero2Nuevo;

                String pp= precio.getText().toString();
                // A field holding only "$", "mxn" or spaces leaves the dialog open with nothing
                // changed.
                if (pp.replace("$","").replace("mxn","").trim().isEmpty()) {
                    return;
                }
                double cn=Double.parseDouble(np);

                // The cart counter clic loses the old quantity and gains the new one, each
                // truncated to int. Because np comes from the same cantidad, the net change is
                // zero, except when cantidad was absent, which gives +1.
                RecyclerViewAdapterServicio.clic-=(int) getArguments().getDouble("cantidad");
                RecyclerViewAdapterServicio.clic+= (int) cn;
                aMostrar = String.valueOf(RecyclerViewAdapterServicio.clic);


                // Drops the "mxn" suffix and a leading "$" when present, then removes
                // thousands commas. For example, "$1,250.00mxn" becomes "1250.00".
                String[] ff = pp.split("mxn");
                int silen=ff[0].length();
                String prim = ff[0].startsWith("$") ? ff[0].substring(1,silen) : ff[0];
                DecimalFormat miles = new DecimalFormat("#,###.00");
                prim =prim.replace(",","").trim();

                // Unlike the new price, the original text always has its first character dropped
                // without a check, so auxp is expected to start with "$"; "$100.00mxn" gives
                // "100.00".
                String[] ff2 = auxp.split("mxn");
                int silen2=ff2[0].length();
                String prim2 = ff2[0].substring(1,silen2);
                miles = new DecimalFormat("#,###.00");
                prim2  =prim2.replace(",","").trim();

                // Both strings must now parse as plain numbers; any other text throws
                // NumberFormatException.
                double cs= Double.parseDouble(prim);
                double co = Double.parseDouble(prim2);
                // Worked case: with cantidad 2, old price 100 and new price 120, the total loses
                // 200 and gains 240, a net rise of 40.
                RecyclerViewAdapterServicio.total-=getArguments().getDouble("cantidad")*co;
                RecyclerViewAdapterServicio.total=RecyclerViewAdapterServicio.total+cn*cs;

                // With an iva rate of 0.16, the same case removes 32 and adds 38.4.
                RecyclerViewAdapterServicio.iva-=getArguments().getDouble("cantidad")*co*iva;//restar el total anterior
                RecyclerViewAdapterServicio.iva+=iva*(cn*cs);//agregar nuevo total

                // IEPS is computed on the amount divided by 1.16; with ieps 0.08, the old 200
                // contributes about 13.79 and the new 240 about 16.55.
                RecyclerViewAdapterServicio.ieps-=co*getArguments().getDouble("cantidad")/1.16*ieps;
                RecyclerViewAdapterServicio.ieps+=(cn*cs)/1.16*ieps;

                // The tax labels show the raw double, without the thousands format used for the
                // total.
                Fragment_Pagar_Servicio.totaliva.setText(String.valueOf(RecyclerViewAdapterServicio.iva));
                Fragment_Pagar_Servicio.totalieps.setText(String.valueOf(RecyclerViewAdapterServicio.ieps));

                // "#,###.00" groups thousands and keeps two decimals, so 1240 becomes "1,240.00".
                numero2Nuevo = miles.format(RecyclerViewAdapterServicio.total);


                Fragment_Carrito_Servicio.total.setVisibility(View.VISIBLE);
                Fragment_Carrito_Servicio.hr.setVisibility(View.VISIBLE);
                CrearServicio.tv_car.setVisibility(View.VISIBLE);
                Interpolator interpolator= AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in);
                // Two 200 ms pulses: the cart counter grows 5% on both axes, and the catalog
                // button grows 3% in width and 5% in height.
                ScaleAnimation animation=new ScaleAnimation(1.0f,1.05f,1.0f,1.05f);
                animation.setInterpolator(interpolator);
                animation.setDuration(200);

                ScaleAnimation animation2=new ScaleAnimation(1.0f,1.03f,1.0f,1.05f);
                animation2.setInterpolator(interpolator);
                animation2.setDuration(200);
                CrearServicio.tv_car.startAnimation(animation);
                CrearServicio.tv_car.setText(aMostrar);



                Fragment_Catalogo_Servicio.widget.setVisibility(View.VISIBLE);
                Fragment_Catalogo_Servicio.widget.startAnimation(animation2);
                // The same formatted total is written to the catalog button, the payment screen
                // and the cart footer so all three agree.
                Fragment_Catalogo_Servicio.widget.setText("Pagar $"+numero2Nuevo+" mxn");
                Fragment_Pagar_Servicio.texttotal.setText("$"+numero2Nuevo);

                Fragment_Carrito_Servicio.total.setText("$" + numero2Nuevo);
                Fragment_Carrito_Servicio.pagarCarrito.setText("Pagar $" + numero2Nuevo + "MXN");

                System.out.println("***VAMOS A ACTUALIZAAAR");
                miles.format(cn*cs);


                // The entry at posi is replaced by one at the new price. notifyDataSetChanged
                // afterwards rebinds every row.
                Fragment_Carrito_Servicio.lstModeloCarrito.remove(posi);
                Fragment_Carrito_Servicio.myAdapter.notifyItemRemoved(posi);
                // The rebuilt entry is given cs and cs*cn along with the description, quantity,
                // image path, id and tax rates read from the arguments.
                Fragment_Carrito_Servicio.lstModeloCarrito.add(posi, new ModeloCarrito(descripcion, cs, cn, ruta, cs * cn, id_2, iva, ieps, 0, "", "", 0));
                Fragment_Carrito_Servicio.myAdapter.notifyItemInserted(posi);
                Fragment_Carrito_Servicio.myAdapter.notifyDataSetChanged();
                busqueda=0;
                getDialog().dismiss();
            }

        });

        builder.setView(view1);

        return builder.create();
    }

    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        String mensaje;
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];
            HttpURLConnection urlConnection = null;
            URL url = null;
            // Only option 1 does network work; any other value returns null.
            int opc = Integer.parseInt(params[1]);

            if (opc == 1) {

                try {
                    url = new URL(cadena);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();

                    JSONObject jsonParam = new JSONObject();
                    // The request body carries only the service id, as text.
                    jsonParam.put("id", params[2]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    int HttpResult = urlConnection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line = null;

                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                        br.close();
                        JSONObject respuestaJSON = new JSONObject(result.toString());//Creo un JSONObject a partir del
                        //StringBuilder pasado a cadena
                        JSONArray JSONlista = respuestaJSON.getJSONArray("Precios");
                        lista.clear();
                        for (int i = 0; i < JSONlista.length(); i++) {
                            // Each record adds four strings in Precio1 to Precio4 order, so two
                            // records give eight rows.
                            lista.add(JSONlista.getJSONObject(i).getString("Precio1"));
                            lista.add(JSONlista.getJSONObject(i).getString("Precio2"));
                            lista.add(JSONlista.getJSONObject(i).getString("Precio3"));
                            lista.add(JSONlista.getJSONObject(i).getString("Precio4"));
                        }
                        // getContext() is null once the fragment is detached; then no new adapter
                        // is built, and onPostExecute attaches whatever adapter was kept, which is
                        // null on a first run.
                        Context ctx = getContext();
                        if (ctx == null) {
                            return "";
                        }
                        // The adapter is created on the background thread but attached to listaP
                        // only in onPostExecute, on the UI thread.
                        adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_list_item_1,lista);
                        return "";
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
                // Network, URL and JSON failures are logged and also return "".
                return "";
            }
            return null;
        }

        //ESTO ES DE LO HAGO ANTES DE HACER LA TAREA
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String result4) {
            listaP.setAdapter(adapter);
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
