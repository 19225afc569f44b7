package com.selnebex.adminposempresarial.Utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selnebex.adminposempresarial.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Singleton helper that writes events and reminders into the device calendar through
 * CalendarContract.
 */
public class UtilsCalendar {
    private static UtilsCalendar instance;
    private static Context context;
    int tiempo = 1;



    private UtilsCalendar(Context context) {
        this.context = context;
    }

    //obtener instancia de la clase con patron singleton
    public static UtilsCalendar getInstance(Context context) {
        if (instance == null) {
            instance = new UtilsCalendar(context);
        }
        UtilsCalendar.context = context;
        return instance;
    }


    /**
     * @param fecha Fecha en formato (yyyy-MM-dd)
     * @param horaInicio Hora de inicio del evento en formato (HH:mm).
     * @param tarea Nombre del evento o tarea con cliente de la empresa
     * @param nombre Nombre de quien tienes la reunion o evento
     * @param calle Calle de la ubicacion de la reunion o evento
     * @param colonia Colonio de la ubicacion de la reunion o evento
     * @param cp Codigo postal de la ubicacion de la reunion o evento
     * @param telefono Telefono de contacto de la ubicacion de la reunion o evento
     * @param minutos Duración del evento y tiempo de anticipación del recordatorio, en minutos
     */
    public long addEventToCalendar(String fecha, String horaInicio, String tarea, String nombre,String calle,String colonia,String cp,String telefono, int minutos) {
        // Fallback start time, kept only when the date and time cannot be parsed.
        long inicio = System.currentTimeMillis() + 60000; // Inicio en un minuto a partir de ahora
        // Parsear la fecha y hora proporcionadas
        String fechaHora = fecha + " " + horaInicio;
        // Dashes are stripped so "yyyy-MM-dd HH:mm" matches the pattern below. The pattern is read
        // in the device's default time zone.
        fechaHora=fechaHora.replace("-","");
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd HH:mm");
        try {
            Date fecha1 = formato.parse(fechaHora);
            inicio = fecha1.getTime();
            System.out.println("Tiempo en milisegundos: " + inicio);
        } catch (ParseException e) {
            System.out.println("Error al parsear la fecha y hora.");
            e.printStackTrace();
        }
        // Worked example: minutos = 30 adds 30 * 60000 = 1,800,000 ms to the start.
        long fin = inicio + (minutos * 60000); // Fin después de la duración indicada
        String contenido="Nombre: "+nombre;
        // The address line is added only when at least one part is non-empty. All four strings
        // must be non-null because isEmpty is called on each.
        if(!calle.isEmpty() || !colonia.isEmpty() || !cp.isEmpty())
            contenido=contenido+"\nDomicilio:"+calle+" "+colonia+" C.P. "+cp;
        contenido=contenido+"\nTel:"+(!telefono.isEmpty()?telefono:"No hay contacto");
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, inicio);
        values.put(CalendarContract.Events.DTEND, fin);
        values.put(CalendarContract.Events.TITLE, tarea);
        values.put(CalendarContract.Events.DESCRIPTION, contenido);
        values.put(CalendarContract.Events.CALENDAR_ID, obtenerCalendarioId(cr)); // Calendario visible con permiso de escritura
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, 1); // Habilitar la alarma
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        long eventoId=0;
        if (uri != null) {
            // Obtener el ID del evento creado (necesario para establecer el recordatorio)
            eventoId = Long.parseLong(uri.getLastPathSegment());
            // The reminder goes in only after the event exists, because it needs the event id. Its
            // lead time reuses the event duration.
            setEventReminder(eventoId, minutos);
            showNotification();
            Toast.makeText(context, "Recordatorio establecido correctamente", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Error al establecer el recordatorio", Toast.LENGTH_SHORT).show();
        }

        // Returns 0 when the insert gave no URI; callers can treat 0 as "nothing created".
        return eventoId==0?0:eventoId;
    }

    private long obtenerCalendarioId(ContentResolver cr) {
        long id = 1;
        String seleccion = CalendarContract.Calendars.VISIBLE + " = ? AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
        String[] valores = {"1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
        Cursor cursor = null;
        try {
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, seleccion, valores,
                    CalendarContract.Calendars.IS_PRIMARY + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    private void setEventReminder(long eventoId, int minutos) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, minutos);
        values.put(CalendarContract.Reminders.EVENT_ID, eventoId);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /**
     * Posts a single generic notice on channel "AdminWall". It silently does nothing without
     * POST_NOTIFICATIONS.
     */
    private void showNotification() {
        // Crea una notificación
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "AdminWall")
                .setSmallIcon(R.drawable.aw_empresas)
                .setContentTitle("Recordatorio")
                .setContentText("Tu evento está por comenzar")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Verifica si el permiso está otorgado antes de intentar mostrar la notificación
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fixed id 1, so each new notice replaces the previous one instead of stacking.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Deletes the event row whose id was returned by addEventToCalendar.
     */
    public void deleteEvent(long idEvento) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, idEvento);
        contentResolver.delete(uri, null, null);
    }

}
