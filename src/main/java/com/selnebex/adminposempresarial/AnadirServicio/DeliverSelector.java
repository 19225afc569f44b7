/*
 * Plain holder for an id, a name and a boolean flag used by AdaptadorDeliverSelector, which shows
 * the name and picks the filled image when the flag is true and the outlined one otherwise.
 */
package com.selnebex.adminposempresarial.AnadirServicio;

public class DeliverSelector {
    int IdDeliver;
    String DeliverName;
    boolean Bandera;

    public DeliverSelector(int idDeliver, String deliverName, boolean bandera) {
        IdDeliver = idDeliver;
        DeliverName = deliverName;
        Bandera = bandera;
    }

    public int getIdDeliver() {
        return IdDeliver;
    }

    public void setIdDeliver(int idDeliver) {
        IdDeliver = idDeliver;
    }

    public String getDeliverName() {
        return DeliverName;
    }

    public void setDeliverName(String deliverName) {
        DeliverName = deliverName;
    }

    public boolean getBandera() {
        return Bandera;
    }

    public void setBandera(boolean bandera) {
        Bandera = bandera;
    }
}
