/*
 * Pairs a Cliente string with an Adeudo string, both set by the constructor and changeable by
 * setters. The amount is kept as text, and nothing here parses or checks it.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosEstadoCuentas {
    private String Cliente;
    private String Adeudo;

    public datosEstadoCuentas(String cliente, String adeudo) {
        Cliente = cliente;
        Adeudo = adeudo;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getAdeudo() {
        return Adeudo;
    }

    public void setAdeudo(String adeudo) {
        Adeudo = adeudo;
    }
}
