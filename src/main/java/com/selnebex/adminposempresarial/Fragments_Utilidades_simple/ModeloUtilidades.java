package com.selnebex.adminposempresarial.Fragments_Utilidades_simple;

/**
 * One sold line of the daily profit report (Diario_Utilidades): the sale's date, account and
 * folio, the product, the quantity, its costs, the sale amount with taxes and the profit. The
 * costs and the sale amount must hold numbers, since the report adds them up.
 */
public class ModeloUtilidades {
    private final String fecha;
    private final String cuenta;
    private final String folio;
    private final String descripcion;
    private final String cantidad;
    private final String costounitario;
    private final String costosinimpuestos;
    private final String ventaconimpuestos;
    private final String utilidad;

    public ModeloUtilidades(String fecha, String cuenta, String folio, String descripcion, String cantidad,
                            String costounitario, String costosinimpuestos, String ventaconimpuestos, String utilidad) {
        this.fecha = fecha;
        this.cuenta = cuenta;
        this.folio = folio;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.costounitario = costounitario;
        this.costosinimpuestos = costosinimpuestos;
        this.ventaconimpuestos = ventaconimpuestos;
        this.utilidad = utilidad;
    }

    public String getFecha() {
        return fecha;
    }

    public String getCuenta() {
        return cuenta;
    }

    public String getFolio() {
        return folio;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getCostounitario() {
        return costounitario;
    }

    public String getCostosinimpuestos() {
        return costosinimpuestos;
    }

    public String getVentaconimpuestos() {
        return ventaconimpuestos;
    }

    public String getUtilidad() {
        return utilidad;
    }
}
