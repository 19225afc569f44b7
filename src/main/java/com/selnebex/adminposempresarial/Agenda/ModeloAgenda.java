/*
 * Holds one agenda row: service id, date, time, client, service, address, delegacion, postal code
 * as an int, contact, seleccionservicio, estado, an ocupado flag and a device calendar event id.
 * Four constructors fill different subsets of these, and every field a constructor does not take
 * keeps its Java default (null, 0 or false). CalendarioAgenda builds rows with the 11-argument
 * constructor and reads them back through the getters when a row is edited or deleted. The fields
 * are package-private, so other classes in this package can also read them directly.
 */
package com.selnebex.adminposempresarial.Agenda;

public class ModeloAgenda {

    /**
     * Cliente is capitalised, so the constructors and setCliente assign it without "this.",
     * because the parameter name differs from the field only in case.
     */
    String idServicio, fecha, hora, Cliente, servicio, domicilio, delegacion;
    int cp;
    String contacto, seleccionservicio, estado;
    /**
     * Only the first constructor and setOcupado set this flag; every other constructor leaves it
     * false.
     */
    boolean ocupado;
    /**
     * Only the 11-argument constructor and setIdEvent set this field; otherwise it stays 0.
     * CalendarioAgenda passes this value to deleteEvent.
     */
    int idEvent;

    public boolean isOcupado() {
        return ocupado;
    }

    public void setOcupado(boolean ocupado) {
        this.ocupado = ocupado;
    }

    /**
     * idServicio comes first in this constructor but after contacto in the later two. Every one of
     * these is a String, so swapped arguments still compile.
     */
    public ModeloAgenda(String idServicio, String fecha, String hora, String cliente, String servicio, String domicilio, String delegacion, int cp,
                        String contacto, String estado, boolean ocupado) {
        this.idServicio = idServicio;
        this.fecha = fecha;
        this.hora = hora;
        Cliente = cliente;
        this.servicio = servicio;
        this.domicilio = domicilio;
        this.delegacion = delegacion;
        this.cp = cp;
        this.contacto = contacto;
        this.estado = estado;
        this.ocupado = ocupado;

    }

    /**
     * Sets only the id; every other field stays null, 0 or false.
     */
    public ModeloAgenda(String idServicio) {
        this.idServicio = idServicio;
    }

    /**
     * Same as the next constructor but without idEvent, which stays 0. Neither constructor sets
     * seleccionservicio.
     */
    public ModeloAgenda(String fecha, String hora, String cliente, String servicio, String domicilio, String delegacion, int cp,
                        String contacto, String idServicio, String estado) {
        this.fecha = fecha;
        this.hora = hora;
        Cliente = cliente;
        this.servicio = servicio;
        this.domicilio = domicilio;
        this.delegacion = delegacion;
        this.cp = cp;
        this.contacto = contacto;
        this.idServicio = idServicio;
        this.estado = estado;
    }

    /**
     * ObtenerDatosAgenda calls this constructor. Its parameter order matches the JSON keys read
     * there, from Fecha through idEvent.
     */
    public ModeloAgenda(String fecha, String hora, String cliente, String servicio, String domicilio, String delegacion, int cp, String contacto,
                        String idServicio, String estado, int idEvent) {
        this.fecha = fecha;
        this.hora = hora;
        Cliente = cliente;
        this.servicio = servicio;
        this.domicilio = domicilio;
        this.delegacion = delegacion;
        this.cp = cp;
        this.contacto = contacto;
        this.idServicio = idServicio;
        this.estado = estado;
        this.idEvent = idEvent;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getServicio() {
        return servicio;
    }

    public void setServicio(String servicio) {
        this.servicio = servicio;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public String getDelegacion() {
        return delegacion;
    }

    public void setDelegacion(String delegacion) {
        this.delegacion = delegacion;
    }

    /**
     * The postal code is held as an int, so a code written with leading zeros comes back shorter
     * when turned into a String, for example 01234 becomes "1234".
     */
    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public String getSeleccionservicio() {
        return seleccionservicio;
    }

    public void setSeleccionservicio(String seleccionservicio) {
        this.seleccionservicio = seleccionservicio;
    }

    public String getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(String idServicio) {
        this.idServicio = idServicio;
    }

    public int getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(int idEvent) {
        this.idEvent = idEvent;
    }
}
