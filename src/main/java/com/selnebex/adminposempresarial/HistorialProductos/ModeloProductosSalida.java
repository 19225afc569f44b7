/*
 * Holds one movement row of a product's history as display-ready strings plus an integer status;
 * HistorialProductos builds it for both entry and sale lists and reads back Cantidad, Origen and
 * Liquidada to compute totals.
 */
package com.selnebex.adminposempresarial.HistorialProductos;

public class ModeloProductosSalida {
    private String Cuenta,Cantidad,Importe,Usuario,Observaciones,Origen,Fecha;
    /**
     * In HistorialProductos a sale with value 3 counts as cancelled, and entry rows are always
     * built with 0.
     */
    private int Liquidada;

    /**
     * Parameter order differs from field order: fecha comes fifth, after usuario.
     */
    public ModeloProductosSalida(String cuenta, String cantidad, String importe, String usuario, String fecha, String observaciones, String origen, int liquidada) {
        Cuenta = cuenta;
        Cantidad = cantidad;
        Importe = importe;
        Usuario = usuario;
        Fecha = fecha;
        Observaciones = observaciones;
        Origen = origen;
        Liquidada= liquidada;
    }

    public int getLiquidada() {
        return Liquidada;
    }

    public void setLiquidada(int liquidada) {
        Liquidada = liquidada;
    }

    public String getCuenta() {
        return Cuenta;
    }

    public void setCuenta(String cuenta) {
        Cuenta = cuenta;
    }

    /**
     * Returns text already formatted by Herramientas.StringFormatterNumber, which Actualizar()
     * parses back with StringParseToDouble.
     */
    public String getCantidad() {
        return Cantidad;
    }

    public void setCantidad(String cantidad) {
        Cantidad = cantidad;
    }

    public String getImporte() {
        return Importe;
    }

    public void setImporte(String importe) {
        Importe = importe;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public String getOrigen() {
        return Origen;
    }

    public void setOrigen(String origen) {
        Origen = origen;
    }

}
