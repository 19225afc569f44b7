/*
 * Holds one expense record as five string fields, each with a getter and a setter; the values are
 * stored exactly as given, so the amount stays text until a caller parses it.
 */
package com.selnebex.adminposempresarial.Reporte_Gastos;

public class ModeloGastos {
    String fecha;
    String importe;

    public ModeloGastos(String fecha, String importe, String observaciones, String descripciongasto, String gasto) {
        this.fecha = fecha;
        this.importe = importe;
        this.observaciones = observaciones;
        this.descripciongasto = descripciongasto;
        this.gasto = gasto;
    }

    String observaciones;
    String descripciongasto;
    String gasto;

    public String getGasto() {
        return gasto;
    }

    public void setGasto(String gasto) {
        this.gasto = gasto;
    }

    /**
     * Leaves gasto null, so any record built here returns null from getGasto().
     */
    public ModeloGastos(String fecha, String importe, String observaciones, String descripciongasto) {
        this.fecha = fecha;
        this.importe = importe;
        this.observaciones = observaciones;
        this.descripciongasto = descripciongasto;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getDescripciongasto() {
        return descripciongasto;
    }

    public void setDescripciongasto(String descripciongasto) {
        this.descripciongasto = descripciongasto;
    }
}
