/*
 * Pairs a Folio string with a proveedoor string. Both are set by the constructor and can be
 * replaced through setters, and the accessors keep the proveedoor spelling.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosEntradaMercancia {
    private String Folio;
    private String proveedoor;

    public datosEntradaMercancia(String folio, String proveedoor) {
        Folio = folio;
        this.proveedoor = proveedoor;
    }

    public String getFolio() {
        return Folio;
    }

    public void setFolio(String folio) {
        Folio = folio;
    }

    public void setProveedoor(String proveedoor) {
        this.proveedoor = proveedoor;
    }

    public String getProveedoor() {
        return proveedoor;
    }
}
