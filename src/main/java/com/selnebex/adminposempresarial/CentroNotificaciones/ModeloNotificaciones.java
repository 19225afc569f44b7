/*
 * Holds one notification as plain strings (title, message, timestamp text, id and an optional
 * link), with a getter and setter for each.
 */
package com.selnebex.adminposempresarial.CentroNotificaciones;

public class ModeloNotificaciones {
    /**
     * These field names are the JSON keys Gson matches when the screen rebuilds the stored list by
     * reflection, so renaming a field stops saved notifications from loading that value.
     */
    String Titulo, Mensaje, FechaHora, IdNotificacion, URL;

    public ModeloNotificaciones(String titulo, String mensaje, String fechaHora, String idNotificacion, String url) {
        this.Titulo = titulo;
        this.Mensaje = mensaje;
        this.FechaHora = fechaHora;
        this.IdNotificacion = idNotificacion;
        this.URL = url;
    }

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public String getMensaje() {
        return Mensaje;
    }

    public void setMensaje(String mensaje) {
        Mensaje = mensaje;
    }

    public String getFechaHora() {
        return FechaHora;
    }

    public void setFechaHora(String fechaHora) {
        FechaHora = fechaHora;
    }

    public String getIdNotificacion() {
        return IdNotificacion;
    }

    public void setIdNotificacion(String idNotificacion) {
        IdNotificacion = idNotificacion;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
