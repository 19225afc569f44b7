/*
 * Plain data holder for one service cart line: title, price and total as text, quantity, IVA and
 * IEPS as primitive doubles, a thumbnail and an int ID. The no-argument constructor leaves the
 * strings null and the numbers at zero. The full constructor sets every field.
 */
package com.selnebex.adminposempresarial.Crearservicio;

public class CarritoServicio {

    private String Titlee;
    private String Precioo;
    private double Iva;
    private double Ieps;
    private double Cantidadd;
    private String Totall;
    private String Thumbnaill;
    /**
     * Package-private, so code in this package can write it directly as well as through setID.
     */
    int ID;

    public CarritoServicio() {
        //Intencionalmente va en blanco
    }

    /**
     * The argument order differs from the field order: thumbnail and total come before id, and iva
     * and ieps come last.
     */
    public CarritoServicio(String title, String precio, double cantidad,
                           String thumbnail, String total, int id,
                           double iva, double ieps) {


        this.Titlee = title;
        this.Precioo = precio;
        this.Cantidadd = cantidad;
        this.Totall = total;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Thumbnaill = thumbnail;
        this.ID = id;
    }

    public String getTitle() {
        return Titlee;
    }
    public String getPrecio() { return Precioo; }
    /**
     * The getters box the primitive fields, so these never return null.
     */
    public Double getIva() { return Iva; }
    public Double getIeps() { return Ieps; }
    public double getCantidad() {
        return Cantidadd;
    }
    public String getTotal() { return Totall; }
    public String getThumbnail() {
        return Thumbnaill;
    }
    public int getID() { return ID; }

    public void setTitle(String title) { this.Titlee = title; }
    public void setPrecio(String precio) { this.Precioo = precio; }
    /**
     * These setters take a Double and unbox it into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIva(Double iva) { this.Iva = iva; }
    public void setIeps(Double ieps) { this.Ieps = ieps; }
    public void setCantidad(double cantidad) { this.Cantidadd = cantidad; }
    public void setTotal(String total) { this.Totall = total; }
    public void setThumbnail(String thumbnail) { this.Thumbnaill = thumbnail; }
    public void setID(int id) { this.ID = id; }

}
