/*
 * Mutable record for one row of the goods-entry history: movement number, date, warehouse,
 * supplier, total amount, notes and user. Every field is set in the constructor and exposed
 * through plain getters and setters, with no validation or conversion.
 */
package com.selnebex.adminposempresarial.Inventario.Entrada_Mercancia;

public class ModeloListaEntradas {
    private int Movimiento;
    /**
     * The date is kept as the text received; nothing here parses or reformats it.
     */
    private String Fecha;
    private String Almacen;
    private String Proveedor;
    /**
     * The total amount is stored as a raw double, and any money formatting is left to whatever
     * displays it.
     */
    private double Importe;
    /**
     * Free-text notes, stored as given and possibly empty.
     */
    private String Observaciones;
    private String Usuario;

    public ModeloListaEntradas(int movimiento, String fecha, String almacen, String proveedor, double importe, String observaciones, String usuario) {
        Movimiento = movimiento;
        Fecha = fecha;
        Almacen = almacen;
        Proveedor = proveedor;
        Importe = importe;
        Observaciones = observaciones;
        Usuario = usuario;
    }

    public int getMovimiento() {
        return Movimiento;
    }

    public void setMovimiento(int movimiento) {
        Movimiento = movimiento;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getAlmacen() {
        return Almacen;
    }

    public void setAlmacen(String almacen) {
        Almacen = almacen;
    }

    public String getProveedor() {
        return Proveedor;
    }

    public void setProveedor(String proveedor) {
        Proveedor = proveedor;
    }

    public double getImporte() {
        return Importe;
    }

    public void setImporte(double importe) {
        Importe = importe;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }


}
