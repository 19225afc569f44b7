/*
 * Main menu for the current session. It reads the session from the launching Intent into static
 * fields and chooses between a fixed admin dashboard and a permission-based profile, then hides
 * drawer entries and fills the shortcut grid to match. Drawer taps and shortcut taps both open
 * other screens with the same session extras. An account that is not yet linked is asked to accept
 * linking to a business through ObtenerWebService, and its profile is applied once it accepts. Two
 * Timers run while the screen lives: one uploads a local log every ten minutes and one resyncs
 * server time every fifteen minutes. onDestroy cancels both timers and empties the cache
 * directory, and startup also loads business settings into SharedPreferences and raises a local
 * warning when the license is within three days of expiry.
 */
package com.selnebex.adminposempresarial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.selnebex.adminposempresarial.Activity_Clientes.Admin_Clientes;
import com.selnebex.adminposempresarial.Activity_DatosEmpresas.cambiar_datos_empresas;
import com.selnebex.adminposempresarial.Agenda.Agenda;
import com.selnebex.adminposempresarial.AnadirServicio.AnadirServicio;
import com.selnebex.adminposempresarial.CentroNotificaciones.CentroNotificaciones;
import com.selnebex.adminposempresarial.Crearservicio.CrearServicio;
import com.selnebex.adminposempresarial.Devoluciones.ActivityDevoluciones;
import com.selnebex.adminposempresarial.Fragment_Cotizaciones.Activity_Cotizaciones;
import com.selnebex.adminposempresarial.Fragments_Utilidades_simple.Utilidades_sencillo;
import com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia.ActivityEntradaMercancia;
import com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen.ActivityTraspasoMercancia;
import com.selnebex.adminposempresarial.Login.login;
import com.selnebex.adminposempresarial.Menu.AdaptadorAccesosDirectos;
import com.selnebex.adminposempresarial.Menu.ModeloAccesos;
import com.selnebex.adminposempresarial.MetodosPago.MetodosPago;
import com.selnebex.adminposempresarial.Mi_cuenta.MiNegocioAjustes;
import com.selnebex.adminposempresarial.MonitorServicio.MonitorServicio;
import com.selnebex.adminposempresarial.Registro.Productos.ActivityProductos;
import com.selnebex.adminposempresarial.Reporte_Abonos.Reporte_Abonos;
import com.selnebex.adminposempresarial.Reporte_Cortes.Reportes_corte;
import com.selnebex.adminposempresarial.Reporte_Existencia.Reporte_Existencia;
import com.selnebex.adminposempresarial.Reporte_Gastos.Reporte_Gastos;
import com.selnebex.adminposempresarial.Reporte_Ventas_Canceladas.lista_cancelados;
import com.selnebex.adminposempresarial.Reporte_Utilidad.Reporte_Utilidad;
import com.selnebex.adminposempresarial.Reporte_productos.Costos_de_inventario;
import com.selnebex.adminposempresarial.Reporte_productos.Reporte_productos_Existencias;
import com.selnebex.adminposempresarial.Restaurante_Cerrar_Cuenta.RestauranteCerrarCuenta;
import com.selnebex.adminposempresarial.Restaurante_Liberar_Mesa.LiberarMesa;
import com.selnebex.adminposempresarial.Restaurante_Monitor_Mesas.MonitorMesas;
import com.selnebex.adminposempresarial.Tienda.ActivityTienda;
import com.selnebex.adminposempresarial.Utils.HoraInternetManager;
import com.selnebex.adminposempresarial.Utils.OrientationManager;
import com.selnebex.adminposempresarial.Utils.UsoDatos;
import com.selnebex.adminposempresarial.Utils.VolleySingleton;
import com.selnebex.adminposempresarial.restaurante_comanda.RestauranteComandas;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_Menu extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener, AdaptadorAccesosDirectos.OnNoteListener{
    /**
     * Base address of the web services; AceptarVinculacion and ObtenerAjustesNegocios build their
     * endpoints by appending a script name to it.
     */
    private final String IP = "https://www.pos-server.example/wbsEmpresarial/";
    private final String AceptarVinculacion = IP+"AceptarVinculacion.php";
    /**
     * Holds the latest linking task; every dialog answer creates a new instance, because an
     * AsyncTask can be executed only once.
     */
    private ObtenerWebService hiloconexion;


    /**
     * Runs the ten-minute log upload scheduled by subirlog; cancelled and cleared in onDestroy.
     */
    private Timer timer;
    /**
     * Runs the fifteen-minute server time sync scheduled by SincronizarHoraServidor; cancelled and
     * cleared in onDestroy.
     */
    private Timer timerHora;


    /**
     * Session values are static, so they belong to the class rather than to one instance and are
     * overwritten by each onCreate; permiso_aux starts as "0" and vinculado_aux as empty until an
     * Intent supplies them.
     */
    public static String usuario_aux, id_usuario, basedatos_aux,  permiso_aux = "0", vinculado_aux = "", Password;
    private String fecha_aux;
    /**
     * Label text from the last business-settings response; empty when the server sends LT_text as
     * null.
     */
    public static String lt_text ="";
    /**
     * Set to the current instance at the start of onCreate and used as the Context for dialogs,
     * Intents, Volley and the cache directory, including from Timer threads.
     */
    public static Activity activity;
    /**
     * False selects the admin launch with a fixed dashboard; true, which is also the default when
     * the extra is missing, selects the account launch driven by permisoUs.
     */
    boolean Usuario;
    /**
     * Either "Admin" or "Cuenta", set in onCreate and forwarded as the TipoUs extra to every
     * screen opened from here.
     */
    public static String TipoUs;
    /**
     * Numeric profile parsed from permiso_aux; values 1 to 7 select a Perfil method, and any other
     * value leaves the menu and the grid untouched.
     */
    private int permiso;

    /**
     * Panel shown instead of the dashboard while the account is not linked to a business.
     */
    private RelativeLayout Rl_Usuario;

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private AdaptadorAccesosDirectos adaptadorAccesosDirectos;
    /**
     * Entries behind the shortcut grid. Positions in this list are the positions onNoteClick
     * receives, so the order of the add calls decides what each tile opens.
     */
    private final ArrayList<ModeloAccesos> modeloMetodos = new ArrayList<>();

    /**
     * Builds the screen in one pass: views and drawer, the orientation-based grid, session and
     * profile from the Intent, then the background jobs and the settings fetch. The Intent must
     * carry extras, because both branches dereference getExtras().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin__menu);
        // Assigned first, because the code below and the helpers it starts use this static field
        // as their Context.
        activity = this;
        UsoDatos usoDatos = new UsoDatos(activity);


        Button btn_editarperfil = findViewById(R.id.btn_EditarPerfil);
        Rl_Usuario = findViewById(R.id.Relative_Usuario);
        LinearLayout linearLayout = findViewById(R.id.Dashboard);
        ImageView  btn_cerrarsesion = findViewById(R.id.cerrarsesion);
        ImageView btn_notificaiones = findViewById(R.id.centroNotificaciones);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation icon to the drawer; syncState sets the icon to match
        // whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        // Taps on drawer items are routed to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);



        // Manejo de orientación
        int portraitPosition = 1;
        // Codes handed to OrientationManager: 1 for upright portrait, 4 for portrait turned 180
        // degrees, 2 for landscape, 3 for landscape turned 270 degrees.
        int portraitReversePosition = 4;
        int landscapePosition = 2;
        int landscapeReversePosition = 3;




        Configuration configuration = getResources().getConfiguration();
        int currentOrientation = configuration.orientation;
        // Stays 0 when the configuration reports neither portrait nor landscape.
        int desiredOrientation = 0;


        // The display rotation tells apart the two portrait directions and the two landscape
        // directions, which the configuration orientation alone cannot do.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();


        // Example: a phone held upside down reports ORIENTATION_PORTRAIT with ROTATION_180, which
        // gives 4; in landscape, ROTATION_270 gives 3 and ROTATION_90 gives 2.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_180) {
                desiredOrientation = portraitReversePosition;
            } else {
                desiredOrientation = portraitPosition;
            }
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

                if (rotation == Surface.ROTATION_270) {
                    desiredOrientation = landscapeReversePosition;
                } else {
                    desiredOrientation = landscapePosition;
                }

        }

// Guardar la orientación detectada en el OrientationManager
        OrientationManager.setOrientationFromValue(desiredOrientation);

        RecyclerView recyclerView = findViewById(R.id.recyclerAccesos);
        // The column count is computed after the orientation was stored above, so the grid width
        // follows the orientation just detected.
        int spanCount = OrientationManager.calculateSpanCount(activity);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount);

        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter keeps the same modeloMetodos list that the profile methods fill later, so
        // every fill has to be followed by notifyDataSetChanged.
        adaptadorAccesosDirectos = new AdaptadorAccesosDirectos(modeloMetodos, this);
        recyclerView.setAdapter(adaptadorAccesosDirectos);



        // Default true: an Intent without the Cuenta extra takes the account branch.
        Usuario = getIntent().getBooleanExtra("Cuenta", true);

        // Admin branch: password, database and license date come from the Intent, the permission
        // is forced to "1", and the grid gets the administrator shortcuts without any drawer item
        // being hidden.
        if(!Usuario){
            usuario_aux = getIntent().getExtras().getString("usuario");
            Password  = getIntent().getExtras().getString("Password");
            basedatos_aux = getIntent().getExtras().getString("basedatos");
            permiso_aux = "1";
            // Only this branch sets fecha_aux, so the license label and the expiry warning appear
            // only for this kind of launch.
            fecha_aux = getIntent().getExtras().getString("fecha");
            TipoUs = "Admin";
            modeloMetodos.add(new ModeloAccesos(1, R.drawable.tienda, "Tienda", ActivityTienda.class));
            modeloMetodos.add(new ModeloAccesos(2, R.drawable.file, "Reporte de Cortes", Reportes_corte.class));
            modeloMetodos.add(new ModeloAccesos(3, R.drawable.file, "Reporte de Utilidad", Utilidades_sencillo.class));
            modeloMetodos.add(new ModeloAccesos(4, R.drawable.pruducto, "Productos", ActivityProductos.class));
            modeloMetodos.add(new ModeloAccesos(4, R.drawable.file, "Ticket de venta", Imprimir_ticket.class));
            modeloMetodos.add(new ModeloAccesos(4, R.drawable.file, "Corte de Caja", ReporteVentas.class));
            adaptadorAccesosDirectos.notifyDataSetChanged();


        }else {

            // Account branch: the dashboard stays hidden and the user panel stays visible until
            // the link state is known. Here the database extra is read from basedatosEmp, not
            // basedatos.
            usuario_aux = getIntent().getExtras().getString("usuario");
            basedatos_aux = getIntent().getExtras().getString("basedatosEmp");
            permiso_aux = getIntent().getExtras().getString("permisoUs");
            vinculado_aux = getIntent().getExtras().getString("vinculado");
            id_usuario = getIntent().getExtras().getString("id_usuario");
            Password  = getIntent().getExtras().getString("Password");
            Rl_Usuario.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            TipoUs= "Cuenta";
            // vinculado "0" means not linked yet. The prompt appears only when a database or a
            // permission other than "0" was offered; when both are "0", the user panel simply
            // stays on screen.
            if(vinculado_aux.equals("0")) {
                if(!"0".equals(basedatos_aux) || !"0".equals(permiso_aux)){

                    // Both answers post to AceptarVinculacion in mode "1" with the user name.
                    // setCancelable(false) stops back from closing the dialog, so the user must
                    // pick one of the two buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("¿Permites ser vinculado a un negocio?")
                            .setCancelable(false)
                            .setPositiveButton("SI", (dialog, id) -> {

                                // onPostExecute later shows the server message and switches to the
                                // dashboard only when the answer was Aceptar.
                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(AceptarVinculacion,
                                        "1",
                                        "Aceptar", usuario_aux);
                                dialog.dismiss();
                            })
                            .setNegativeButton("NO", (dialog, id) -> {


                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(AceptarVinculacion,
                                        "1",
                                        "Rechazar", usuario_aux);

                                dialog.cancel();
                            });
                    AlertDialog alert = builder.create();
                    alert.setTitle("ALERTA");
                    alert.show();
                }
            }else{
                // The account is already linked, so the permission is parsed and the dashboard is
                // shown at once; a non-numeric permisoUs throws NumberFormatException here.
                permiso = Integer.parseInt(permiso_aux);

                linearLayout.setVisibility(View.VISIBLE);
                Rl_Usuario.setVisibility(View.GONE);
                // Each case hides the drawer items that profile may not use and appends its
                // shortcuts; onPostExecute repeats the same switch after a link is accepted.
                switch (permiso){
                    case 1:
                        PerfilAdministrador();
                        break;
                    case 2:
                        PerfilCaja();
                        break;
                    case 3:
                        PerfilRepartidor();
                        break;
                    case 4:
                        PerfilMesero();
                        break;
                    case 5:
                        PerfilCocina();
                        break;
                    case 6:
                        PerfilVendedor();
                        break;

                    case 7:
                        PerfilSubadministrador();
                        break;

                }
                // Needed because the profile methods added entries after the adapter was attached.
                adaptadorAccesosDirectos.notifyDataSetChanged();
            }

        }


// Configurar barra de estado transparente para android
        Window window = getWindow();

        int flagTransparent = 0;

        // FLAG_TRANSLUCENT_STATUS lets the layout draw under the status bar. The same value is
        // passed as flags and as mask, so only that bit changes.
        flagTransparent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; // Transparente

        window.setFlags(flagTransparent, flagTransparent);





        TextView user = findViewById(R.id.user);
        user.setText("Bienvenido: " + usuario_aux);

        TextView fechavencida = findViewById(R.id.fechaVencida);
        // fecha_aux is null for every account launch, so the label is hidden there.
        if(fecha_aux == null){
            fechavencida.setVisibility(View.GONE);
        }else{
            fechavencida.setText("La licencia vence el:\n "+fecha_aux);
        }

        // Opens profile editing with id_usuario, which only the account branch assigns from the
        // Intent.
        btn_editarperfil.setOnClickListener(view -> {
            Intent intent = new Intent(activity, Editar_Perfil.class);
            intent.putExtra("usuario", id_usuario);
            startActivity(intent);
        });

        // If the drawer is open, the exit icon only closes it. With the drawer closed it asks to
        // log out, the same way onBackPressed does.
        btn_cerrarsesion.setOnClickListener(view -> {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("¿Desea cerrar sesión?")
                        .setCancelable(false)
                        .setPositiveButton("SI", (dialog, id) -> {
                            try {

                                // Deletes each entry directly inside the cache directory.
                                // File.delete fails on a directory that still has contents, so
                                // only files and empty folders are removed.
                                File cacheDir = activity.getCacheDir();
                                if (cacheDir != null && cacheDir.isDirectory()) {
                                    File[] files = cacheDir.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            file.delete();
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("CacheManager", "Error al borrar el caché: " + e);
                            }

                            // Restarts the app's launcher activity on a new, cleared task, or
                            // opens login directly when the package has no launch Intent; finish
                            // then removes this menu.
                            Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                            if (mStartActivity != null) {
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mStartActivity);
                            } else {
                                Intent intent1 = new Intent(activity, login.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                            }
                            finish();
                        })
                        .setNegativeButton("NO", (dialog, id) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.setTitle("Cerrar sesión");
                alert.show();

            }
        });

        btn_notificaiones.setOnClickListener(view -> {
            Intent intent = new Intent(activity, CentroNotificaciones.class);
            startActivity(intent);

        });

        // Starts the time sync before the other startup work; its first run happens immediately.
        SincronizarHoraServidor();



        LimpiarCache limpiarCache = new LimpiarCache(activity);
        limpiarCache.start();

        // Glide requires clearMemory to be called on the main thread, which onCreate runs on.
        Glide.get(this).clearMemory();


        // Installs the error handler with the session's user and database, then records the
        // session start with the data-usage figures read from UsoDatos.
        ErrorLogger.setDefaultHandler(Admin_Menu.this, usuario_aux, basedatos_aux);
        // Obtener la instancia de ErrorLogger con contexto
        ErrorLogger errorLogger = ErrorLogger.getInstance(Admin_Menu.this, usuario_aux, basedatos_aux);
        errorLogger.inicioSesion(usoDatos.obtenerMbEnviados(), usoDatos.obtenerMbRecibidos(), usoDatos.obtenerMbTotales());
        // Limpiar los contadores después de usarlos
        usoDatos.reiniciarConteo();
        // printAllUrls has to run before resetAllCounters below; once the counters are zeroed, the
        // summary would be empty.
        errorLogger.conexion(printAllUrls(activity));

        // Starts the periodic log upload; its Timer is kept in timer and stopped in onDestroy.
        subirlog(basedatos_aux, usuario_aux);


        // Runs after the URL summary went to errorLogger.conexion, so the counters start again
        // from 0 for this session.
        resetAllCounters(activity);

        ImageCacheManager ic = ImageCacheManager.getInstance(Admin_Menu.this);
        ic.saveImageToCache(basedatos_aux);






        // Obtener Ajustes de negocio.
        ObtenerAjustesNegocios();

        // Verificar fecha de vencimiento
        if (fecha_aux != null && !fecha_aux.isEmpty()) {
            // Convertir a LocalDateTime
            LocalDateTime fechaVencimiento = convertirAFecha(fecha_aux);

            // Verificar si se está acercando la fecha
            if (seEstaAcercandoFecha(fechaVencimiento)) {

                // The expiry warning is built locally as a RemoteMessage with title, body,
                // textbody and click_action data, then passed with this activity to
                // enviarNotificacion.
                RemoteMessage.Builder nuevoMensaje = new RemoteMessage.Builder("MyFirebaseMessagingService");
                nuevoMensaje.addData("title", "La licencia esta por vencer");
                nuevoMensaje.addData("body", "Renueve su licencia lo más pronto posible para evitar interrupciones en su negocio.\nSe puede comunicar con nosotros pulsando esta notificacion");
                nuevoMensaje.addData("textbody", "Renueve su licencia lo más pronto posible para evitar interrupciones en su negocio.\nSe puede comunicar con nosotros pulsando esta notificacion");
                nuevoMensaje.addData("click_action", "https://api.whatsapp.com/send?phone=+525550000000&text=%20");

                RemoteMessage mensajeRemoto = nuevoMensaje.build();

                MyFirebaseMessagingService.enviarNotificacion(mensajeRemoto, activity);
            }
        }



    }

    /**
     * Empties the cache directory the same way logout does, then cancels both timers so no further
     * log uploads or time syncs are scheduled after the screen is gone. Timer.cancel lets a task
     * that is already running finish.
     */
    @Override
    public void onDestroy() {
        try{

            File cacheDir = activity.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // Registrar el error en el registro de Android
            Log.e("CacheManager", "Error al borrar el caché: " + e);
        }


        // Clearing the field after cancel keeps the cancelled Timer from being reused; only
        // subirlog creates a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;

        }

        if (timerHora != null) {
            timerHora.cancel();
            timerHora = null;
        }


        super.onDestroy();
    }

    /**
     * Back closes an open drawer first. Otherwise it asks to log out instead of leaving the
     * screen, and only the SI answer clears the cache, relaunches the app and finishes.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("¿Desea cerrar sesión?")
                    .setCancelable(false)
                    .setPositiveButton("SI", (dialog, id) -> {
                        try {

                            // Same cleanup and restart as the exit icon in onCreate; a change to
                            // one copy has to be made in the other as well.
                            File cacheDir = activity.getCacheDir();
                            if (cacheDir != null && cacheDir.isDirectory()) {
                                File[] files = cacheDir.listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        file.delete();
                                    }
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("CacheManager", "Error al borrar el caché: " + e);
                        }

                        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                        if (mStartActivity != null) {
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mStartActivity);
                        } else {
                            Intent intent1 = new Intent(activity, login.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                        }
                        finish();
                    })
                    .setNegativeButton("NO", (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.setTitle("Cerrar sesión");
            alert.show();

        }
    }


    /**
     * Maps each drawer item id to the screen it opens, and the map is rebuilt on every tap. A
     * mapped item starts its screen with the session extras, with tipo always 1; an unmapped id
     * only closes the drawer. Returning true shows the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Map<Integer, Class<?>> menuItemClassMap = new HashMap<>();
        menuItemClassMap.put(R.id.nav_camera, Admin_Proveedores.class);
        menuItemClassMap.put(R.id.nav_tienda, ActivityTienda.class);
        menuItemClassMap.put(R.id.nav_slideshow, ActivityProductos.class);
        menuItemClassMap.put(R.id.nav_manage, Admin_Marcas.class);
        menuItemClassMap.put(R.id.clientes, Admin_Clientes.class);
        menuItemClassMap.put(R.id.nav_reportes_Abonos, Reporte_Abonos.class);
        menuItemClassMap.put(R.id.nav_reportes_gastos, Reporte_Gastos.class);
        menuItemClassMap.put(R.id.nav_reportes_Existencias, Reporte_Existencia.class);
        menuItemClassMap.put(R.id.nav_contactos, activity_contactos.class);
        menuItemClassMap.put(R.id.nav_reportes_Cortes, Reportes_corte.class);
        menuItemClassMap.put(R.id.entrada, ActivityEntradaMercancia.class);
        menuItemClassMap.put(R.id.nav_clasificacion, Admin_Clasificacion.class);
        menuItemClassMap.put(R.id.nav_share, Admin_Almacenes.class);
        menuItemClassMap.put(R.id.nav_Imprimir, Imprimir_ticket.class);
        menuItemClassMap.put(R.id.nav_mi_cuenta_contraseña, micuenta_password.class);
        menuItemClassMap.put(R.id.nav_mi_cuenta_usuario, micuenta_usuario.class);
        menuItemClassMap.put(R.id.nav_subcuentas, subcuentas_menu.class);
        menuItemClassMap.put(R.id.traspaso, ActivityTraspasoMercancia.class);
        menuItemClassMap.put(R.id.nav_cotizacion, Activity_Cotizaciones.class);
        menuItemClassMap.put(R.id.visitas1, visitas.class);
        menuItemClassMap.put(R.id.agenda_servicios, Agenda.class);
        menuItemClassMap.put(R.id.impresora, configurarImpresora.class);
        menuItemClassMap.put(R.id.confCorreo, configurarCorreo.class);
        menuItemClassMap.put(R.id.nav_cancelar_venta,Cancelaciones.class);
        menuItemClassMap.put(R.id.nav_reportes_Utilidad_sencillo, Utilidades_sencillo.class);
        menuItemClassMap.put(R.id.nav_vista_cotizacion, VistaCotizaciones.class);
        menuItemClassMap.put(R.id.devolucion, ActivityDevoluciones.class);
        menuItemClassMap.put(R.id.reporte_devolucion, Reporte_Tickets_Devoluciones.class);
        menuItemClassMap.put(R.id.nav_reportes_ventas_canceladas, lista_cancelados.class);
        menuItemClassMap.put(R.id.cambiar_datos_empresa, cambiar_datos_empresas.class);
        menuItemClassMap.put(R.id.configurar_empresa, MiNegocioAjustes.class);
        menuItemClassMap.put(R.id.nav_metodos_pago, MetodosPago.class);
        menuItemClassMap.put(R.id.nav_Abonos, Abonos.class);
        menuItemClassMap.put(R.id.nav_estado_cuenta, EstadoCuentas.class);
        menuItemClassMap.put(R.id.nav_reportes_Entrada_Mercancia, Reporte_Entrada_Mercancia.class);
        menuItemClassMap.put(R.id.nav_reportes_ventas, ReporteVentas.class);
        menuItemClassMap.put(R.id.nav_reportes_productos, Reporte_productos_Existencias.class);
        menuItemClassMap.put(R.id.nav_reportes_Utilidad, Reporte_Utilidad.class);
        menuItemClassMap.put(R.id.nav_costos_inventario, Costos_de_inventario.class);
        menuItemClassMap.put(R.id.nav_Gastos, Gastos.class);
        menuItemClassMap.put(R.id.nav_retiros, retiros.class);
        menuItemClassMap.put(R.id.nav_imagen,LogoTicket.class);
        menuItemClassMap.put(R.id.nav_top_ventas ,Top_ventas.class);
        menuItemClassMap.put(R.id.nav_monitor_web ,Pedidos_web.class);
        menuItemClassMap.put(R.id.nav_servicio ,CrearServicio.class);
        menuItemClassMap.put(R.id.nav_monitor ,MonitorServicio.class);
        menuItemClassMap.put(R.id.nav_añadirservicio, AnadirServicio.class);
        menuItemClassMap.put(R.id.nav_areas, RestauranteAreas.class);
        menuItemClassMap.put(R.id.nav_mesas, RestauranteMesas.class);
        menuItemClassMap.put(R.id.nav_cocinas, AreasCocina.class);
        menuItemClassMap.put(R.id.nav_cocineros, Admin_Cocineros.class);
        menuItemClassMap.put(R.id.nav_comandas, RestauranteComandas.class);
        menuItemClassMap.put(R.id.nav_monitor_mesas, MonitorMesas.class);
        menuItemClassMap.put(R.id.nav_liberar_mesa, LiberarMesa.class);
        menuItemClassMap.put(R.id.nav_cerrar_cuenta, RestauranteCerrarCuenta.class);

        if (menuItemClassMap.containsKey(id)) {
            Class<?> activityClass = menuItemClassMap.get(id);
            Intent intent = new Intent(activity, activityClass);
            intent.putExtra("usuario", usuario_aux);
            intent.putExtra("basedatos", basedatos_aux);
            intent.putExtra("TipoUs", TipoUs);
            intent.putExtra("tipo", 1);
            intent.putExtra("permiso", permiso_aux);
            startActivity(intent);
        }

        // Looked up again instead of using the field; both refer to the same drawer_layout view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Schedules a TimerTask that runs at once and then every 600000 ms, and each run queues a
     * Volley POST with the current log file. Responses and errors are ignored, so a failed upload
     * is just attempted again on the next run.
     */
    public void subirlog(String basedatos, String Usuario) {

        // Crear un TimerTask para enviar el log al servidor
        TimerTask taskSubirLog = new TimerTask() {
            @Override
            public void run() {
                // Crear una solicitud POST con Volley para enviar los datos del log
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.pos-server.example/logNegocios/subirLog.php",
                        response -> {
                            // Respuesta del servidor
                        },
                        error -> {
                        }) {
                    // Volley calls this while it builds the request body, so the log is read when
                    // the request is sent, not when the task was scheduled.
                    @Override
                    protected Map<String, String> getParams() {
                        // Leer el log del archivo local
                       // Obtener el directorio interno de la aplicación
                        File carpeta = new File(activity.getFilesDir(), "AdminWall Restaurantes");
                        // Creates the folder if it is absent. A missing log.txt still makes
                        // readAllBytes throw IOException, which leaves txt empty.
                        if (!carpeta.exists()) {
                            carpeta.mkdirs(); // Crear la carpeta si no existe
                        }
                        File logFile = new File(carpeta, "log.txt");


                        String logBase64 = "";
                        try {
                            // Leer el contenido del archivo si es compatible
                            byte[] logBytes = new byte[0];
                            // Files and java.util.Base64 need API 26; on older devices the upload
                            // still goes out, with an empty txt.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                logBytes = Files.readAllBytes(logFile.toPath());
                                // Convertir el contenido del log a base64
                                logBase64 = Base64.getEncoder().encodeToString(logBytes);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Crear el mapa de parámetros con el txt en base64
                        Map<String, String> params = new HashMap<>();
                        params.put("txt", logBase64);
                        // Labels the upload as database-user; for example, database emp1 and user
                        // caja give emp1-caja.
                        params.put("nombre", basedatos+"-"+Usuario);

                        return params;
                    }
                };

                // Agregar la solicitud a la cola de Volley
                VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
            }
        };

        // Configurar el temporizador para que se ejecute cada 10 minutos (600000 ms)
        timer = new Timer();
        timer.schedule(taskSubirLog, 0, 600000); // 600000 ms = 10 minutos
    }

    /**
     * Business settings taken from the latest ObtenerAjustesNegocios response. Each one is 0 when
     * the server sends null, and only the value 1 turns a setting on.
     */
    private int PedirMontoDeclaradoCaja ;
    private int lt = 0;
    private int quitarprecios = 0;

    /**
     * Posts the business database name and writes the returned settings to the usuarioPreferencias
     * file. With several Negocio entries each one overwrites the fields, so the last entry decides
     * the combined values. On a network error nothing is written and the stored settings stay as
     * they were.
     */
    private void ObtenerAjustesNegocios() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,IP+"ObtenerAjustesNegocios3.php",
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray negocio = json.getJSONArray("Negocio");

                        SharedPreferences preferences = getSharedPreferences("usuarioPreferencias", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        for (int i = 0; i < negocio.length(); i++) {
                            JSONObject jsonObject = negocio.getJSONObject(i);

                            // --- Leer JSON con Seguridad ---
                            PedirMontoDeclaradoCaja = jsonObject.isNull("PedirMontoDeclaradoCaja") ? 0 : jsonObject.getInt("PedirMontoDeclaradoCaja");
                            lt = jsonObject.isNull("LT") ? 0 : jsonObject.getInt("LT");
                            lt_text = jsonObject.isNull("LT_text") ? "" : jsonObject.getString("LT_text");
                            quitarprecios = jsonObject.isNull("quitarprecios") ? 0 : jsonObject.getInt("quitarprecios");

                            // --- Guardar en SharedPreferences por cada ajuste ---

                            // Precios con/sin impuestos
                            boolean precioSinImpuestos = jsonObject.getInt("PrecioSinImpuestos") == 1;
                            editor.putBoolean("PrecioSinImpuestos", precioSinImpuestos);
                            // Each loop pass stores its own value; the final apply below writes
                            // the combined settings.
                            editor.apply();
                        }

                        // --- Guardar ajustes consolidados ---
                        editor.putBoolean("PedirMontoDeclaradoCaja", PedirMontoDeclaradoCaja == 1);

                        // LT_text is stored only when LT is 1. When LT is 0, an earlier LT_text
                        // stays in preferences next to LT false.
                        if (lt == 1) {
                            editor.putBoolean("LT", true);
                            editor.putString("LT_text", lt_text);
                        } else {
                            editor.putBoolean("LT", false);
                        }

                        editor.putBoolean("quitarprecios", quitarprecios == 1);
                        editor.apply(); // Aplicar cambios finales

                    } catch (JSONException e) {
                        e.printStackTrace(); // Importante para depuración
                    }
                }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // basedatos_aux comes from basedatos in the admin launch and from basedatosEmp in
                // the account launch.
                params.put("BaseDatos", basedatos_aux);
                return params;
            }



        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }





    /**
     * Hides each listed item that exists in the menu and skips ids it cannot find, so one list
     * works with any menu. Items are only hidden here and are never shown again.
     */
    private void ocultarElementosMenu(Menu menu, @NonNull int... ids) {
        for (int itemId : ids) {
            MenuItem menuItem = menu.findItem(itemId);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Waiter profile: hides 17 items, including nav_areas, nav_mesas, nav_cocinas, nav_cocineros
     * and nav_cerrar_cuenta, while nav_comandas, nav_monitor_mesas and nav_liberar_mesa stay
     * visible. It adds no shortcuts, so the grid stays empty.
     */
    private void PerfilMesero(){
        Menu menu = navigationView.getMenu();
        int[] elementosAocultar = {R.id.nav_subcuentas, R.id.nav_registro,
                R.id.nav_rep, R.id.nav_entrada, R.id.cambiar_datos_empresa, R.id.configurar_empresa,
                R.id.confCorreo, R.id.nav_tiendaa, R.id.impresora, R.id.nav_imagen, R.id.nav_metodos_pago, R.id.nav_retiros,
                R.id.nav_areas, R.id.nav_mesas, R.id.nav_cocinas, R.id.nav_cocineros, R.id.nav_cerrar_cuenta};
        ocultarElementosMenu(menu, elementosAocultar);

    }

    /**
     * Kitchen profile: hides the same first twelve items as the waiter profile, plus nav_areas,
     * nav_mesas, nav_comandas, nav_monitor_mesas, nav_liberar_mesa and nav_cerrar_cuenta, and
     * leaves nav_cocinas and nav_cocineros visible. It adds no shortcuts.
     */
    private void PerfilCocina(){
            Menu menu = navigationView.getMenu();
            int[] elementosAocultar = {R.id.nav_subcuentas, R.id.nav_registro,
                    R.id.nav_rep, R.id.nav_entrada, R.id.cambiar_datos_empresa, R.id.configurar_empresa,
                    R.id.confCorreo, R.id.nav_tiendaa, R.id.impresora, R.id.nav_imagen, R.id.nav_metodos_pago, R.id.nav_retiros,
                    R.id.nav_areas, R.id.nav_mesas, R.id.nav_comandas, R.id.nav_monitor_mesas, R.id.nav_liberar_mesa, R.id.nav_cerrar_cuenta};
            ocultarElementosMenu(menu, elementosAocultar);

    }




    /**
     * Administrator profile: hides only nav_subcuentas and adds the same six shortcuts, in the
     * same order, as the admin launch in onCreate.
     */
    private void PerfilAdministrador(){
        Menu menu = navigationView.getMenu();
        int[] elementosAocultar = {R.id.nav_subcuentas};
        ocultarElementosMenu(menu, elementosAocultar);

        modeloMetodos.add(new ModeloAccesos(1, R.drawable.tienda, "Tienda", ActivityTienda.class));
        modeloMetodos.add(new ModeloAccesos(2, R.drawable.file, "Reporte de Cortes", Reportes_corte.class));
        modeloMetodos.add(new ModeloAccesos(3, R.drawable.file, "Reporte de Utilidad", Utilidades_sencillo.class));
        modeloMetodos.add(new ModeloAccesos(4, R.drawable.pruducto, "Productos", ActivityProductos.class));
        modeloMetodos.add(new ModeloAccesos(4, R.drawable.file, "Ticket de venta", Imprimir_ticket.class));
        modeloMetodos.add(new ModeloAccesos(4, R.drawable.file, "Corte de Caja", ReporteVentas.class));

    }

    /**
     * Seller profile: hides 33 items, the same as the cashier profile plus nav_cancelar_venta and
     * nav_Abonos. Shortcut tiles do not follow the hidden drawer items, so the Reporte de Cortes
     * tile opens Reportes_corte even though nav_reportes_Cortes is hidden.
     */
    private void PerfilVendedor(){
        Menu menu = navigationView.getMenu();
        int[] elementosAocultar =
        {R.id.nav_subcuentas, R.id.nav_cancelar_venta, R.id.nav_entrada, R.id.cambiar_datos_empresa,
                R.id.configurar_empresa, R.id.confCorreo, R.id.nav_top_ventas, R.id.nav_reportes_Utilidad_sencillo,
                R.id.nav_reportes_Abonos, R.id.nav_reportes_Existencias, R.id.nav_reportes_Cortes,
                R.id.nav_estado_cuenta, R.id.nav_reportes_Entrada_Mercancia, R.id.nav_reportes_ventas,
                R.id.reporte_devolucion, R.id.nav_reportes_ventas_canceladas, R.id.nav_reportes_productos, R.id.nav_reportes_Utilidad, R.id.nav_costos_inventario, R.id.nav_Abonos, R.id.clientes,
                R.id.nav_camera, R.id.nav_añadirservicio , R.id.nav_manage, R.id.nav_share, R.id.nav_clasificacion, R.id.nav_Gastos,
                R.id.nav_metodos_pago, R.id.nav_retiros, R.id.nav_areas, R.id.nav_mesas, R.id.nav_cocinas, R.id.nav_cocineros};
        ocultarElementosMenu(menu, elementosAocultar);

        modeloMetodos.add(new ModeloAccesos(1, R.drawable.tienda, "Tienda", ActivityTienda.class));
        modeloMetodos.add(new ModeloAccesos(2, R.drawable.file, "Reporte de Cortes", Reportes_corte.class));
        modeloMetodos.add(new ModeloAccesos(3, R.drawable.pruducto, "Productos", ActivityProductos.class));
    }


    /**
     * Delivery profile: hides nine items, among them nav_mi_cuenta_contraseña and nav_restaurante,
     * and adds two shortcuts, Tienda and Ticket de venta.
     */
    private void PerfilRepartidor() {
        Menu menu = navigationView.getMenu();
        int[] elementosAocultar =
                {R.id.nav_subcuentas, R.id.nav_registro,
                        R.id.nav_rep, R.id.nav_entrada, R.id.cambiar_datos_empresa,
                        R.id.configurar_empresa, R.id.confCorreo, R.id.nav_mi_cuenta_contraseña, R.id.nav_restaurante};

        ocultarElementosMenu(menu, elementosAocultar);

        modeloMetodos.add(new ModeloAccesos(1, R.drawable.tienda, "Tienda", ActivityTienda.class));
        modeloMetodos.add(new ModeloAccesos(2, R.drawable.file, "Ticket de venta", Imprimir_ticket.class));

    }

    /**
     * Cashier profile: hides 31 items. nav_cancelar_venta and nav_Abonos stay visible, and it adds
     * the same three shortcuts as the seller profile.
     */
    private void PerfilCaja(){
        Menu menu = navigationView.getMenu();
        int[] elementosAocultar = {R.id.nav_subcuentas, R.id.nav_entrada, R.id.cambiar_datos_empresa,
                R.id.configurar_empresa, R.id.confCorreo, R.id.nav_top_ventas, R.id.nav_reportes_Utilidad_sencillo,
                R.id.nav_reportes_Abonos, R.id.nav_reportes_Existencias, R.id.nav_reportes_Cortes,
                R.id.nav_estado_cuenta, R.id.nav_reportes_Entrada_Mercancia, R.id.nav_reportes_ventas,
                R.id.reporte_devolucion, R.id.nav_reportes_ventas_canceladas, R.id.nav_reportes_productos, R.id.nav_reportes_Utilidad, R.id.nav_costos_inventario,
                R.id.clientes, R.id.nav_camera, R.id.nav_añadirservicio, R.id.nav_manage, R.id.nav_share, R.id.nav_clasificacion,
                R.id.nav_Gastos, R.id.nav_metodos_pago, R.id.nav_retiros, R.id.nav_areas, R.id.nav_mesas, R.id.nav_cocinas, R.id.nav_cocineros
                };
        ocultarElementosMenu(menu, elementosAocultar);

        modeloMetodos.add(new ModeloAccesos(1, R.drawable.tienda, "Tienda", ActivityTienda.class));
        modeloMetodos.add(new ModeloAccesos(2, R.drawable.file, "Reporte de Cortes", Reportes_corte.class));
        modeloMetodos.add(new ModeloAccesos(3, R.drawable.pruducto, "Productos", ActivityProductos.class));
    }

    /**
     * Sub-administrator profile: hides 22 items, including traspaso, while nav_entrada, clientes,
     * nav_manage and nav_clasificacion stay visible. It adds three shortcuts.
     */
    private void PerfilSubadministrador(){
        Menu menu = navigationView.getMenu();
        int[] elementosAocultar = {R.id.nav_subcuentas, R.id.cambiar_datos_empresa,
                R.id.configurar_empresa, R.id.confCorreo, R.id.nav_top_ventas, R.id.nav_reportes_Utilidad_sencillo,
                R.id.nav_reportes_Abonos, R.id.nav_reportes_Existencias, R.id.nav_reportes_Cortes,
                R.id.nav_estado_cuenta, R.id.nav_reportes_Entrada_Mercancia, R.id.nav_reportes_ventas,
                R.id.reporte_devolucion, R.id.nav_reportes_ventas_canceladas, R.id.nav_reportes_productos, R.id.nav_reportes_Utilidad, R.id.nav_costos_inventario,
                R.id.traspaso, R.id.nav_camera, R.id.nav_añadirservicio, R.id.nav_share, R.id.nav_Gastos};
        ocultarElementosMenu(menu, elementosAocultar);

        modeloMetodos.add(new ModeloAccesos(1, R.drawable.tienda, "Tienda", ActivityTienda.class));
        modeloMetodos.add(new ModeloAccesos(2, R.drawable.file, "Reporte de Cortes", Reportes_corte.class));
        modeloMetodos.add(new ModeloAccesos(3, R.drawable.pruducto, "Productos", ActivityProductos.class));


    }

    /**
     * Builds a text summary of the stored URLs with their hit counts, highest count first, for
     * errorLogger.conexion. Only url_ keys holding String values are considered, and entries whose
     * count is 0 are left out.
     */
    private String printAllUrls(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        SharedPreferences sharedPreferences = context.getSharedPreferences("UrlPreferences", Context.MODE_PRIVATE);
        Map<String, ?> allPreferences = sharedPreferences.getAll();

        // Convertir el conjunto de entrada del mapa en una lista y ordenar las entradas
        ArrayList<Map.Entry<String, ?>> sortedEntries = new ArrayList<>(allPreferences.entrySet());
        // The stream API needs API 24; on older devices the method returns an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sortedEntries.stream()
                    .filter(entry -> entry.getKey().startsWith("url_") && entry.getValue() instanceof String)
                    .sorted((entry1, entry2) -> {
                        String key1 = entry1.getValue().toString();
                        String key2 = entry2.getValue().toString();
                        // Counters are looked up by the URL value stored under each url_ key, not
                        // by the key itself.
                        int counter1 = sharedPreferences.getInt("counter_" + key1, 0);
                        int counter2 = sharedPreferences.getInt("counter_" + key2, 0);
                        return Integer.compare(counter2, counter1); // Orden descendente
                    })
                    .forEach(entry -> {
                        String url = entry.getValue().toString();
                        int counter = sharedPreferences.getInt("counter_" + url, 0);
                        // Example: url_a holding x with counter_x 5, and url_b holding y with
                        // counter_y 2, produce "[5] x \n[2] y \n".
                        if (counter > 0) { // Solo imprimir si el contador es mayor a 0
                            stringBuilder.append("[").append(counter).append("] ").append(url).append(" \n");
                        }
                    });
        }

        return stringBuilder.toString();
    }

    /**
     * Zeroes every counter_ entry. A counter that is already 0 also removes the matching url_ key.
     * For example, counter_abc at 0 removes url_abc, while counter_xyz at 4 drops to 0 and keeps
     * url_xyz until a later call finds it still at 0.
     */
    private void resetAllCounters(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UrlPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Editor changes are buffered until apply, so the loop reads every value as it was before
        // any reset.
        Map<String, ?> allPreferences = sharedPreferences.getAll();

        for (Map.Entry<String, ?> entry : allPreferences.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("counter_")) {
                int counter = sharedPreferences.getInt(key, 0);
                if (counter == 0) {
                    // Eliminar la entrada de la URL correspondiente
                    String correspondingUrlKey = "url_" + key.substring(8);
                    editor.remove(correspondingUrlKey);
                }
                editor.putInt(key, 0);
            }
        }
        editor.apply();
    }


    /**
     * Runs one blocking HTTP POST off the main thread. params[0] is the URL and params[1] the
     * mode: "1" answers a link request, with params[2] as Aceptar or Rechazar and params[3] as the
     * user name; "2" asks for the business name of database params[2]. doInBackground records in
     * aux which mode succeeded, and onPostExecute acts on it on the main thread.
     */
    public class ObtenerWebService extends AsyncTask<String, Void,String> {
        /**
         * Stays 0 until a mode gets an HTTP 200 reply; onPostExecute does nothing while it is 0,
         * so failed requests show nothing.
         */
        int aux;
        /**
         * True when the answer sent was Rechazar; it keeps onPostExecute from switching to the
         * dashboard.
         */
        boolean rechazar;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected  String doInBackground(String... params) {



            String cadena = params[0];
            URL url;
            HttpURLConnection urlConnection = null;
            String result = "";
            int respuesta;


            if("1".equals(params[1])) {
                try {
                    url = new URL(cadena);
                    // Wrapping the connection with Firebase Performance records timing for the
                    // request.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();


                    // The body is a JSON object with Vinculacion and NombreUs, written as UTF-8.
                    jsonParam.put("Vinculacion", params[2]);
                    jsonParam.put("NombreUs", params[3]);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();


                    // Only HTTP 200 is read. Any other code falls through and returns an empty
                    // result, with aux still 0.
                    respuesta = urlConnection.getResponseCode();
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));

                        // Lines are joined without separators, which JSON parsing does not need.
                        StringBuilder line = new StringBuilder();
                        String tmp;

                        while ((tmp = in.readLine()) != null) {
                            line.append(tmp);
                        }
                        in.close();
                        JSONObject jsonObject = new JSONObject(line.toString());
                        // If the Aceptar array holds several objects, the last Mensaje is the one
                        // returned.
                        JSONArray jsonArray = jsonObject.getJSONArray("Aceptar");
                        for(int i = 0; i < jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            result = object.getString("Mensaje");
                        }
                        rechazar = "Rechazar".equals(params[2]);
                        aux = 1;
                        return result;

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return result;
            }else if("2".equals(params[1])) {
                try {
                    url = new URL(cadena);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    urlConnection.connect();
                    JSONObject jsonParam = new JSONObject();


                    jsonParam.put("basedatos", params[2]);


                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    writer.write(jsonParam.toString());
                    writer.flush();
                    writer.close();



                    respuesta = urlConnection.getResponseCode();
                    if (respuesta == HttpURLConnection.HTTP_OK) {

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));

                        StringBuilder line = new StringBuilder();
                        String tmp;

                        while ((tmp = in.readLine()) != null) {
                            line.append(tmp);
                        }
                        JSONObject jsonObject = new JSONObject(line.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("NombreNegocio");
                        for(int i = 0; i < jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            result = object.getString("NombreNegocio");
                        }
                        aux = 2;
                        return result;

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
            // Any other mode returns null without making a request.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            switch (aux){
                case 1:
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                    // A rejection shows the server message and leaves the user panel on screen.
                    if (rechazar) {
                        break;
                    }
                    // The permission is read again from the launching Intent's permisoUs extra,
                    // the same value onCreate saw.
                    permiso_aux = getIntent().getExtras().getString("permisoUs");
                    permiso = Integer.parseInt(permiso_aux);
                    LinearLayout linearLayout = findViewById(R.id.Dashboard);
                    linearLayout.setVisibility(View.VISIBLE);
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    // Registers the drawer listener again on the same nav_view before the profile
                    // is applied.
                    navigationView.setNavigationItemSelectedListener(Admin_Menu.this);
                    Rl_Usuario.setVisibility(View.GONE);
                    switch (permiso) {
                        case 1:
                            PerfilAdministrador();
                            break;
                        case 2:
                            PerfilCaja();
                            break;
                        case 3:
                            PerfilRepartidor();
                            break;
                        case 4:
                            PerfilMesero();
                            break;
                        case 5:
                            PerfilCocina();
                            break;
                        case 6:
                            PerfilVendedor();
                            break;
                        case 7:
                            PerfilSubadministrador();
                            break;
                    }
                    adaptadorAccesosDirectos.notifyDataSetChanged();



                    break;
                // Mode 2 asks whether to link to the returned business name; each answer starts a
                // new mode-1 task, which comes back through case 1.
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("¿Permites ser vinculado a "+s+"?")
                            .setCancelable(false)
                            .setPositiveButton("SI", (dialog, id) -> {

                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(AceptarVinculacion,
                                        "1",
                                        "Aceptar", usuario_aux);
                                dialog.dismiss();
                            })
                            .setNegativeButton("NO", (dialog, id) -> {


                                hiloconexion = new ObtenerWebService();
                                hiloconexion.execute(AceptarVinculacion,
                                        "1",
                                        "Rechazar", usuario_aux);

                                dialog.cancel();
                            });
                    AlertDialog alert = builder.create();
                    alert.setTitle("ALERTA");
                    alert.show();

                    break;
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }


    // Método para convertir String a LocalDateTime
    private LocalDateTime convertirAFecha(String fechaString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]");
            return LocalDateTime.parse(fechaString, formatter);
        }
        return null;
    }

    /**
     * Returns true when the whole days from now to the date are between 0 and 3. ChronoUnit.DAYS
     * truncates toward zero: 3 days 20 hours ahead gives 3 and warns, 4 days ahead gives 4 and
     * does not, and a date 10 hours in the past gives 0 and still warns, while 30 hours past gives
     * -1.
     */
    private boolean seEstaAcercandoFecha(LocalDateTime fecha) {
        if (fecha == null) {
            return false;
        }

        LocalDateTime hoy = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hoy = LocalDateTime.now();}
        long diferenciaDias = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(hoy != null) {
                diferenciaDias = ChronoUnit.DAYS.between(hoy, fecha);
            }
        }

        return diferenciaDias <= 3 && diferenciaDias >= 0; // Si la diferencia es de 3 días o menos y es en el futuro
    }

    /**
     * position indexes modeloMetodos, so it must match the adapter's list. Besides the drawer
     * extras, this also passes the Usuario flag.
     */
    @Override
    public void onNoteClick(int position) {
        Intent intent = new Intent(activity, modeloMetodos.get(position).getClase());
        intent.putExtra("usuario", usuario_aux);
        intent.putExtra("basedatos", basedatos_aux);
        intent.putExtra("permiso", permiso_aux);
        intent.putExtra("TipoUs", TipoUs);
        intent.putExtra("tipo", 1);
        intent.putExtra("Usuario", Usuario);
        startActivity(intent);
    }

    /**
     * Runs obtenerHoraDesdeServidor at once and then every 900000 ms on the timerHora thread; the
     * Volley callbacks that follow run on the main thread.
     */
    private void SincronizarHoraServidor() {

        TimerTask taskSincronizarHora = new TimerTask() {
            @Override
            public void run() {
                obtenerHoraDesdeServidor();
            }
        };
        timerHora = new Timer();
        timerHora.schedule(taskSincronizarHora,0, 900000); //Cada 15 minutos (900,000ms)

    }

    /**
     * Fetches the server time from the JSON field hora and passes it to HoraInternetManager. A
     * parse failure or a network failure falls back to the device time, so every finished attempt
     * sets up the manager.
     */
    private void obtenerHoraDesdeServidor()
    {
        String URL_OBTENER_HORA = "https://www.pos-server.example/wbs/ObtenerHora.php";

        StringRequest request = new StringRequest(Request.Method.GET, URL_OBTENER_HORA ,response -> {
            Log.d("RESPUESTA", "Respuesta del servidor: " + response); // LOG PARA VER QUE LLEGA
            try {
                JSONObject jsonObject = new JSONObject(response);
                String fechaHoraServidor = jsonObject.getString("hora");

                // Parsed in the device's default time zone; any text not shaped like yyyy-MM-dd
                // HH:mm:ss throws ParseException and goes to the fallback.
                SimpleDateFormat formatoServidor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date fechaInternet = formatoServidor.parse(fechaHoraServidor);

                HoraInternetManager.getInstancia().inicializar(fechaInternet);

                Log.d("HORA", "Hora desde servidor: " + HoraInternetManager.getInstancia().getHoraActual());

            } catch (Exception e) {
                Log.e("HORA", "Error parseando fecha de la respuesta: " + e.getMessage());
                HoraInternetManager.getInstancia().inicializar(new Date());
            }
        }, error -> {
            Log.e("HORA", "Error de red: " + error.getMessage());
            HoraInternetManager.getInstancia().inicializar(new Date());
        });

        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }



}
