/*
 * Wraps a single String, nombregasto, which is set at construction and can be replaced with
 * setNombregasto. There is no no-arg constructor.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosgastos {
    private String nombregasto;

    public datosgastos(String nombregasto) {
        this.nombregasto = nombregasto;
    }

    public String getNombregasto() {
        return nombregasto;
    }

    public void setNombregasto(String nombregasto) {
        this.nombregasto = nombregasto;
    }
}
