/*
 * Holds one catalog product as a plain data object: title and price as strings, an int ID and
 * Totalpro, Iva and Ieps as doubles, and a thumbnail Bitmap. It only stores and returns what it is
 * given; no field is checked or computed.
 */
package com.selnebex.adminposempresarial.Tienda_2;

import android.graphics.Bitmap;

public class Catalogo_2 {

    private String Title;
    private String Precio;
    private int ID;
    private Bitmap Thumbnail;
    private double Iva;
    private double Ieps;
    private int Totalpro;


    //Constructor vacío
    public Catalogo_2() {
        super();
    }

    /**
     * Takes its parameters in the order Title, ID, Totalpro, Thumbnail, Precio, Iva, Ieps, which
     * differs from the Carrito_2 constructor, so arguments cannot be passed across in the same
     * positions.
     */
    public Catalogo_2(String Title, int ID, int Totalpro, Bitmap Thumbnail, String Precio, double Iva, double Ieps) {
        super();

        this.Title = Title;
        this.Precio = Precio;
        this.ID = ID;
        this.Iva = Iva;
        this.Ieps = Ieps;
        this.Totalpro = Totalpro;
        this.Thumbnail = Thumbnail;
    }

    //Metodos get (obtiene los datos de cada uno de las variables establecidas en esta Clase

    public String getTitle() {
        return Title;
    }

    public String getPrecio() {
        return Precio;
    }

    /**
     * Returns a boxed copy of the primitive, never null; the Double setters unbox, so passing null
     * to setIva or setIeps throws NullPointerException.
     */
    public Double getIva() {
        return Iva;
    }

    public Double getIeps() {
        return Ieps;
    }

    public int getID() {
        return ID;
    }

    public int getTotalpro() {
        return Totalpro;
    }

    public Bitmap getThumbnail() {
        return Thumbnail;
    }

    //Metodos set (establece los datos de cada uno de las variables establecidas en esta Clase

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setPrecio(String Precio) {
        this.Precio = Precio;
    }

    public void setIva(Double Iva) {
        this.Iva = Iva;
    }

    public void setIeps(Double Ieps) {
        this.Ieps = Ieps;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setTotalpro(int Totalpro) {
        this.Totalpro = Totalpro;
    }

    public void setThumbnail(Bitmap Thumbnail) {
        this.Thumbnail = Thumbnail;
    }
}
