/*
 * Pairs a comanda string with a folio string. Both are set by the constructor and read or replaced
 * through plain getters and setters, with no checks on either value.
 */
package com.selnebex.adminposempresarial.Crearservicio;

public class ModeloComandaDetallesIngredientes {


    private String comanda;
    private String folio;

    public ModeloComandaDetallesIngredientes(String comanda, String folio) {
        this.comanda = comanda;
        this.folio = folio;
    }

    public String getComanda() {
        return comanda;
    }

    public String getFolio() {
        return folio;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }
}
