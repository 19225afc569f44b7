/*
 * Shows a profile (curriculum) form that is filled from a web service and saved back to it. On
 * start, one chain of background requests loads the countries, then the states of a country, then
 * the cities of a state, and then the user's stored curriculum; the list of puestos loads in its
 * own request. Each ObtenerWebService task reads its reply on a worker thread and records a mode
 * code in aux, and onPostExecute uses that code to fill the shared lists, set spinner adapters and
 * start the next request. The accept button turns each spinner position into an id through lists
 * kept in the same order as the shown names, then posts either an update or a new curriculum.
 */
package com.selnebex.adminposempresarial;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.selnebex.adminposempresarial.Utils.Herramientas;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's state is the parallel name and id lists, the spinners, and the actualizar and
 * curriculum pair; ObtenerWebService tasks change all of them from onPostExecute on the main
 * thread.
 */
public class Editar_Perfil extends AppCompatActivity  {

    /**
     * Puesto ids in server order; position i of s_puesto maps to entry i. Mode 4 appends to it,
     * and nothing in this class clears it.
     */
    private final ArrayList<String> permisos_array = new ArrayList<String>();

    private final String IP = "https://www.servidor.example/wbsEmpresarial";
    /**
     * Mode 2 posts {"id": user id} here and gets the curriculum rows back; the other endpoints
     * below follow the same base URL.
     */
    private final String GET_CURRICULUM_ID = IP + "/select_curriculum_id.php";
    private final String GET_PAISES = IP + "/obtener_pais.php";
    private final String GET_Ciudad = IP + "/obtener_ciudad_nombre.php";
    private final String GET_Estado = IP + "/obtener_estado_nombre.php";
    private final String GET_Permisos = IP + "/get_permisos.php";
    private final String GUARDAR_CURRICULUM = IP + "/crea_curriculum.php";
    private final String ACTUALIZAR_CURRICULUM = IP + "/actualizar_curriculum.php";

    /**
     * Holds only the last task started through this field; the location loads and the curriculum
     * reload start tasks that nothing keeps a reference to.
     */
    private ObtenerWebService hiloconexion;
    /**
     * Sent as "id" when the curriculum is requested and as "Empleado" when it is saved.
     */
    private String id_usuario;

    private CircleImageView fotoPerfil;
    /**
     * Static, so the picked images outlive this activity instance; the first pick fills bitmap and
     * every later pick fills bitmap2.
     */
    static Bitmap bitmap;
    static Bitmap bitmap2;
    private DatePickerDialog dpd;
    private Calendar c1;
    private TextView fechaNacimiento;

    /**
     * listaPaises and listaIdsPaises are parallel: index i holds the name shown at spinner
     * position i and the id sent for it. The state and city pairs below follow the same rule.
     */
    private final ArrayList<String> listaPaises = new ArrayList<String>();
    private final ArrayList<String> listaIdsPaises= new ArrayList<String>();
    /**
     * Latest country id picked in s_pais; public and static, so it keeps the value after this
     * activity ends.
     */
    public static String guardarIDpais = "";
    public static Spinner s_pais;

    private final ArrayList<String> listaEstados= new ArrayList<String>();
    private final ArrayList<String> listaIdsEstados= new ArrayList<String>();
    public static String guardarIDestado = "";
    public static Spinner s_estado;

    private final ArrayList<String> listaCiudad= new ArrayList<String>();
    private final ArrayList<String> listaIdsCiudad= new ArrayList<String>();
    public static String guardarIDciudad = "";
    public static Spinner s_ciudad;

    /**
     * Spinners are static and reassigned by each onCreate, so they point at the views of the
     * newest instance.
     */
    public static Spinner s_puesto;
    private Button btn_cancelar, btn_aceptar;

    private EditText edtNombre, edtApellido, edtCorreo, edtCelular, edtNacimiento, edtCP, edtDireccion, edtResumen,
            edtExperiencia, edtFormacion, edtCursos, edtIdiomas, edtExtracurricular, edtHobbies;

    //Subir archivo
    int PICK_IMAGE_REQUEST = 1;

