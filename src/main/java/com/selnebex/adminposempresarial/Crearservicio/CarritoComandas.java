/*
 * Holds one ordered item line: description, numeric id, price kept as text, quantity, thumbnail,
 * notes, an int ingredientes value, an optional list of IngredientesObservaciones and an optional
 * boxed total. The three constructors set the same six base fields and differ only in whether
 * ingredientes or Total is also set. A field a constructor skips keeps its Java default: 0 for
 * ingredientes, null for Total. No constructor sets listaObservaciones, so it stays null until its
 * setter runs.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import java.util.ArrayList;

public class CarritoComandas {

    private String descripcion;
    private int id;
    /**
     * Price is stored as a String, so any formatting the caller chose is kept exactly as given.
     */
    private String precio;
    private double cantidad;
    private String thumbnaill;
    private String observaciones;
    private int ingredientes;
    /**
     * Null until setListaObservaciones is called.
     */
    private ArrayList<IngredientesObservaciones>listaObservaciones;
    /**
     * Boxed Double, so it stays null unless the third constructor or setTotal sets it. A caller
     * that unboxes getTotal() into a double throws NullPointerException in that case.
     */
    private Double Total;


    public CarritoComandas(String descripcion, int id, String precio, double cantidad, String thumbnaill, String observaciones, int ingredientes) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.cantidad = cantidad;
        this.thumbnaill = thumbnaill;
        this.observaciones = observaciones;
        this.ingredientes = ingredientes;
    }

    /**
     * Leaves ingredientes at 0 and Total null.
     */
    public CarritoComandas(String descripcion, int id, String precio, double cantidad, String thumbnaill, String observaciones) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.cantidad = cantidad;
        this.thumbnaill = thumbnaill;
        this.observaciones = observaciones;
    }

    /**
     * Leaves ingredientes at 0.
     */
    public CarritoComandas(String descripcion, int id, String precio, double cantidad, String thumbnaill, String observaciones, Double total) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.cantidad = cantidad;
        this.thumbnaill = thumbnaill;
        this.observaciones = observaciones;
        Total = total;
    }

    public Double getTotal() {
        return Total;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public int getId() {
        return id;
    }

    /**
     * Replaces a null price with "" and stores it, so this getter never returns null. For example,
     * after setPrecio(null), getPrecio() returns "" and the field now also holds "".
     */
    public String getPrecio() {
        if (precio == null){
            precio ="";
        }

        return precio;
    }

    public double getCantidad() {
        return cantidad;
    }

    public String getThumbnaill() {
        return thumbnaill;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public int getIngredientes(){
        return  ingredientes;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this object.
     */
    public ArrayList<IngredientesObservaciones> getListaObservaciones() {
        return listaObservaciones;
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

    public void setThumbnaill(String thumbnaill) {
        this.thumbnaill = thumbnaill;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setIngredientes(int ingredientes) {
        this.ingredientes = ingredientes;
    }

    public void setListaObservaciones(ArrayList<IngredientesObservaciones> listaObservaciones) {
        this.listaObservaciones = listaObservaciones;
    }
}
