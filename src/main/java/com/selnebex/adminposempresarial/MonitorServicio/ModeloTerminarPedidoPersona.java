/*
 * Identifies a comanda, a renglon and a persona as three plain strings. The constructor sets all
 * three, and each has its own getter and setter. The class checks and derives nothing.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

public class ModeloTerminarPedidoPersona {
    private String comanda, renglon, persona;

    public ModeloTerminarPedidoPersona(String comanda, String renglon, String persona) {
        this.comanda = comanda;
        this.renglon = renglon;
        this.persona = persona;
    }

    public String getComanda() {
        return comanda;
    }

    public String getRenglon() {
        return renglon;
    }

    public String getPersona() {
        return persona;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public void setRenglon(String renglon) {
        this.renglon = renglon;
    }

    public void setPersona(String persona) {
        this.persona = persona;
    }
}
