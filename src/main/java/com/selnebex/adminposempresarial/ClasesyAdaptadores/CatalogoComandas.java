/*
 * A mutable catalog entry with a description, an id, a price kept as text and a thumbnail bitmap.
 * It has the same shape as CarritoComandas but without quantity or observations.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.graphics.Bitmap;

public class CatalogoComandas {

    private String descripcion, precio;
    private  int id;
    private Bitmap thumbnaill;

    public CatalogoComandas(String descripcion, int id, String precio, Bitmap thumbnaill) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.thumbnaill = thumbnaill;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getId() {
        return id;
    }

    /**
     * Unlike CarritoComandas.getPrecio, this returns null unchanged when no price was set.
     */
    public String getPrecio() {
        return precio;
    }

    public Bitmap getThumbnaill() {
        return thumbnaill;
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

    public void setThumbnaill(Bitmap thumbnaill) {
        this.thumbnaill = thumbnaill;
    }
}
