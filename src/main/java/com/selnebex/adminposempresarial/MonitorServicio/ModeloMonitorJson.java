/*
 * Holds a pair of strings, a comanda and a cocina. The constructor sets both, getters and setters
 * read or replace them, and no validation is done.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

//Clase para generar el mensaje en Json
public class ModeloMonitorJson {
    private String comanda, cocina;

    public ModeloMonitorJson(String comanda, String cocina) {
        this.comanda = comanda;
        this.cocina = cocina;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public String getCocina() {
        return cocina;
    }

    public void setCocina(String cocina) {
        this.cocina = cocina;
    }
}
