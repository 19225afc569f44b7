/*
 * Holds one quotable product: an image string, a description, a price, two tax values stored as
 * IVA and IEPS, and a numeric ID, each readable and writable on its own.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class ProductosCotizacion {
    private String Imagen;
    private String Descripion;
    private double Precio;
    private double IVA;
    private double IEPS;
    private int ID;

    /**
     * The empty constructor leaves the strings null and the numbers at zero until the setters fill
     * them.
     */
    public ProductosCotizacion() {
    }

    public ProductosCotizacion(String imagen, String descripion, double precio, double IVA, double IEPS, int ID) {
        Imagen = imagen;
        Descripion = descripion;
        Precio = precio;
        this.IVA = IVA;
        this.IEPS = IEPS;
        this.ID = ID;
    }


    public String getImagen() {
        return Imagen;
    }

    public String getDescripion() {
        return Descripion;
    }

    public double getPrecio() {
        return Precio;
    }

    /**
     * The accessors for IVA, IEPS and ID use mixed case (getIva, getIeps, getId), while the fields
     * stay uppercase.
     */
    public double getIva() {
        return IVA;
    }

    public double getIeps() {
        return IEPS;
    }

    public int getId() {
        return ID;
    }

    public void setImagen(String imagen) {
        Imagen = imagen;
    }

    public void setDescripion(String descripion) {
        Descripion = descripion;
    }

    public void setPrecio(double precio) {
        Precio = precio;
    }

    public void setIva(double iva) {
        IVA = iva;
    }

    public void setIeps(double ieps) {
        IEPS = ieps;
    }

    public void setId(int id) {
        ID = id;
    }
}
