/*
 * A plain mutable holder for one quotation row: folio, date text, client name and ID, subject,
 * amount and an Orden number, each with a getter and setter. Fecha is kept as a String, so any
 * date parsing or formatting happens outside this class. The constructor is positional: client
 * name comes before the subject, and the client ID after the amount, so swapping same-typed
 * arguments compiles silently.
 */
package com.selnebex.adminposempresarial.Tienda;

public class ModeloCotizaciones {
    private int Folio;
    private String Fecha;
    private String Cliente;
    private String Asunto;
    private double Importe;
    private int idCliente;
    private int Orden;

    public ModeloCotizaciones(int folio, String fecha, String cliente, String asunto, double importe, int idCliente, int orden) {
        Folio = folio;
        Fecha = fecha;
        Cliente = cliente;
        Asunto = asunto;
        Importe = importe;
        this.idCliente = idCliente;
        Orden = orden;
    }

    public int getOrden() {
        return Orden;
    }

    public void setOrden(int orden) {
        Orden = orden;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    public int getFolio() {
        return Folio;
    }

    public void setFolio(int folio) {
        Folio = folio;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getAsunto() {
        return Asunto;
    }

    public void setAsunto(String asunto) {
        Asunto = asunto;
    }

    public double getImporte() {
        return Importe;
    }

    public void setImporte(double importe) {
        Importe = importe;
    }
}
