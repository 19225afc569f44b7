/*
 * Pairs a comanda with one renglon as plain strings. The constructor sets both, getters and
 * setters read or replace them, and nothing is checked.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

public class ModeloTerminarPedido {
    private String comanda, renglon;

    public ModeloTerminarPedido(String comanda, String renglon) {
        this.comanda = comanda;
        this.renglon = renglon;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public String getRenglon() {
        return renglon;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }
}
