/*
 * Wraps one String, nomb. The no-arg constructor leaves it null and the one-argument constructor
 * stores the given value.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosretiroefectivo {
    private String nomb;

    public datosretiroefectivo() {

    }

    public datosretiroefectivo(String nomb) {
        this.nomb = nomb;
    }

    public void setNomb(String nomb) {
        this.nomb = nomb;
    }

    public String getNomb() {
        return nomb;
    }
}
