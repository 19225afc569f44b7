/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and keeps a history
 * of them in shared preferences. onMessageReceived turns either the data fields or the
 * notification payload into a data-only message and passes it to enviarNotificacion.
 * enviarNotificacion shows the notification, plays a sound, then calls guardarNotificacion to
 * append the message to a stored JSON list. After that, each DatosListener registered on the
 * getInstance() object receives the original message.
 */
package com.selnebex.adminposempresarial;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyLog;
import com.selnebex.adminposempresarial.CentroNotificaciones.ModeloNotificaciones;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public interface DatosListener {
        void onDatosObtenidos(RemoteMessage remoteMessage);
    }

    /**
     * getInstance builds this object with the public constructor, so it is not the object the
     * system creates to deliver messages. onMessageReceived notifies through getInstance(), so
     * listeners must be added via getInstance() to be called.
     */
    private static MyFirebaseMessagingService instance;

    /**
     * A copy-on-write list lets observers be added or removed while notificarObservadores is
     * iterating, because iteration walks a snapshot. Duplicates are allowed: a listener added
     * twice is called twice.
     */
    private final List<DatosListener> observadores = new CopyOnWriteArrayList<>();

    public MyFirebaseMessagingService() {

    }

    public static synchronized MyFirebaseMessagingService getInstance() {
        if (instance == null) {
            instance = new MyFirebaseMessagingService();
        }
        return instance;
    }


    /**
     * Reads title, body, textbody and click_action from the data map; a missing key yields null,
     * and the notification is still built with it. Any exception in the try is logged and skips
     * the rest of the display, but the message is still stored afterwards.
     */
    public static void enviarNotificacion(RemoteMessage remoteMessage, Context context){
        try{
            Map<String, String> data = remoteMessage.getData();
            String title = data.get("title");
            String body = data.get("body");
            String bigbody = data.get("textbody");
            String action = data.get("click_action");

            PendingIntent resultPendingIntent = null;
            // Without click_action no content intent is attached. With it, the value is parsed as
            // a URI and opened with ACTION_VIEW, and FLAG_ONE_SHOT lets the intent be sent once.
            if (action!=null){
                Intent resultIntent=new Intent (Intent.ACTION_VIEW, Uri.parse(action));
                resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and above, each call deletes every existing channel of the app, not only
            // AdminWall. AdminWall is then recreated without sound, so the only sound is the
            // MediaPlayer one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Obtener los canales de notificación existentes y eliminarlos
                List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
                for (NotificationChannel channel : channels) {
                    mNotificationManager.deleteNotificationChannel(channel.getId());
                }

                NotificationChannel notificationChannel = new NotificationChannel("AdminWall", "AdminWall", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("AdminWall Notificaciones");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.parseColor("#1689ff"));
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(null, null); // Asegurarse de que no haya sonido
                Log.d("Notificación", "Channel sound set: " + notificationChannel.getSound());
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("usuarioPreferencias", Context.MODE_PRIVATE);

            // The counter doubles as the notification id; it starts at 1 when nothing is stored
            // yet.
            int contToken = sharedPreferences.getInt("contToken",1);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "AdminWall");
            builder.setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_adminwall))
                    .setSmallIcon(R.mipmap.ic_adminwall)
                    .setTicker("AdminPos")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(resultPendingIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(bigbody))
                    .setVibrate(new long[]{0,1000,500,1000})
                    .setContentInfo("info");
            // El sonido se maneja por separado con MediaPlayer

            // Verificación adicional del sonido
            Log.d("Notificación", "Notification sound set: " + builder.getNotification().sound);

            // Posting with an id already in use replaces that notification instead of adding a new
            // one.
            mNotificationManager.notify(contToken,builder.build());

            // Reproducir el sonido personalizado usando MediaPlayer
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.sonidoadminwall);
            // Releasing on completion frees the player once the sound ends. If MediaPlayer.create
            // fails it returns null, the next call throws, and the catch skips the counter update.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();

            // The id cycles through 1 to 999. A stored 999 is used, becomes 1000 and is reset to
            // 1, so starting from 1 the thousandth notification replaces the first.
            contToken = contToken+1;
            if (contToken>=1000){
                contToken = 1;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("contToken",contToken);
            editor.apply();
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("Notificación", "enviarNotificacion: ", ex);
        }
        // Placed after the try/catch so the history entry is written even when displaying failed.
        guardarNotificacion(remoteMessage, context);
    }

    /**
     * Appends one entry to the JSON array stored under notifications in the NotificationData
     * preferences, reading, modifying and writing it back in one pass.
     */
    private static void guardarNotificacion(RemoteMessage remoteMessage, Context context) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        String action = data.get("click_action");

        // Filtrar las notificaciones con ciertos textos en el body
        if (body != null && (body.contains("levanto un nuevo pedido") || body.contains("Nuevo pedido por hacer") || body.contains("Pedido listo"))) {
            // Filtered messages have already been shown by enviarNotificacion; they are only left
            // out of the stored history.
            return; // Salir del método si la notificación contiene alguno de los textos no deseados
        }

        long timestamp = remoteMessage.getSentTime();
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }

        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String formattedTimestamp = sdf.format(date);

        // Crear el objeto ModeloNotificaciones
        ModeloNotificaciones notificaciones = new ModeloNotificaciones(title, body, formattedTimestamp, "0", action);

        // Guardar en SharedPreferences
        Gson gson = new Gson();
        String json_pedidos = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE);
        json_pedidos = sharedPreferences.getString("notifications", "");

        // For an empty stored string Gson returns null rather than an empty list, hence the check
        // below.
        List<ModeloNotificaciones> notificaciones_list = gson.fromJson(json_pedidos, new TypeToken<List<ModeloNotificaciones>>() {
        }.getType());
        if (notificaciones_list == null) {
            notificaciones_list = new ArrayList<>();
        }

        // New entries go at the end, so the list runs oldest first; nothing here removes entries.
        notificaciones_list.add(notificaciones);

        json_pedidos = gson.toJson(notificaciones_list);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("notifications", json_pedidos);
        editor.apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
       super.onMessageReceived(remoteMessage);
        Log.e("onMessageReceived: ",remoteMessage.toString());

        Map<String,String> params = remoteMessage.getData();

        // Data fields are copied into a new message and shown. A message without data fields is
        // shown from its notification payload below.
        if (!params.isEmpty()){
            // The builder argument is the message's destination; the rebuilt message carries only
            // the copied key/value pairs.
            RemoteMessage.Builder builder = new RemoteMessage.Builder(MyFirebaseMessagingService.class.getSimpleName());
            for (String key : params.keySet())
                builder.addData(key,params.get(key));
            enviarNotificacion(builder.build(),this.getApplicationContext());
        } else if (remoteMessage.getNotification() != null) {
            // A notification-only message has no data, so its title and body are copied into the
            // same data keys enviarNotificacion reads; textbody and click_action stay absent.
            Log.d(ContentValues.TAG, "Body notification: " + remoteMessage.getNotification().getBody());
            RemoteMessage.Builder builderNotificacion = new RemoteMessage.Builder(MyFirebaseMessagingService.class.getSimpleName());
            builderNotificacion.addData("title", remoteMessage.getNotification().getTitle());
            builderNotificacion.addData("body", remoteMessage.getNotification().getBody());
            enviarNotificacion(builderNotificacion.build(), this.getApplicationContext());
        }

        // Observers receive the original message, not the rebuilt copy. They are notified in every
        // case, even when the message had neither data nor a notification payload.
        getInstance().notificarObservadores(remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String s) {
        Log.d(VolleyLog.TAG, "Refreshed Token");
        // The new token itself is not stored or sent anywhere here; the device is only subscribed
        // to the dispositivos topic.
        FirebaseMessaging.getInstance().subscribeToTopic("dispositivos");
    }

    public void addObserver(DatosListener observador) {
        observadores.add(observador);
    }

    public void removeObserver(DatosListener observador) {
        observadores.remove(observador);
    }

    /**
     * Listeners run synchronously on the thread that delivered the message, one after another; an
     * exception thrown by one stops the rest.
     */
    private void notificarObservadores(RemoteMessage remoteMessage) {
        Log.d("Notificación", "Número de observadores: " + observadores.size());
        for (DatosListener observador : observadores) {
            observador.onDatosObtenidos(remoteMessage);
            Log.d("Notificación", "Notificando observador: " + observador.getClass().getSimpleName());
        }
    }
}
