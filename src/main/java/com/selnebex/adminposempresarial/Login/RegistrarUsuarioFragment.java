/*
 * Registration screen that creates an account either as a plain user or, with the business switch
 * on, as a business with representative, business name, phone and seller code. On creation it
 * shows a progress dialog and starts a chain of requests on the inner task: countries (mode 5),
 * then states of the first country (mode 6), then cities of the first state (mode 7). Each step is
 * started from the previous step's onPostExecute. Picking a country or a state in a spinner
 * restarts the chain from that level, and the spinner listeners store the selected ids in static
 * fields that the register tap reads. The tap validates the form and sends one JSON POST, mode 4
 * for businesses and mode 8 otherwise, and onPostExecute turns the server's answer into a toast or
 * into an alert that closes the activity.
 */
package com.selnebex.adminposempresarial.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.selnebex.adminposempresarial.R;
import com.selnebex.adminposempresarial.Utils.DialogUtils;
import com.selnebex.adminposempresarial.Utils.Herramientas;
import com.google.android.material.textfield.TextInputLayout;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarUsuarioFragment extends Fragment {
    private View root;
    private EditText correo, usuario, vendedor, representante, negocio, celular;
    private Spinner estado, pais, ciudad;
    private EditText contraseña, contraseña_repetida;
    /**
     * Snapshots of the trimmed inputs, taken again on each tap of the register card, so they
     * reflect the form at the moment of the tap.
     */
    private String aux_correo, aux_usuario, aux_contraseña, aux_contraseña2, idVendedor;
    /**
     * Static fields belong to the class rather than to this fragment instance, so a new instance
     * of this screen still holds the values from the last tap until the next tap overwrites them.
     */
    public static String celular_aux, negocio_aux, representante_aux;
    private CardView CardRegistrar;
    /**
     * Result of the email pattern for the latest tap; read by both validation paths.
     */
    private boolean verficarCorreo;
    private Activity activity;
    /**
     * Holds the task started for the initial country load or for a registration; the spinner
     * listeners and the chained loads create tasks without storing them here.
     */
    private ObtenerWebService Hilo;

    /**
     * Each adapter is built over the matching lista* list in onCreateView and is attached to its
     * spinner only in onPostExecute, after that list has been handed to Herramientas.llenar.
     */
    private ArrayAdapter<String> adaptadorPaises, adaptadorEstados, adaptadorCiudades;
    private final String IP = "https://www.servicio.example/wbsEmpresarial/";
    private final String GET_Ciudad = IP + "obtener_ciudad_nombre.php", GET_Estado = IP + "obtener_estado_nombre.php",
            GET_PAISES = IP + "/obtener_pais.php";
    /**
     * Names and ids are kept in parallel lists: spinner position p maps to listaIds...get(p). The
     * selection listeners depend on that mapping, and so does the empty-list check on the register
     * tap.
     */
    private final ArrayList<String> listaPaises = new ArrayList<>(), listaIdsPaises = new ArrayList<>(),
            listaEstados = new ArrayList<>(), listaIdsEstados = new ArrayList<>(),
            listaCiudad = new ArrayList<>(), listaIdsCiudad = new ArrayList<>();
    /**
     * Copied from the static guardarID* fields on each tap; id_estado is filled but is not sent by
     * either registration request.
     */
    private String id_pais, id_ciudad, id_estado;

    /**
     * Endpoint for mode 4, the business registration.
     */
    private final String  GET_Insertar= IP+"crear_usuario.php";
    /**
     * Endpoint for mode 8, the plain-user registration.
     */
    private final String POST_InsertarTienda=IP+"RegistrarUsTienda.php";
    /**
     * Filled only by modes 1 to 3, together with the static arrays below; the spinners never show
     * these lists.
     */
    private final ArrayList<String> general = new ArrayList<>(), estados_nombres = new ArrayList<>(),
            ciudades_nombres = new ArrayList<>();
    public static ArrayList<String> pais_array = new ArrayList<>();
    public static ArrayList<String> ciudad_array = new ArrayList<>();
    public static ArrayList<String> estado_array = new ArrayList<>();
    /**
     * Start as "" and are set by the spinner listeners. guardarIDciudad is set only when
     * listaIdsCiudad is non-empty at selection time, so otherwise it keeps its previous value.
     */
    public static String guardarIDpais = "", guardarIDestado = "", guardarIDciudad = "";
    private TextInputLayout password, confirm;
    private CheckBox botonCheck;
    private TextView politicas;
    private Switch aSwitch;
    /**
     * Mirrors the switch and decides at tap time between the business request (mode 4) and the
     * plain request (mode 8).
     */
    private boolean Negocio=false;
    /**
     * Starts true. Only the business path refuses to submit while it is false; the plain path does
     * not read it.
     */
    public static boolean verificado=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not by this call.
        root = inflater.inflate(R.layout.fragment_registrar_usuario, container, false);
        // Captured once and used as the context for toasts, dialogs and adapters, and finished
        // after a successful registration.
        activity = getActivity();
        correo = root.findViewById(R.id.correo);
        pais = root.findViewById(R.id.pais);
        ciudad = root.findViewById(R.id.ciudad);
        estado = root.findViewById(R.id.estados1);

        usuario = root.findViewById(R.id.usuario);
        contraseña = root.findViewById(R.id.contraseña);
        contraseña_repetida = root.findViewById(R.id.contraseña2);
        vendedor = root.findViewById(R.id.vendedor);

        representante = root.findViewById(R.id.representante);
        negocio = root.findViewById(R.id.nombreNegocio);
        celular = root.findViewById(R.id.celular);

        CardRegistrar = root.findViewById(R.id.CardRegistrar);
        password=root.findViewById(R.id.inputPassword);
        confirm=root.findViewById(R.id.inputConfirm);
        botonCheck=root.findViewById(R.id.politicas);
        politicas=root.findViewById(R.id.web_politicas);
        // Opens the privacy notice PDF through ACTION_VIEW so another app displays it; ticking the
        // checkbox is still required separately before either request is sent.
        politicas.setOnClickListener(v -> {
            Uri link = Uri.parse("http://www.empresa.example/politicas%20de%20privacidad/aviso%20de%20privacidad.pdf");
            startActivity(new Intent(Intent.ACTION_VIEW, link));

        });

        LinearLayout linearLayout=root.findViewById(R.id.LinearNegocio);
        aSwitch=root.findViewById(R.id.Negocio);
        // Hidden business fields keep their text when the switch is turned off, but they are only
        // validated and sent while Negocio is true.
        aSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            Negocio=b;
            if (!b){
                linearLayout.setVisibility(View.GONE);
            }else {
                linearLayout.setVisibility(View.VISIBLE);
            }
        });
        // The selected position is turned into an id, e.g. position 2 gives listaIdsPaises.get(2)
        // in "?id_pais=", and mode 6 reloads the states. Case 6 then chains a city load. No
        // progress dialog is shown for this reload.
        pais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String url = GET_Estado + "?id_pais=" + listaIdsPaises.get(position);
                new ObtenerWebService().execute(url, "6");
                guardarIDpais = listaIdsPaises.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Loads the cities of the chosen state with mode 7; this does not chain any further
        // request.
        estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String url = GET_Ciudad + "?id_estado=" + listaIdsEstados.get(position);
                new ObtenerWebService().execute(url, "7");
                guardarIDestado = listaIdsEstados.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The emptiness guard matters after the mode 7 failure path, which hands llenar a name
        // list holding only "SIN ASIGNAR" and an empty id list.
        ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (!listaIdsCiudad.isEmpty()) {
                    guardarIDciudad = listaIdsCiudad.get(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Tints the visibility toggle with the primary color while the field has focus and with
        // the indicator color otherwise; the confirm field below does the same.
        contraseña.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                password.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            } else {
                password.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });
        contraseña_repetida.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                confirm.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.colorPrimary));
            } else {
                confirm.setPasswordVisibilityToggleTintList(getResources().getColorStateList(R.color.ColorIndicator));
            }
        });

        // Validates the form in nested steps and, if every step passes, shows the progress dialog
        // and starts exactly one registration task.
        CardRegistrar.setOnClickListener(v -> {
            aux_correo = correo.getText().toString().trim();
            // The ids come from the last spinner selections, not from the lists, so they are
            // whatever the listeners last stored.
            id_pais = guardarIDpais;
            id_ciudad = guardarIDciudad;
            id_estado = guardarIDestado;

            aux_usuario = usuario.getText().toString().trim();
            aux_contraseña = contraseña.getText().toString().trim();
            aux_contraseña2 = contraseña_repetida.getText().toString().trim();
            idVendedor = vendedor.getText().toString().trim();

            representante_aux=representante.getText().toString().trim();
            negocio_aux=negocio.getText().toString().trim();
            celular_aux =celular.getText().toString().trim();

            Pattern pattern = Pattern.compile("[a-z0-9]+(\\.[a-z0-9]+)*@(([a-z]+)\\.([a-z]+))+");
            Matcher matcher = pattern.matcher(aux_correo);
            verficarCorreo = matcher.find();
            // If any id list is empty, for example after a failed list load cleared the states and
            // cities, the form is refused with the same message used for empty fields.
            if (!listaIdsPaises.isEmpty() && !listaIdsCiudad.isEmpty() && !listaIdsEstados.isEmpty()) {
                // User, password, email and confirmation are required on both paths.
                if (!aux_usuario.isEmpty() && !aux_contraseña.isEmpty() && !aux_correo.isEmpty() && !aux_contraseña2.isEmpty() ) {

                    if (Negocio){
                        // All business conditions are tested together. If any fails, the else-if
                        // chain below reports only the first one, in order: check, mismatch,
                        // length, phone, email. For example, "abc" confirmed as "abd" shows the
                        // mismatch message, not the length one.
                        if (celular_aux.length()==10 && aux_contraseña.length()>=5
                                && aux_contraseña.equals(aux_contraseña2) && verificado && verficarCorreo) {
                            // Business text fields are checked only after the combined test
                            // passes; the phone check counts characters, so any 10-character entry
                            // passes it.
                            if (!representante_aux.isEmpty() && !celular_aux.isEmpty() && !negocio_aux.isEmpty() && !idVendedor.isEmpty()) {
                                // The dialog shown next is closed by onPostExecute, in case 4 on a
                                // server answer or in the default branch on failure.
                                if (botonCheck.isChecked()){
                                    DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
                                    Hilo = new ObtenerWebService();
                                    // The argument order must match the indexes read in mode 4:
                                    // params[2] user through params[10] seller. The country and
                                    // city ids are sent; the state id is not.
                                    Hilo.execute(GET_Insertar, "4", aux_usuario, aux_correo, aux_contraseña, id_pais,id_ciudad,representante_aux,negocio_aux,celular_aux, idVendedor);
                                }else {
                                    Toast.makeText(activity,"Debe aceptar el aviso de privacidad",Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                Toast.makeText(activity, "Hay espacios vacios", Toast.LENGTH_SHORT).show();
                            }
                        } else if (!verificado) {
                            // Reached only when the combined test failed; each branch shows one
                            // message and sends nothing.
                            Toast.makeText(activity,"Verifica que eres humano",Toast.LENGTH_SHORT).show();
                        } else if (!aux_contraseña.equals(aux_contraseña2)) {
                            Toast.makeText(activity, "Las contraseñas no coindicen", Toast.LENGTH_SHORT).show();
                        } else if (aux_contraseña.length()<5) {
                            Toast.makeText(activity, "Las contraseña debe de contener mas de 5 caracteres", Toast.LENGTH_SHORT).show();
                        } else if (celular_aux.length()!=10) {
                            Toast.makeText(activity, "El número telefónico debe de contener 10 digitos", Toast.LENGTH_SHORT).show();
                        } else if (!verficarCorreo) {
                            Toast.makeText(activity, "Ingrese un correo válido", Toast.LENGTH_SHORT).show();
                        }
                    }else {

                        // The plain path checks email, then password length, then the match, then
                        // the checkbox. It does not check verificado or the phone.
                        if (verficarCorreo) {

                            if (aux_contraseña.length()>=5) {
                                if (aux_contraseña.equals(aux_contraseña2)) {

                                    if (botonCheck.isChecked()){
                                        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
                                        Hilo = new ObtenerWebService();
                                        // Mode 8 arguments, in order: "0" as Usuario, the user
                                        // name as NombreUs, email, password, city id, "0" as
                                        // Vinculado, "" as token and "0" as bdEmp. The country id
                                        // is not sent.
                                        Hilo.execute(POST_InsertarTienda, "8", "0",aux_usuario, aux_correo, aux_contraseña, id_ciudad, "0", "", "0");
                                    }else {
                                        Toast.makeText(activity,"Debe aceptar el aviso de privacidad",Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    Toast.makeText(activity, "Las contraseñas no coindicen", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, "Las contraseña debe de contener mas de 5 caracteres", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(activity, "Ingrese un correo válido", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    Toast.makeText(activity, "Hay espacios vacios", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(activity, "Hay espacios vacios", Toast.LENGTH_SHORT).show();
            }

        });
        // The adapters are created before the initial request is started, and onPostExecute runs
        // only after onCreateView has returned, so they exist when the results arrive.
        adaptadorEstados = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaEstados);
        adaptadorPaises = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaPaises);
        adaptadorCiudades = new ArrayAdapter<>(activity, R.layout.spinner_pais_estado_ciudad, listaCiudad);

        // This dialog stays up through the chain. Case 5 leaves it open; it is closed by case 6
        // when no states arrive, by case 7 or 8 after cities, or by the default branch on failure.
        DialogUtils.showProgressDialog(activity,"Cargando", "Espera por favor...");
        Hilo = new ObtenerWebService();
        Hilo.execute(GET_PAISES, "5");
        return root;
    }


    /**
     * One task class serves every request. params[0] is the URL, params[1] the mode (1 to 8) and
     * the rest the payload. doInBackground does the network work off the main thread and records a
     * result code in aux; onPostExecute, on the main thread, switches on that code. As an inner
     * class it reads and updates the fragment's fields directly.
     */
    public class ObtenerWebService extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 unless a request returns 200 and its JSON is read to the end, so any failure
         * routes onPostExecute to the default branch.
         */
        int aux = 0;
        /**
         * Keeps the ID of the last row of a registration answer.
         */
        String id;
        /**
         * Set at the start of doInBackground so the default branch can tell a failed registration
         * from a failed list load.
         */
        int modo;
        // Modes 5 to 7 read the rows here; onPostExecute puts them in the lists the spinners show
        ArrayList<String> nombres = new ArrayList<>(), ids = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String resul) {
            // The switch uses aux, not the mode, so a mode can land in a different case: mode 7
            // with unreadable JSON sets aux to 8.
            switch (aux) {
                // Cases 1 to 3 answer modes 1 to 3 and only close the dialog and attach an
                // adapter; the names those modes read stay in the fields they filled.
                case 1:
                    DialogUtils.dismissProgressDialog(activity);
                    pais.setAdapter(adaptadorEstados);
                    break;
                case 2:
                    DialogUtils.dismissProgressDialog(activity);
                    estado.setAdapter(adaptadorPaises);
                    break;
                case 3:
                // Case 3 reuses this branch without refilling the city lists; only case 7 passes
                // the fresh names and ids on.
                case 7:
                    if (aux == 7) Herramientas.llenar(listaCiudad, nombres, listaIdsCiudad, ids);
                    DialogUtils.dismissProgressDialog(activity);
                    ciudad.setAdapter(adaptadorCiudades);
                    break;
                // Success is detected only by an exact match with the server's "Resultado" text.
                // Any other text is shown as a toast, including "" from an empty "insertar" array.
                // Case 9 is the result of mode 8, handled the same way.
                case 4:
                case 9:
                    if (resul.equals("Se registro correctamente")) {
                        Toast.makeText(activity, resul, Toast.LENGTH_SHORT).show();
                        // onPostExecute runs on the main thread, so the progress dialog closes
                        // and the alert appears at once, with no wait that would freeze the UI.
                        DialogUtils.dismissProgressDialog(activity);
                        // Not cancelable, so only the ENTENDIDO button closes it, and that button
                        // finishes the activity hosting this fragment.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Revise el link de verifiacion que hemos enviado a su correo para terminar su registro")
                                .setCancelable(false)
                                .setPositiveButton("ENTENDIDO", (dialog, which) -> {
                                    activity.finish();

                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("ALERTA");
                        alert.show();

                    } else {
                        DialogUtils.dismissProgressDialog(activity);
                        Toast.makeText(activity, resul, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    // Country rows with ID "0" were already dropped in doInBackground, so index 0
                    // is the first listed country, and its states are requested next while the
                    // dialog stays open.
                    Herramientas.llenar(listaPaises, nombres, listaIdsPaises, ids);
                    pais.setAdapter(adaptadorPaises);
                    String url = GET_Estado + "?id_pais=" + listaIdsPaises.get(0);
                    new ObtenerWebService().execute(url, "6");
                    break;
                // This is step two of the chain. A response with no states ends the chain here.
                case 6:
                    Herramientas.llenar(listaEstados, nombres, listaIdsEstados, ids);
                    estado.setAdapter(adaptadorEstados);
                    if (listaIdsEstados.isEmpty()) {
                        DialogUtils.dismissProgressDialog(activity);
                        break;
                    }
                    // Chains the third step with the first state's id; case 7 closes the dialog
                    // when the cities arrive.
                    url = GET_Ciudad + "?id_estado=" + listaIdsEstados.get(0);
                    new ObtenerWebService().execute(url, "7");
                    break;
                case 8:
                    // Reached when the city JSON could not be read: the spinner shows the single
                    // "SIN ASIGNAR" entry and the dialog closes.
                    Herramientas.llenar(listaCiudad, nombres, listaIdsCiudad, ids);
                    ciudad.setAdapter(adaptadorCiudades);
                    DialogUtils.dismissProgressDialog(activity);
                    break;
                // Reached with aux 0 after any failed request, including a failed registration.
                // The progress dialog closes and an error toast is shown. After a failed list
                // load the state and city spinners lose their adapters and their lists are emptied.
                default:
                    DialogUtils.dismissProgressDialog(activity);
                    Toast.makeText(activity, "No se pudo completar la solicitud", Toast.LENGTH_SHORT).show();
                    // A failed registration keeps the lists so the user can retry. A failed list
                    // load empties the states and cities, so a tap shows "Hay espacios vacios"
                    // until a later selection reloads them. For example, a failed mode 6 request
                    // leaves listaIdsEstados empty.
                    if (modo != 4 && modo != 8) {
                        listaEstados.clear();
                        listaIdsEstados.clear();
                        listaCiudad.clear();
                        listaIdsCiudad.clear();
                        ciudad.setAdapter(null);
                        estado.setAdapter(null);
                    }
                    break;
            }
             }

        @Override
        protected void onCancelled(String aVoid) {
            super.onCancelled(aVoid);

        }

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            String link = params[0], line, c = "";
            int respuesta2;
            StringBuilder result = new StringBuilder();
            HttpURLConnection urlConnection = null;
            // Recorded before branching so the default branch sees the mode even when parsing
            // fails early.
            modo = Integer.parseInt(params[1]);
            // Modes 1 to 3 send a GET with a custom User-Agent, read the whole body and parse it,
            // and only a 200 answer is read.
            if (Integer.parseInt(params[1]) == 1) {
                HttpURLConnection client = null;
                try {
                    url = new URL(link);

                    client = (HttpURLConnection) url.openConnection();

                    // Request headers have to be set before getResponseCode, which opens the
                    // connection.
                    client.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");


                    int respuesta = client.getResponseCode();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line breaks, which does not matter for JSON.
                            result.append(line);        //pongo en un string llamdo "result" toda la respuesta
                        }
                        reader.close();
                        respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Paises");

                        // These fields are cleared and refilled on the background thread, with
                        // country ids and names kept at the same index.
                        general.clear();
                        pais_array.clear();
                        for (int p = 0; p < resultJSON.length(); p++) {
                            pais_array.add(resultJSON.getJSONObject(p).getString("ID"));
                            general.add(resultJSON.getJSONObject(p).getString("Nombre"));

                        }
                        // Set only after the whole array is read; a JSONException partway through
                        // leaves aux at 0 with the lists partly filled.
                        aux = 1;

                    }//fin del if
                } //fin del try

                catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                // Returns "" whatever happened; cases 1 to 3 do not look at the result.
                return "";
            }//fin del if
            else if (Integer.parseInt(params[1]) == 2) {
                HttpURLConnection client = null;
                try {
                    url = new URL(link);

                    client = (HttpURLConnection) url.openConnection();

                    client.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");


                    int respuesta = client.getResponseCode();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en un string llamdo "result" toda la respuesta
                        }
                        reader.close();
                        respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Estados");   // estado es el nombre del campo en el JSON

                        // Same pattern as mode 1, reading the "Estados" array into the state
                        // fields.
                        estados_nombres.clear();
                        estado_array.clear();
                        for (int p = 0; p < resultJSON.length(); p++) {
                            estado_array.add(resultJSON.getJSONObject(p).getString("ID"));

                            estados_nombres.add(resultJSON.getJSONObject(p).getString("Nombre"));

                        }
                        // Code 2 lets onPostExecute attach an adapter to the state spinner.
                        aux = 2;
                    }//fin del if
                } //fin del try

                catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                return "";
            }//fin del if
            else if (Integer.parseInt(params[1]) == 3) {
                HttpURLConnection client = null;
                try {
                    url = new URL(link);

                    client = (HttpURLConnection) url.openConnection();

                    client.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = client.getResponseCode();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en un string llamdo "result" toda la respuesta
                        }
                        reader.close();
                        respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Ciudad");
                        // Same pattern again, reading the "Ciudad" array into the city fields.
                        ciudades_nombres.clear();
                        ciudad_array.clear();
                        for (int p = 0; p < resultJSON.length(); p++) {
                            ciudad_array.add(resultJSON.getJSONObject(p).getString("ID"));
                            ciudades_nombres.add(resultJSON.getJSONObject(p).getString("Nombre"));

                        }
                        // Code 3 lets onPostExecute attach the city adapter without refilling its
                        // lists.
                        aux = 3;
                    }//fin del if
                } //fin del try
                catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                return "";
            }//fin del if
            else if (Integer.parseInt(params[1]) == 4) {

                // Mode 4 sends the business registration as a JSON body.
                try {
                    url = new URL(link);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    /*controla el tipo de envio de datos= "post" y deshabilitar el cache*/
                    urlConnection.setDoInput(true);
                    // With doOutput set, HttpURLConnection sends the request as a POST instead of
                    // its default GET.
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    /*con el el objeto JSON llenamos los datos para enviarlos al servidor
                     * los datos son enviados como peticion
                     * se estaran enviando en formato JSON por la web
                     */
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    // Request properties are set before connect(), because HttpURLConnection
                    // rejects new ones after the connection is made.
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //creacion del Objeto JSON
                    JSONObject jsonParam = new JSONObject();
                    // Keys the server reads; "Contraseña" contains ñ, and the UTF-8 writer below
                    // encodes it and any accented values.
                    jsonParam.put("nombreUsuario", params[2]);
                    jsonParam.put("Correo", params[3]);
                    jsonParam.put("Contraseña", params[4]);
                    jsonParam.put("Pais", params[5]);
                    jsonParam.put("Ciudad", params[6]);

                    jsonParam.put("NombreCliente", params[7]);
                    jsonParam.put("NombreNegocio", params[8]);
                    jsonParam.put("Celular", params[9]);

                    jsonParam.put("Vendedor", params[10]);

                    //envio del objeto Json, por HTTP
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    // Closing the writer finishes the body before getResponseCode waits for the
                    // answer.
                    writer.close();

                    //obtener el resultado del servidor web
                    respuesta2 = urlConnection.getResponseCode();


                    // For any status other than 200, c stays "" and aux stays 0, so the default
                    // branch shows the generic error.
                    if (respuesta2 == HttpURLConnection.HTTP_OK) {
                        StringBuilder respuestas = new StringBuilder();
                        // InputStreamReader without a charset decodes with the platform default.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            respuestas.append(line);
                        }
                        reader.close();
                        String texto = respuestas.toString();
                        respuestaJSON = new JSONObject(texto);   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        // When "insertar" holds several rows, c and id keep the values of the last
                        // row.
                        for (int p = 0; p < resultJSON.length(); p++) {
                            c = resultJSON.getJSONObject(p).getString("Resultado");
                            id = resultJSON.getJSONObject(p).getString("ID");
                        }
                        // Set even when "insertar" is empty; c is then "" and case 4 shows it as a
                        // toast.
                        aux = 4;

                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                return c;
            } else if (Integer.parseInt(params[1]) == 5) {
                HttpURLConnection client = null;
                try {
                    // Mode 5 loads the country list into this task's own lists; the fragment lists
                    // change only later, on the main thread.
                    url = new URL(link);

                    client = (HttpURLConnection) url.openConnection();

                    client.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = client.getResponseCode();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en un string llamdo "result" toda la respuesta
                        }
                        reader.close();
                        respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Paises");


                        // Both lists are cleared and filled together, so index p in listaPaises
                        // and listaIdsPaises refers to the same country, and the spinner position
                        // depends on that. An entry with ID "0" is left out of both lists.
                        // el pais con ID "0" no se muestra
                        for (int p = 0; p < resultJSON.length(); p++) {
                            if (!"0".equals(resultJSON.getJSONObject(p).getString("ID"))) {
                                ids.add(resultJSON.getJSONObject(p).getString("ID"));
                                nombres.add(resultJSON.getJSONObject(p).getString("NombrePais"));
                            }
                        }
                        // Code 5 makes onPostExecute fill the country spinner and request the
                        // first country's states.
                        aux = 5;
                    }//fin del if
                } //fin del try
                catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                return "";
            }//fin del if
            else if (Integer.parseInt(params[1]) == 6) {
                // Mode 6 loads states with no filtering; an empty "Estados" array still sets aux
                // 6, which leads to the empty-states path in case 6.
                HttpURLConnection client = null;
                try {
                    url = new URL(link);

                    client = (HttpURLConnection) url.openConnection();

                    client.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = client.getResponseCode();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en un string llamdo "result" toda la respuesta
                        }
                        reader.close();
                        respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Estados");   // estado es el nombre del campo en el JSON


                        for (int p = 0; p < resultJSON.length(); p++) {
                            ids.add(resultJSON.getJSONObject(p).getString("ID"));
                            nombres.add(resultJSON.getJSONObject(p).getString("Nombre"));
                        }
                        // Code 6 hands the states over and lets case 6 decide whether to request
                        // cities.
                        aux = 6;
                    }//fin del if
                } //fin del try
                catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                return "";
            } //fin del if
            else if (Integer.parseInt(params[1]) == 7) {
                // Mode 7 loads cities; unlike mode 6, unreadable JSON here becomes a placeholder
                // list instead of a failure.
                HttpURLConnection client = null;
                try {
                    url = new URL(link);

                    client = (HttpURLConnection) url.openConnection();

                    client.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = client.getResponseCode();

                    if (respuesta == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(client.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pongo en un string llamdo "result" toda la respuesta
                        }
                        reader.close();
                        respuestaJSON = new JSONObject(result.toString());   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("Ciudad");


                        for (int p = 0; p < resultJSON.length(); p++) {
                            ids.add(resultJSON.getJSONObject(p).getString("ID"));
                            nombres.add(resultJSON.getJSONObject(p).getString("Nombre"));
                        }
                        // Code 7 passes the cities on; a network error before this point leaves
                        // aux 0.
                        aux = 7;
                    }//fin del if
                } //fin del try
                catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // sin ciudades: se muestra una opcion sin asignar
                    nombres.clear();
                    // Clearing removes any rows added before the error so the placeholder is the
                    // only entry; the id list stays empty.
                    ids.clear();
                    nombres.add("SIN ASIGNAR");

                    // Code 8 makes onPostExecute show the placeholder and close the dialog.
                    aux = 8;
                    e.printStackTrace();
                } finally {
                    if (client != null) client.disconnect();
                }
                return "";
            } //fin del if
            else if (Integer.parseInt(params[1]) == 8) {

                // Mode 8 sends the plain-user registration, built the same way as mode 4 but with
                // different keys.
                try {
                    url = new URL(link);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    /*controla el tipo de envio de datos= "post" y deshabilitar el cache*/
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);

                    /*con el el objeto JSON llenamos los datos para enviarlos al servidor
                     * los datos son enviados como peticion
                     * se estaran enviando en formato JSON por la web
                     */
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    //creacion del Objeto JSON
                    JSONObject jsonParam = new JSONObject();
                    // Keys read by the second endpoint; the values come from the mode 8 argument
                    // list on the register tap.
                    jsonParam.put("Usuario", params[2]);
                    jsonParam.put("NombreUs", params[3]);
                    jsonParam.put("Correo", params[4]);
                    jsonParam.put("Contraseña", params[5]);
                    jsonParam.put("Ciudad", params[6]);

                    jsonParam.put("Vinculado", params[7]);
                    jsonParam.put("token", params[8]);

                    jsonParam.put("bdEmp", params[9]);

                    //envio del objeto Json, por HTTP
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();

                    //obtener el resultado del servidor web
                    respuesta2 = urlConnection.getResponseCode();


                    // As in mode 4, a status other than 200 leaves c "" and aux 0.
                    if (respuesta2 == HttpURLConnection.HTTP_OK) {
                        StringBuilder respuestas = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        JSONObject respuestaJSON;
                        while ((line = reader.readLine()) != null) {
                            respuestas.append(line);
                        }
                        reader.close();
                        String texto = respuestas.toString();
                        respuestaJSON = new JSONObject(texto);   //creo un JSONObject a partir de el resultado anterior

                        //Accedemos al vector de resultados
                        JSONArray resultJSON = respuestaJSON.getJSONArray("insertar");
                        // The last row's values win when the array has several rows.
                        for (int p = 0; p < resultJSON.length(); p++) {
                            c = resultJSON.getJSONObject(p).getString("Resultado");
                            id = resultJSON.getJSONObject(p).getString("ID");
                        }
                        // Code 9 shares case 4's handling of the server text.
                        aux = 9;

                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
                // Returns the server text, or "" if the answer was not read; onPostExecute
                // compares it to the success message.
                return c;


            }

            // Reached only for a mode outside 1 to 8; aux is still 0, and the default branch does
            // not read the result, so the null is never dereferenced.
            return null;
        } //fin del Background
    } //fin de la clase
}
