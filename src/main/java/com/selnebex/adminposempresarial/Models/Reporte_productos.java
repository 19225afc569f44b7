/*
 * Holds one row of a product report: classification, description, stock count, unit cost and four
 * unit prices, each with a total. The values are stored exactly as given through the constructor
 * or setters, with no computation or checks.
 */
package com.selnebex.adminposempresarial.Models;

public class Reporte_productos {
    String Clasificacion, Descripcion;
    int Existencias;
    /**
     * Boxed Double, so each amount may be null, and unboxing a null one in arithmetic throws
     * NullPointerException.
     */
    Double Costo, CostoTotal, Precio1, Precio1Total, Precio2, Precio2Total, Precio3, Precio3Total, Precio4, Precio4Total;

    /**
     * The arguments are positional: classification, description, stock, cost, cost total, then
     * unit and total for prices 1 to 4. Since twelve of them share types, swapping two Double
     * arguments still compiles and silently stores values in the wrong fields.
     */
    public Reporte_productos(String clasificacion, String descripcion, int existencias, Double costo, Double costoTotal, Double precio1, Double precio1Total, Double precio2, Double precio2Total, Double precio3, Double precio3Total, Double precio4, Double precio4Total) {
        Clasificacion = clasificacion;
        Descripcion = descripcion;
        Existencias = existencias;
        Costo = costo;
        // Totals are taken as passed, not computed from Existencias; for example, stock 3 and cost
        // 2.0 stay consistent only if the caller passes 6.0.
        CostoTotal = costoTotal;
        Precio1 = precio1;
        Precio1Total = precio1Total;
        Precio2 = precio2;
        Precio2Total = precio2Total;
        Precio3 = precio3;
        Precio3Total = precio3Total;
        Precio4 = precio4;
        Precio4Total = precio4Total;
    }

    public String getClasificacion() {
        return Clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        Clasificacion = clasificacion;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public int getExistencias() {
        return Existencias;
    }

    public void setExistencias(int existencias) {
        Existencias = existencias;
    }

    public Double getCosto() {
        return Costo;
    }

    public void setCosto(Double costo) {
        Costo = costo;
    }

    public Double getCostoTotal() {
        return CostoTotal;
    }

    public void setCostoTotal(Double costoTotal) {
        CostoTotal = costoTotal;
    }

    public Double getPrecio1() {
        return Precio1;
    }

    public void setPrecio1(Double precio1) {
        Precio1 = precio1;
    }

    public Double getPrecio1Total() {
        return Precio1Total;
    }

    public void setPrecio1Total(Double precio1Total) {
        Precio1Total = precio1Total;
    }

    public Double getPrecio2() {
        return Precio2;
    }

    public void setPrecio2(Double precio2) {
        Precio2 = precio2;
    }

    public Double getPrecio2Total() {
        return Precio2Total;
    }

    public void setPrecio2Total(Double precio2Total) {
        Precio2Total = precio2Total;
    }

    public Double getPrecio3() {
        return Precio3;
    }

    public void setPrecio3(Double precio3) {
        Precio3 = precio3;
    }

    public Double getPrecio3Total() {
        return Precio3Total;
    }

    public void setPrecio3Total(Double precio3Total) {
        Precio3Total = precio3Total;
    }

    public Double getPrecio4() {
        return Precio4;
    }

    public void setPrecio4(Double precio4) {
        Precio4 = precio4;
    }

    public Double getPrecio4Total() {
        return Precio4Total;
    }

    public void setPrecio4Total(Double precio4Total) {
        // Each setter changes one field only, so after setPrecio4 the Precio4Total keeps its old
        // value unless it is set too.
        Precio4Total = precio4Total;
    }
}
