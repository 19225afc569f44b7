/*
 * A mutable cart line holding a description, an id, a price kept as text, a fractional quantity, a
 * thumbnail bitmap and observations. CuentasPersonas reads the quantity, description and
 * observations from these objects to build its text.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.graphics.Bitmap;

public class CarritoComandas {

    private String descripcion, precio, observaciones;
    /**
     * A double, so a quantity such as 0.5 is allowed, and whole quantities print with a decimal
     * point, such as 2.0.
     */
    private double cantidad;
    private  int id;
    private Bitmap thumbnaill;

    public CarritoComandas(String descripcion, int id, String precio, double cantidad, Bitmap thumbnaill,String observaciones) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.cantidad=cantidad;
        this.thumbnaill = thumbnaill;
        this.observaciones=observaciones;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getId() {
        return id;
    }

    public String getPrecio() {
        // A null precio is returned as "".
        if (precio == null){
            // The empty string is written back to the field, so later reads also return it without
            // another null check.
            precio="";
        }
        return precio;
    }
    public double getCantidad() {
        return cantidad;
    }

    public Bitmap getThumbnaill() {
        return thumbnaill;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }
    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setThumbnaill(Bitmap thumbnaill) {
        this.thumbnaill = thumbnaill;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
