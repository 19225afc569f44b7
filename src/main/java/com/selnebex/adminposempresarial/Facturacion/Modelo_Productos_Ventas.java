/*
 * Holds one sold product line as seventeen text fields, set together through the constructor and
 * then read or replaced one at a time through getter and setter pairs. Nothing is parsed, computed
 * or validated. Quantities, amounts, rates and keys stay in whatever string form the caller
 * supplies, null included, so any arithmetic or formatting has to happen wherever these objects
 * are used.
 */
package com.selnebex.adminposempresarial.Facturacion;

public class Modelo_Productos_Ventas {


     /**
      * Every field is a String, so values such as Cantidad "2", ValorUnitario "50.00" and Importe
      * "90.00" are never checked against each other; keeping them consistent is up to whoever
      * builds the object.
      */
     private String IdProducto;
     private String Cantidad;
     private String Importe;
     private String ValorUnitario;
     private String Descripcion;
     private String ClaveProdServ;
     private String ClaveUnidad;
     private String Descuento;
     private String ObjetoImp;

     /**
      * The Traslado group (tax, rate or quota, amount, factor type, base) and the two conIVA
      * values are stored independently of the plain amounts; changing Importe through its setter
      * leaves ImporteTraslado and ImporteconIVA as they were.
      */
     private String UnidadMedida;
     private String ImpuestoTraslado;
     private String TasaOCuotaTraslado;
     private String ImporteTraslado;
     private String TipoFactorTraslado;
     private String BaseTraslado;
     private String ValorUnitarioconIVA;
     private String ImporteconIVA;

    /**
     * Takes all seventeen values by position, in the same order the fields are declared, and
     * assigns each one unchanged. Because every parameter is a String, swapping two arguments such
     * as importe and valorUnitario still compiles and silently stores the wrong values, so callers
     * must follow this exact order.
     */
    public Modelo_Productos_Ventas(String idProducto,String cantidad, String importe, String valorUnitario, String descripcion, String claveProdServ, String claveUnidad, String descuento, String objetoImp, String unidadMedida, String impuestoTraslado, String tasaOCuotaTraslado, String importeTraslado, String tipoFactorTraslado, String baseTraslado, String valorUnitarioconIVA, String importeconIVA ) {
        IdProducto = idProducto;
        Cantidad = cantidad;
        Importe = importe;
        ValorUnitario = valorUnitario;
        Descripcion = descripcion;
        ClaveProdServ = claveProdServ;
        ClaveUnidad = claveUnidad;
        Descuento = descuento;
        ObjetoImp = objetoImp;
        UnidadMedida = unidadMedida;
        ImpuestoTraslado = impuestoTraslado;
        TasaOCuotaTraslado = tasaOCuotaTraslado;
        ImporteTraslado = importeTraslado;
        TipoFactorTraslado = tipoFactorTraslado;
        BaseTraslado = baseTraslado;
        ValorUnitarioconIVA = valorUnitarioconIVA;
        ImporteconIVA = importeconIVA;
    }

    /**
     * The accessors below are not in declaration order, but each one reads or overwrites only the
     * single field its name shows, with no side effects.
     */
    public String getValorUnitarioconIVA() {
        return ValorUnitarioconIVA;
    }

    public void setValorUnitarioconIVA(String valorUnitarioconIVA) {
        ValorUnitarioconIVA = valorUnitarioconIVA;
    }

    public String getImporteconIVA() {
        return ImporteconIVA;
    }

    public void setImporteconIVA(String importeconIVA) {
        ImporteconIVA = importeconIVA;
    }

    public String getIdProducto() {
        return IdProducto;
    }

    public void setIdProducto(String idProducto) {
        IdProducto = idProducto;
    }

    public String getImpuestoTraslado() {
        return ImpuestoTraslado;
    }

    public void setImpuestoTraslado(String impuestoTraslado) {
        ImpuestoTraslado = impuestoTraslado;
    }

    public String getTasaOCuotaTraslado() {
        return TasaOCuotaTraslado;
    }

    public void setTasaOCuotaTraslado(String tasaOCuotaTraslado) {
        TasaOCuotaTraslado = tasaOCuotaTraslado;
    }

    public String getImporteTraslado() {
        return ImporteTraslado;
    }

    public void setImporteTraslado(String importeTraslado) {
        ImporteTraslado = importeTraslado;
    }

    public String getTipoFactorTraslado() {
        return TipoFactorTraslado;
    }

    public void setTipoFactorTraslado(String tipoFactorTraslado) {
        TipoFactorTraslado = tipoFactorTraslado;
    }

    public String getBaseTraslado() {
        return BaseTraslado;
    }

    public void setBaseTraslado(String baseTraslado) {
        BaseTraslado = baseTraslado;
    }

    public String getUnidadMedida() {
        return UnidadMedida;
    }

    public void setUnidadMedida(String unidadMedida) {
        UnidadMedida = unidadMedida;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getValorUnitario() {
        return ValorUnitario;
    }

    public void setValorUnitario(String valorUnitario) {
        ValorUnitario = valorUnitario;
    }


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

    public String getClaveProdServ() {
        return ClaveProdServ;
    }

    public void setClaveProdServ(String claveProdServ) {
        ClaveProdServ = claveProdServ;
    }

    public String getClaveUnidad() {
        return ClaveUnidad;
    }

    public void setClaveUnidad(String claveUnidad) {
        ClaveUnidad = claveUnidad;
    }

    public String getDescuento() {
        return Descuento;
    }

    public void setDescuento(String descuento) {
        Descuento = descuento;
    }

    public String getObjetoImp() {
        return ObjetoImp;
    }

    public void setObjetoImp(String objetoImp) {
        ObjetoImp = objetoImp;
    }


}
