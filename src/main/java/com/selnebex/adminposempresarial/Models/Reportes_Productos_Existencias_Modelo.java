/*
 * Holds one row of a stock report entirely as text: product, description, stock, cost and four
 * prices, each with a total. Nothing is parsed, formatted or validated, so the values come back in
 * the exact form the caller supplied.
 */
package com.selnebex.adminposempresarial.Models;

public class Reportes_Productos_Existencias_Modelo {
    /**
     * Numbers kept as String, so text like "12.50" and "12.5" stay distinct and nothing here
     * checks that a value is numeric.
     */
    String Producto, Descripcion, Existencia, Costo, CostoTotal, Precio1, Precio1Total, Precio2,
            Precio2Total, Precio3, Precio3Total, Precio4, Precio4Total;

    /**
     * Thirteen String arguments in a fixed order: product, description, stock, cost, cost total,
     * then unit and total for prices 1 to 4. Any two swapped arguments still compile and end up in
     * the wrong fields.
     */
    public Reportes_Productos_Existencias_Modelo(String producto, String descripcion, String existencia, String costo, String costoTotal, String precio1, String precio1Total, String precio2, String precio2Total, String precio3, String precio3Total, String precio4, String precio4Total) {
        Producto = producto;
        Descripcion = descripcion;
        Existencia = existencia;
        Costo = costo;
        // Stored as given; nothing here relates a total to Existencia, and a null argument is kept
        // as null.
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

    public String getProducto() {
        return Producto;
    }

    public void setProducto(String producto) {
        Producto = producto;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public String getExistencia() {
        return Existencia;
    }

    public void setExistencia(String existencia) {
        Existencia = existencia;
    }

    public String getCosto() {
        return Costo;
    }

    public void setCosto(String costo) {
        Costo = costo;
    }

    public String getCostoTotal() {
        return CostoTotal;
    }

    public void setCostoTotal(String costoTotal) {
        CostoTotal = costoTotal;
    }

    public String getPrecio1() {
        return Precio1;
    }

    public void setPrecio1(String precio1) {
        Precio1 = precio1;
    }

    public String getPrecio1Total() {
        return Precio1Total;
    }

    public void setPrecio1Total(String precio1Total) {
        Precio1Total = precio1Total;
    }

    public String getPrecio2() {
        return Precio2;
    }

    public void setPrecio2(String precio2) {
        Precio2 = precio2;
    }

    public String getPrecio2Total() {
        return Precio2Total;
    }

    public void setPrecio2Total(String precio2Total) {
        Precio2Total = precio2Total;
    }

    public String getPrecio3() {
        return Precio3;
    }

    public void setPrecio3(String precio3) {
        Precio3 = precio3;
    }

    public String getPrecio3Total() {
        return Precio3Total;
    }

    public void setPrecio3Total(String precio3Total) {
        Precio3Total = precio3Total;
    }

    public String getPrecio4() {
        return Precio4;
    }

    public void setPrecio4(String precio4) {
        Precio4 = precio4;
    }

    public String getPrecio4Total() {
        return Precio4Total;
    }

    public void setPrecio4Total(String precio4Total) {
        // Each setter replaces one field alone, so a unit price and its total stay consistent only
        // if the caller updates both.
        Precio4Total = precio4Total;
    }
}
