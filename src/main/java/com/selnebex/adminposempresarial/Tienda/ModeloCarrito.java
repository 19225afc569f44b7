/*
 * Holds one cart line: product ID, title, unit price, quantity, total, IVA and IEPS values, stock,
 * unit key and its description, and discount. It also carries a general increase and discount, the
 * discount text, a quantity-discount flag and an nPrecio number. It only stores values; nothing
 * here derives the total from price and quantity, so callers must keep it in step when they change
 * either.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.graphics.Bitmap;

public class ModeloCarrito {

    /**
     * These extras are not constructor arguments and start at 0, 0, empty text and false.
     */
    private double aumentoGeneral = 0;
    private int descuentoGeneral = 0;
    private String valorETDescuento = "";
    /**
     * Boxed Boolean, so a null can be stored and is then returned as is by getDescuentocantidad.
     */
    private Boolean descuentocantidad = false;
    private String Titlee;
    private double Precioo;
    private double Cantidadd;
    private double Totall;
    private double Iva;
    private double Ieps;
    private String Thumbnaill;
    private int ID;
    private double Existencia;
    private String claveMedida;
    private String claveMedidaDescripcion;
    /**
     * The 0.0 default is always replaced by the constructor's descuento argument.
     */
    private double Descuento = 0.0;
    /**
     * Starts at 1 on every new line; only setnPrecio changes it.
     */
    private int nPrecio = 1;
    /**
     * Not set by the constructor, so it stays null until setImagen is called. Transient: the cart is sent as JSON
     * (Gson) and a picture is no part of it.
     */
    private transient Bitmap imagen;


    /**
     * Parameter order differs from field order: thumbnail comes before total, and existencia comes
     * after the two tax values. The extras above keep their defaults.
     */
    public ModeloCarrito(String title, double precio, double cantidad, String thumbnail, double total, int ID, double iva, double ieps, double existencia, String claveMedida, String claveMedidaDescripcion, double descuento) {
        this.Titlee = title;
        this.Precioo = precio;
        this.Cantidadd = cantidad;
        this.Totall = total;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Thumbnaill = thumbnail;
        this.ID = ID;
        this.Existencia = existencia;
        this.claveMedida = claveMedida;
        this.claveMedidaDescripcion = claveMedidaDescripcion;
        this.Descuento = descuento;
    }

    public double getAumentoGeneral() {
        return aumentoGeneral;
    }

    public void setAumentoGeneral(double aumentoGeneral) {
        this.aumentoGeneral = aumentoGeneral;
    }

    public int getDescuentoGeneral() {
        return descuentoGeneral;
    }

    public void setDescuentoGeneral(int descuentoGeneral) {
        this.descuentoGeneral = descuentoGeneral;
    }

    public String getValorETDescuento() {
        return valorETDescuento;
    }

    public void setValorETDescuento(String valorETDescuento) {
        this.valorETDescuento = valorETDescuento;
    }

    public Boolean getDescuentocantidad() {
        return descuentocantidad;
    }

    public void setDescuentocantidad(Boolean descuentocantidad) {
        this.descuentocantidad = descuentocantidad;
    }

    public int getnPrecio() {
        return nPrecio;
    }

    public void setnPrecio(int nPrecio) {
        this.nPrecio = nPrecio;
    }

    public double getDescuento() {
        return Descuento;
    }

    public void setDescuento(double descuento) {
        Descuento = descuento;
    }

    public String getClaveMedidaDescripcion() {
        return claveMedidaDescripcion;
    }

    public void setClaveMedidaDescripcion(String claveMedidaDescripcion) {
        this.claveMedidaDescripcion = claveMedidaDescripcion;
    }

    public String getClaveMedida() {
        return claveMedida;
    }

    public void setClaveMedida(String claveMedida) {
        this.claveMedida = claveMedida;
    }

    public double getExistencia() {
        return Existencia;
    }

    public void setExistencia(double existencia) {
        Existencia = existencia;
    }

    public String getTitle() {
        return Titlee;
    }

    public void setTitle(String title) {
        Titlee = title;
    }

    public double getPrecio() {
        return Precioo;
    }

    public void setPrecio(double precio) {
        Precioo = precio;
    }

    /**
     * Iva and Ieps are primitives boxed on read; passing null to setIva or setIeps throws a
     * NullPointerException when it is unboxed.
     */
    public Double getIva() {
        return Iva;
    }

    public void setIva(Double iva) {
        Iva = iva;
    }

    public Double getIeps() {
        return Ieps;
    }

    public void setIeps(Double ieps) {
        Ieps = ieps;
    }

    public double getCantidad() {
        return Cantidadd;
    }

    public void setCantidad(double cantidad) {
        Cantidadd = cantidad;
    }

    public double getTotal() {
        return Totall;
    }

    public void setTotal(double total) {
        Totall = total;
    }

    public String getThumbnail() {
        return Thumbnaill;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnaill = thumbnail;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public Bitmap getImagen() {
        return imagen;
    }

    public void setImagen(Bitmap imagen) {
        this.imagen = imagen;
    }
}