    /**
     * Set to true by case 2 when a stored curriculum is found; it then makes the accept button
     * send an update with the curriculum id kept in curriculum instead of creating a new one.
     */
    private boolean actualizar = false;
    private String curriculum = "";

    /**
     * Becomes true once case 2 finds the stored country and state already selected and the stored
     * city in the loaded list; the curriculum is then no longer requested or applied again.
     */
    private boolean ubicacionRestaurada = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_user);

        fotoPerfil = findViewById(R.id.profile_image);
        fechaNacimiento = findViewById(R.id.fecha_nacimiento);

        s_pais = findViewById(R.id.auto_pais);
        s_ciudad = findViewById(R.id.auto_ciudad);
        s_estado = findViewById(R.id.auto_estado);
        s_puesto = findViewById(R.id.auto_puesto);

        btn_cancelar = findViewById(R.id.btn_cancelar);
        btn_aceptar = findViewById(R.id.btn_aceptar);

        edtNombre = findViewById(R.id.nombre);
        edtApellido = findViewById(R.id.apellido);
        edtCorreo = findViewById(R.id.correo);
        edtCelular = findViewById(R.id.telefono);
        edtNacimiento = findViewById(R.id.fecha_nacimiento);
        edtCP = findViewById(R.id.codigo_postal);
        edtDireccion = findViewById(R.id.direccion);
        edtResumen = findViewById(R.id.resumen_profesional);
        edtExperiencia = findViewById(R.id.experiencia);
        edtFormacion = findViewById(R.id.formacion);
        edtCursos = findViewById(R.id.cursos);
        edtIdiomas = findViewById(R.id.idiomas);
        edtExtracurricular = findViewById(R.id.extracurricular);
        edtHobbies = findViewById(R.id.hobbies);

        // Needs the launching intent to carry extras with the key "usuario"; this id is the only
        // way the requests know whose curriculum to read and save.
        id_usuario = getIntent().getExtras().getString("usuario");

        btn_aceptar.setOnClickListener(v -> {
            String nombres = edtNombre.getText().toString().trim();
            String apellidos = edtApellido.getText().toString().trim();
            String correo = edtCorreo.getText().toString().trim();
            String celular = edtCelular.getText().toString().trim();
            String fechaNacimiento = edtNacimiento.getText().toString().trim();
            // getSelectedItemPosition returns -1 while a spinner has no selection, which
            // fueraDeRango treats as out of range.
            int posicionPuesto = s_puesto.getSelectedItemPosition();
            int posicionPais = s_pais.getSelectedItemPosition();
            int posicionEstado = s_estado.getSelectedItemPosition();
            int posicionCiudad = s_ciudad.getSelectedItemPosition();
            // Spinner positions index the id lists that were filled in the same loop and order as
            // the names shown. Until every list is loaded, or when the selected state has no
            // cities, there is no id to send and nothing is saved.
            if (fueraDeRango(posicionPuesto, permisos_array) || fueraDeRango(posicionPais, listaIdsPaises)
                    || fueraDeRango(posicionEstado, listaIdsEstados) || fueraDeRango(posicionCiudad, listaIdsCiudad)) {
                Toast.makeText(Editar_Perfil.this, "Selecciona puesto, país, estado y ciudad", Toast.LENGTH_SHORT).show();
                return;
            }
            // The bounds check above makes these lookups stay inside each id list.
            String idPuesto = permisos_array.get(posicionPuesto);
            String idPais = listaIdsPaises.get(posicionPais);
            String idEstado = listaIdsEstados.get(posicionEstado);
            String idCiudad = listaIdsCiudad.get(posicionCiudad);
            String codigoPostal = edtCP.getText().toString().trim();
            String direccion = edtDireccion.getText().toString().trim();
            String resumen = edtResumen.getText().toString().trim();
            String experiencia = edtExperiencia.getText().toString().trim();
            String formacion = edtFormacion.getText().toString().trim();
            String cursos = edtCursos.getText().toString().trim();
            String idiomas = edtIdiomas.getText().toString().trim();
            String extracurricular = edtExtracurricular.getText().toString().trim();
            String hobbies = edtHobbies.getText().toString().trim();


            //Actualiza el curriculum existente
            if (actualizar) {
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(ACTUALIZAR_CURRICULUM, "3", curriculum, nombres, apellidos, correo, celular, idPais, idEstado, idCiudad, fechaNacimiento, codigoPostal, direccion, resumen, experiencia, formacion, cursos, idiomas, extracurricular, hobbies, id_usuario, idPuesto);
            } else {
                //Crea un nuevo curriculum
                hiloconexion = new ObtenerWebService();
                hiloconexion.execute(GUARDAR_CURRICULUM, "3", "0", nombres, apellidos, correo, celular, idPais, idEstado, idCiudad, fechaNacimiento, codigoPostal, direccion, resumen, experiencia, formacion, cursos, idiomas, extracurricular, hobbies, id_usuario, idPuesto);
            }

        });

        btn_cancelar.setOnClickListener(v -> finish());


        // Fires when the user picks a country and also when case 2 moves the selection to the
        // stored country.
        s_pais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Loads the states of the chosen country in mode 6, which in turn loads the cities
               // of its first state.
               new ObtenerWebService().execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(position), "6");
               guardarIDpais = listaIdsPaises.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        s_estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads the cities for the chosen state. Case 7 then requests the curriculum
                // again while the stored location is being restored.
                new ObtenerWebService().execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(position), "7");
                guardarIDestado = listaIdsEstados.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The city id list is empty when the state has no cities and only the "SIN ASIGNAR"
        // placeholder is shown; the check skips the lookup, and guardarIDciudad keeps its previous
        // value.
        s_ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!listaIdsCiudad.isEmpty()) {
                    guardarIDciudad = listaIdsCiudad.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Starts the country → state → city → curriculum chain; each step is started from
        // onPostExecute of the previous one.
        hiloconexion = new ObtenerWebService();
        hiloconexion.execute(GET_PAISES, "5");

        // The puesto list loads independently of the location chain; case 2 can only select a
        // puesto whose id is already in permisos_array.
        new ObtenerWebService().execute(GET_Permisos, "4");

        // Tapping the photo opens the image chooser; the picked image comes back through
        // onActivityResult.
        fotoPerfil.setOnClickListener(v -> showFileChooser());

        fechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The picker opens on today's date; Calendar.MONTH is zero-based, which
                    // DatePickerDialog also expects.
                    c1 = Calendar.getInstance();
                    int dia = c1.get(Calendar.DAY_OF_MONTH);
                    int mes = c1.get(Calendar.MONTH);
                    int ano = c1.get(Calendar.YEAR);

                    dpd = new DatePickerDialog(Editar_Perfil.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Writes the date as dd/MM/yyyy; the picker's month is zero-based, so
                            // March (2) is shown as "03", and a 5th as "05".
                            fechaNacimiento.setText(twoDigits(dayOfMonth) + "/" + twoDigits(month + 1) + "/" + twoDigits(year));

                        }
                    }, ano, mes, dia);
                    dpd.show();

                } catch (Exception ignored) {
                }
            }

            // Pads 0 to 9 with a leading zero; larger values pass unchanged, so a year such as
            // 1990 stays "1990".
            private String twoDigits(int n) {
                return (n <= 9) ? "0" + n : String.valueOf(n);
            }

        });//LISTENER FINAL FECHA


    }

    //Subir imagen

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for this chooser's request code, a confirmed result, and an intent that
        // carries a content URI.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                //Getting the Bitmap from Gallery
                if(bitmap == null) {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    // Scales to exactly 320 by 240 pixels, ignoring the source's aspect ratio,
                    // with filtering on.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 320, 240, true);
                    //Setting the Bitmap to ImageView
                    fotoPerfil.setImageBitmap(bitmap);
                }else{
                    bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, 320, 240, true);
                    //Setting the Bitmap to ImageView
                    fotoPerfil.setImageBitmap(bitmap2);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecciona image"), PICK_IMAGE_REQUEST);
    }

    /**
     * True when the spinner position has no matching id. For example, a city list holding only
     * "SIN ASIGNAR" with no ids gives position 0 against size 0, so 0 >= 0 and the save is
     * stopped.
     */
    private static boolean fueraDeRango(int posicion, ArrayList<String> lista) {
        return posicion < 0 || posicion >= lista.size();
    }

    ////////////////////////////   Clase para hacer la conexion de manera asincrona en el hilo secundario

    public class ObtenerWebService extends AsyncTask<String, Void, String> {

        /**
         * 0 means nothing to apply; a finished mode sets its own number, and a save sets -3 until
         * its reply is read.
         */
        int aux = 0;
        // Modes 5 to 7 read the rows here; onPostExecute puts them in the lists the spinners show
        ArrayList<String> nombres = new ArrayList<>(), ids = new ArrayList<>();

        /**
         * adaptador is for states, adaptador2 for countries, adaptador3 for cities and adaptador4
         * for puestos; each is built on the worker thread and set on its spinner in onPostExecute.
         */
        ArrayAdapter<String> adaptador;
        ArrayAdapter<String> adaptador2;
        ArrayAdapter<String> adaptador3;
        ArrayAdapter<String> adaptador4;
        /**
         * Puesto names read by mode 4, in the same order as the ids it appends to permisos_array.
         */
        ArrayList<String> general;
        // Curriculum rows read by this task; each task keeps its own list so a later request
        // cannot replace it while onPostExecute reads it.
        ArrayList<String> llenarArray;

        @Override
        protected String doInBackground(String... params) {

            String cadena = params[0];
            URL url = null;
            String devuelve = "";



            // Mode 2: posts the user id as JSON and reads the stored curriculum.
            if (Integer.parseInt(params[1]) == 2) {

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    // Wraps the connection so Firebase Performance Monitoring records the request;
                    // the wrapped object is still used as an HttpURLConnection.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    // Enabling output makes HttpURLConnection send a POST whose body is the JSON
                    // written below.
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    //Creamos el objeto Root JSON
                    JSONObject root = new JSONObject();
                    root.put("id", params[2]);


                    //Enviamos el objeto JSON
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(root.toString());
                    writer.flush();
                    writer.close();

                    // Any status other than 200 skips the reading, so aux stays 0 and
                    // onPostExecute does nothing.
                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();


                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pondng lo que lee en la variable result
                        }
                        reader.close();

                        //Creamos un objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());


                        JSONArray jsonArray = respuestaJSON.getJSONArray("Curriculum");
                        llenarArray = new ArrayList<>();


                        // Each row adds 24 strings in a fixed order, so row r field k lands at r *
                        // 24 + k; case 2 reads only the first row, indexes 0 to 23. For example,
                        // ID_Pais is index 20 and ID_Puesto index 23.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Curriculum"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Nombres"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Apellidos"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Correo"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Celular"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Pais"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Estado"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Ciudad"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("FechaNacimiento"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("CodigoPostal"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Direccion"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ResumenProfesional"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ExperienciaLaboral"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("FormacionAcademica"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Cursos"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Idiomas"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Actividades"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Hobbies"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ID"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("Puesto"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ID_Pais"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ID_Estado"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ID_Ciudad"));
                            llenarArray.add(jsonArray.getJSONObject(i).getString("ID_Puesto"));

                        }

                        // Set only after every field of every row was read; a missing key throws
                        // JSONException first and leaves aux at 0.
                        aux = 2;
                        devuelve = "";


                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }


            }else if (Integer.parseInt(params[1]) == 3) {
                // Stays -3 unless the server's reply is read; onPostExecute then tells the user
                // the save failed.
                aux = -3;

                HttpURLConnection connection = null;
                try {
                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.connect();

                    //Creamos el objeto Root JSON
                    JSONObject root = new JSONObject();
                    // Keys are filled from params by position, in the order the accept button
                    // passes them; moving an argument there requires changing its index here.
                    root.put("Curriculum", params[2]);
                    root.put("Nombres", params[3]);
                    root.put("Apellidos", params[4]);
                    root.put("Correo", params[5]);
                    root.put("Celular", params[6]);
                    root.put("Pais", params[7]);
                    root.put("Estado", params[8]);
                    root.put("Ciudad", params[9]);
                    root.put("FechaNacimiento", params[10]);
                    root.put("CodigoPostal", params[11]);
                    root.put("Direccion", params[12]);
                    root.put("ResumenProfesional", params[13]);
                    root.put("ExperienciaLaboral", params[14]);
                    root.put("FormacionAcademica", params[15]);
                    root.put("Cursos", params[16]);
                    root.put("Idiomas", params[17]);
                    root.put("Actividades", params[18]);
                    root.put("Hobbies", params[19]);
                    // The logged-in user id, params[20], is sent under "Empleado" and the puesto
                    // id, params[21], under "Puesto".
                    root.put("Empleado", params[20]);
                    root.put("Puesto", params[21]);


                    //Enviamos el objeto JSON
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(root.toString());
                    writer.flush();
                    writer.close();

                    int respuesta = connection.getResponseCode();
                    StringBuilder result = new StringBuilder();


                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pondng lo que lee en la variable result
                        }
                        reader.close();

                        //Creamos un objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());


                        // Each row overwrites devuelve, so only the last row's "Respuesta" is
                        // shown; with no rows devuelve stays "" and case 3 still closes the
                        // activity.
                        JSONArray jsonArray = respuestaJSON.getJSONArray("mensaje");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            devuelve = jsonArray.getJSONObject(i).getString("Respuesta");

                        }

                        // Reached only when the reply is a 200 with a readable "mensaje" array;
                        // otherwise aux keeps -3 and the failure toast is shown.
                        aux = 3;


                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }


            }else if (Integer.parseInt(params[1]) == 4) {
                HttpURLConnection connection = null;
                try {

                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // getResponseCode sends the GET and waits for the status; this header is the
                    // only one set.
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pondng lo que lee en la variable result
                        }
                        reader.close();

                        //Creamos un objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Permisos");

                        general = new ArrayList<>();


                        // The id goes into the activity's permisos_array and the name into this
                        // task's general list at the same index, keeping both aligned with
                        // s_puesto positions.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            permisos_array.add(jsonArray.getJSONObject(i).getString("ID"));
                            general.add(jsonArray.getJSONObject(i).getString("Nombre"));

                        }

                        // Uses the application context; the adapter shows general once case 4 sets
                        // it on s_puesto.
                        adaptador4 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_datos, general);

                        aux = 4;
                        devuelve = "";


                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

            }else if (Integer.parseInt(params[1]) == 5) {
                HttpURLConnection connection = null;
                try {

                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pondng lo que lee en la variable result
                        }
                        reader.close();

                        //Creamos un objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Paises");

                        // The rows go into the task's own lists; onPostExecute replaces both shown
                        // lists with them, so a repeated request does not append a second copy.
                        // Modes 6 and 7 do the same.


                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Rows whose id is "0" are left out of both the shown names and the
                            // ids.
                            if (!"0".equals(jsonArray.getJSONObject(i).getString("ID"))){
                                ids.add(jsonArray.getJSONObject(i).getString("ID"));
                                nombres.add(jsonArray.getJSONObject(i).getString("NombrePais"));
                            }

                        }

                        // The adapter wraps listaPaises itself, so it shows whatever that list
                        // holds after case 5 fills it.
                        adaptador2 = new ArrayAdapter<String>(Editar_Perfil.this, R.layout.spinner_pais_estado_ciudad, listaPaises);

                        aux = 5;
                        devuelve = "";


                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

            }else if (Integer.parseInt(params[1]) == 6) {
                HttpURLConnection connection = null;
                try {

                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pondng lo que lee en la variable result
                        }
                        reader.close();

                        //Creamos un objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Estados");



                        for (int i = 0; i < jsonArray.length(); i++) {

                            ids.add(jsonArray.getJSONObject(i).getString("ID"));
                            nombres.add(jsonArray.getJSONObject(i).getString("Nombre"));

                        }

                        // Wraps listaEstados, which case 6 fills before setting the adapter.
                        adaptador = new ArrayAdapter<String>(Editar_Perfil.this, R.layout.spinner_pais_estado_ciudad, listaEstados);

                        aux = 6;
                        devuelve = "";


                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

            }else if (Integer.parseInt(params[1]) == 7) {
                HttpURLConnection connection = null;
                try {

                    url = new URL(cadena);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES) Ejemplo HTTP");
                    int respuesta = connection.getResponseCode();

                    StringBuilder result = new StringBuilder();

                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);        //pondng lo que lee en la variable result
                        }
                        reader.close();


                        //Creamos un objeto JSON
                        JSONObject respuestaJSON = new JSONObject(result.toString());
                        JSONArray jsonArray = respuestaJSON.getJSONArray("Ciudad");



                        for (int i = 0; i < jsonArray.length(); i++) {

                            ids.add(jsonArray.getJSONObject(i).getString("ID"));
                            nombres.add(jsonArray.getJSONObject(i).getString("Nombre"));

                        }

                        // Wraps listaCiudad, which case 7 fills before setting the adapter.
                        adaptador3 = new ArrayAdapter<String>(Editar_Perfil.this, R.layout.spinner_pais_estado_ciudad, listaCiudad);

                        aux = 7;
                        devuelve = "";

                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (JSONException e) {
                    //Estado sin ciudades
                    nombres.clear();
                    // Clearing first drops any rows read before the parse failed, so names and ids
                    // stay aligned.
                    ids.clear();

                    // The placeholder has a name but no id, so the city spinner shows one item
                    // while listaIdsCiudad ends up with none, and saving is refused.
                    nombres.add("SIN ASIGNAR");

                    adaptador3 = new ArrayAdapter<String>(Editar_Perfil.this, R.layout.spinner_pais_estado_ciudad, listaCiudad);

                    // Any JSONException here, not only a missing "Ciudad" key, lands in this
                    // fallback and still lets case 7 run.
                    aux = 7;
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }

            } else {
                // An unknown mode returns null and leaves aux at 0, so onPostExecute does nothing.
                devuelve = null;
            }


            return devuelve;
        }

        /**
         * Runs on the main thread, so spinners, lists and text fields are changed only here and
         * never while a task is still reading.
         */
        @Override
        protected void onPostExecute(String result) {

            // aux is set only by a branch that reached its end, by the mode 7 no-cities
            // fallback, or to -3 by a save that did not finish. Any other failed or non-200
            // request leaves aux at 0, so no case runs: no adapter is set, no toast is shown and
            // the activity does not finish.
            switch (aux) {
                case 2:
                    // Skips work once the location was restored, and skips when the user has no
                    // stored curriculum (no rows).
                    if (!ubicacionRestaurada && !llenarArray.isEmpty()) {

                        // From here on, the accept button sends an update with this curriculum id.
                        actualizar = true;

                        curriculum = llenarArray.get(0);

                        // Text fields come from indexes 1 to 4 and 8 to 17; the name fields at 5
                        // to 7, 18 and 19 are not shown, and the location and puesto are chosen by
                        // the ids at 20 to 23.
                        edtNombre.setText(llenarArray.get(1));
                        edtApellido.setText(llenarArray.get(2));
                        edtCorreo.setText(llenarArray.get(3));
                        edtCelular.setText(llenarArray.get(4));

                        edtNacimiento.setText(llenarArray.get(8));
                        edtCP.setText(llenarArray.get(9));
                        edtDireccion.setText(llenarArray.get(10));
                        edtResumen.setText(llenarArray.get(11));
                        edtExperiencia.setText(llenarArray.get(12));
                        edtFormacion.setText(llenarArray.get(13));
                        edtCursos.setText(llenarArray.get(14));
                        edtIdiomas.setText(llenarArray.get(15));
                        edtExtracurricular.setText(llenarArray.get(16));
                        edtHobbies.setText(llenarArray.get(17));


                        // ID_Pais; compared with each country id after trimming the list entry,
                        // but the stored value is not trimmed.
                        String pais = llenarArray.get(20);

                        int list_paises = listaIdsPaises.size();
                        boolean paisListo = false;

                        for ( int i = 0; i < list_paises; i++){

                            if (pais.equals(listaIdsPaises.get(i).trim())){

                                // Checked before setSelection, so it is true only when the country
                                // was already selected, which means no new state load is started.
                                paisListo = s_pais.getSelectedItemPosition() == i;
                                // Moving to a different index fires the country listener and
                                // reloads the states; setting the index that is already selected
                                // does not.
                                s_pais.setSelection(i);
                                // Setting i past the size ends the loop at the first match.
                                i = list_paises + 1;
                            }

                        }

                        String estado = llenarArray.get(21);

                        int edo = listaIdsEstados.size();
                        boolean estadoListo = false;

                        for ( int i = 0; i < edo; i++){

                            if (estado.equals(listaIdsEstados.get(i).trim())){

                                estadoListo = s_estado.getSelectedItemPosition() == i;
                                s_estado.setSelection(i);
                                i = edo + 1;
                            }

                        }

                        String ciudad = llenarArray.get(22);

                        int city = listaIdsCiudad.size();
                        boolean ciudadLista = false;

                        for ( int i = 0; i < city; i++){

                            if (ciudad.equals(listaIdsCiudad.get(i).trim())){

                                // For the city, finding the id is enough, since the city list is
                                // already the list of the selected state.
                                ciudadLista = true;
                                s_ciudad.setSelection(i);
                                i = city + 1;
                            }

                        }

                        // Example: the stored country is at index 3 and the spinner is on 0, so
                        // paisListo is false and setSelection(3) loads that country's states; case
                        // 6 then loads the cities of its first state, and case 7 asks for the
                        // curriculum again. On the next pass the country is already at 3 and the
                        // stored state is selected, and so on until all three checks are true.
                        ubicacionRestaurada = paisListo && estadoListo && ciudadLista;

                        // ID_Puesto is matched against permisos_array; if no id matches, s_puesto
                        // keeps its current item.
                        String puesto = llenarArray.get(23);

                        int puestoID = permisos_array.size();

                        for ( int i = 0; i < puestoID; i++){

                            if (puesto.equals(permisos_array.get(i).trim())){

                                s_puesto.setSelection(i);
                                i = puestoID + 1;
                            }

                        }


                    }
                    break;

                // The toast shows the server's "Respuesta" text, and the form closes even if that
                // text is empty.
                case 3:
                    Toast.makeText(Editar_Perfil.this, result, Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // Reached when the save request failed, replied with a non-200 status, or sent
                // unreadable JSON; the form stays open so the user can retry.
                case -3:
                    Toast.makeText(Editar_Perfil.this, "No se pudo guardar el curriculum", Toast.LENGTH_SHORT).show();
                    break;

                case 4:

                    s_puesto.setAdapter(adaptador4);

                    break;

                // The rows are handed to Herramientas.llenar together with the activity's lists
                // before the adapter that wraps listaPaises is set.
                case 5:

                    Herramientas.llenar(listaPaises, nombres, listaIdsPaises, ids);
                    s_pais.setAdapter(adaptador2);

                    // Asks for the states of the first country in the list, at index 0.
                    new ObtenerWebService().execute(GET_Estado + "?id_pais=" + listaIdsPaises.get(0), "6");

                    break;

                // Same as case 5, for the states of the chosen country.
                case 6:

                    Herramientas.llenar(listaEstados, nombres, listaIdsEstados, ids);
                    s_estado.setAdapter(adaptador);

                    // A country with no states has no cities to ask for.
                    if (!listaIdsEstados.isEmpty())
                        new ObtenerWebService().execute(GET_Ciudad + "?id_estado=" + listaIdsEstados.get(0), "7");

                    break;

                case 7:

                    // Same as case 5, for the cities; after the no-cities fallback, this task
                    // holds one name and no ids.
                    Herramientas.llenar(listaCiudad, nombres, listaIdsCiudad, ids);
                    s_ciudad.setAdapter(adaptador3);

                    // Until the stored location is restored, every finished city load asks for
                    // the curriculum again. The form is therefore filled only after the country,
                    // state and city id lists exist, which the selection loops in case 2 depend on.
                    if (!ubicacionRestaurada) {
                        new ObtenerWebService().execute(GET_CURRICULUM_ID, "2", id_usuario);
                    }

                    break;


            }


        }

        /**
         * Nothing is prepared before a request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * When a task is cancelled, onPostExecute is not called, so its rows never reach the lists
         * or the form; this override adds nothing to that.
         */
        @Override
        protected void onCancelled(String o) {


        }
    }

}
