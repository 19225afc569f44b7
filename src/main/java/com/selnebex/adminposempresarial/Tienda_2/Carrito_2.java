/*
 * Holds one shopping-cart line as a plain data object: title, price and total as strings, the
 * quantity as a double, the Iva and Ieps values as doubles, a thumbnail Bitmap and an int ID. It
 * only stores and returns what it is given, so the total is not worked out from price and
 * quantity.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.graphics.Bitmap;

public class Carrito_2 {

    private String Titlee;
    private String Precioo;
    private double Cantidadd;
    private String Totall;
    private Bitmap Thumbnaill;
    private double Iva;
    private double Ieps;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or write ID
     * directly as well as through getID and setID.
     */
    int ID;

    //Constructor vacío
    public Carrito_2() {
        super();

    }

    /**
     * Takes Thumbnaill before Totall, which is not the field order, so callers must pass the
     * Bitmap fourth and the total string fifth.
     */
    public Carrito_2(String Titlee, String Precioo, double Cantidadd, Bitmap Thumbnaill, String Totall, int ID, double Iva, double Ieps) {
        super();

        this.Titlee = Titlee;
        this.Precioo = Precioo;
        this.Cantidadd = Cantidadd;
        this.Totall = Totall;
        this.Iva = Iva;
        this.Ieps = Ieps;
        this.Thumbnaill = Thumbnaill;
        this.ID = ID;
    }

    //Metodos get (obtiene los datos de cada uno de las variables establecidas en esta Clase

    public String getTitle() {
        return Titlee;
    }

    public String getPrecio() {
        return Precioo;
    }

    /**
     * Boxes the primitive field, so the result is never null; setIva and setIeps unbox their
     * Double argument, and passing null there throws NullPointerException.
     */
    public Double getIva() {
        return Iva;
    }

    public Double getIeps() {
        return Ieps;
    }

    public double getCantidad() {
        return Cantidadd;
    }

    public String getTotal() {
        return Totall;
    }

    public Bitmap getThumbnail() {
        return Thumbnaill;
    }

    public int getID() {
        return ID;
    }

    //Metodos set (establece los datos de cada uno de las variables establecidas en esta Clase

    public void setTitle(String Titlee) {
        this.Titlee = Titlee;
    }

    public void setPrecio(String Precioo) {
        this.Precioo = Precioo;
    }

    public void setIva(Double Iva) {
        this.Iva = Iva;
    }

    public void setIeps(Double Ieps) {
        this.Ieps = Ieps;
    }

    public void setCantidad(double Cantidadd) {
        this.Cantidadd = Cantidadd;
    }

    public void setTotal(String Totall) {
        this.Totall = Totall;
    }

    public void setThumbnail(Bitmap Thumbnaill) {
        this.Thumbnaill = Thumbnaill;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
