package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.graphics.Bitmap;

/**
 * One product of the catalog lists (Registro/Productos, Entrada_Mercancia, Traspaso_Almacen).
 * Apart from the cost, the values are kept as the lists show them: existencia is formatted
 * number text (read back with Double.parseDouble), precio already carries its "$".
 * ruta is the URL of the product image that Glide loads.
 */
public class Productos {
    private final String id;
    private final String ruta;
    private final String nombre;
    private final String marca;
    private final String proveedor;
    private final String existencia;
    private final String precio;
    private final String codigoBarras;
    private final double costo;
    /**
     * A picture already in memory. The lists load the image from ruta with Glide, so this stays
     * null and setImageBitmap(null) just clears the view before Glide fills it.
     */
    private Bitmap imagen;

    /**
     * For the lists that do not need the cost (it is left at 0).
     */
    public Productos(String id, String ruta, String nombre, String marca, String proveedor, String existencia, String precio, String codigoBarras) {
        this(id, ruta, nombre, marca, proveedor, existencia, precio, codigoBarras, 0);
    }

    public Productos(String id, String ruta, String nombre, String marca, String proveedor, String existencia, String precio, String codigoBarras, double costo) {
        this.id = id;
        this.ruta = ruta;
        this.nombre = nombre;
        this.marca = marca;
        this.proveedor = proveedor;
        this.existencia = existencia;
        this.precio = precio;
        this.codigoBarras = codigoBarras;
        this.costo = costo;
    }

    public String getId() {
        return id;
    }

    public String getRuta() {
        return ruta;
    }

    public String getNombre() {
        return nombre;
    }

    public String getMarca() {
        return marca;
    }

    public String getProveedor() {
        return proveedor;
    }

    public String getExistencia() {
        return existencia;
    }

    public String getPrecio() {
        return precio;
    }

    public String getCodigoBarras() {
        return codigoBarras;
    }

    public double getCosto() {
        return costo;
    }

    public Bitmap getImagen() {
        return imagen;
    }
}
