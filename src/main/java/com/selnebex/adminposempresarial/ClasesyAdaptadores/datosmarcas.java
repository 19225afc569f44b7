/*
 * Holds nombremarcas and descripcionmarcas as Strings with a getter and setter for each.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosmarcas {
    private String nombremarcas;
    private String descripcionmarcas;

    /**
     * Both fields stay null until set, so callers reading a default-constructed instance must
     * handle null.
     */
    public datosmarcas() {
    }

    public datosmarcas(String nombremarcas, String descripcionmarcas) {
        this.nombremarcas = nombremarcas;
        this.descripcionmarcas = descripcionmarcas;
    }

    public void setNombremarcas(String nombremarcas) {
        this.nombremarcas = nombremarcas;
    }

    public String getNombremarcas() {
        return nombremarcas;
    }

    public void setDescripcionmarcas(String descripcionmarcas) {
        this.descripcionmarcas = descripcionmarcas;
    }

    public String getDescripcionmarcas() {
        return descripcionmarcas;
    }
}
