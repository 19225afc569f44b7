/*
 * Holds the header data of a ticket as Strings and offers three constructors of increasing width.
 * fecha and folio are always passed in. Every other field starts as an empty string, so a field
 * that a constructor does not set reads back as "" rather than null. Getters and setters expose
 * each field without checks.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosticket {
    private String fecha;
    private String folio;
    /**
     * These "" initializers run before each constructor body. The two-argument constructor
     * therefore leaves cliente through Observaciones as empty strings, while passing null to a
     * wider constructor overwrites them with null.
     */
    private String cliente = "";
    private String usuario = "";
    private String Factura_Folio = "";
    private String Factura = "";
    private String Forma_Pago = "" ;
    private String metodoPago = "";
    private String colormMetodoPago = "";
    private String Observaciones = "";

    /**
     * Sets only fecha and folio. These two fields have no initializer, so this constructor is what
     * keeps them from being null.
     */
    public datosticket(String fecha, String folio) {
        this.fecha = fecha;
        this.folio = folio;
    }

    /**
     * In this parameter list factura comes before factura_Folio and usuario comes last after
     * forma_Pago. The assignments map by name, so callers must follow this order.
     */
    public datosticket(String fecha, String folio, String cliente, String factura, String factura_Folio, String forma_Pago, String usuario) {
        this.fecha = fecha;
        this.folio = folio;
        this.cliente = cliente;
        Factura_Folio = factura_Folio;
        Factura = factura;
        Forma_Pago = forma_Pago;
        this.usuario = usuario;
    }

    /**
     * Extends the seven-argument form with metodoPago, colormMetodoPago and observaciones at the
     * end. The first seven parameters keep the same order.
     */
    public datosticket(String fecha, String folio, String cliente, String factura, String factura_Folio, String forma_Pago, String usuario, String metodoPago, String colormMetodoPago, String observaciones) {
        this.fecha = fecha;
        this.folio = folio;
        this.cliente = cliente;
        Factura_Folio = factura_Folio;
        Factura = factura;
        Forma_Pago = forma_Pago;
        this.usuario = usuario;
        this.metodoPago = metodoPago;
        this.colormMetodoPago = colormMetodoPago;
        Observaciones = observaciones;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    /**
     * The getter keeps the field's colormMetodoPago spelling, so callers must use that exact name.
     */
    public String getColormMetodoPago() {
        return colormMetodoPago;
    }

    public void setColormMetodoPago(String colormMetodoPago) {
        this.colormMetodoPago = colormMetodoPago;
    }

    public String getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(String metodoPago) {
        this.metodoPago = metodoPago;
    }

    public String getForma_Pago() {
        return Forma_Pago;
    }

    public void setForma_Pago(String forma_Pago) {
        Forma_Pago = forma_Pago;
    }

    public String getFactura() {
        return Factura;
    }

    public void setFactura(String factura) {
        Factura = factura;
    }

    public String getFactura_Folio() {
        return Factura_Folio;
    }

    public void setFactura_Folio(String factura_Folio) {
        Factura_Folio = factura_Folio;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
