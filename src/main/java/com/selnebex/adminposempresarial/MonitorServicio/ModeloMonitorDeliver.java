/*
 * Holds a delivery person's ID and name with a boolean color flag. The constructor sets all three
 * values together, setters replace them one at a time, and getters return them unchanged. No logic
 * here derives or checks them.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

//Esta clase es para crear los datos de los delivers y asignarles un color

public class ModeloMonitorDeliver {
    String DeliverID;
    String DeliverNombre;
    boolean Color;

    public ModeloMonitorDeliver(String deliverID, String deliverNombre, boolean color) {
        DeliverID = deliverID;
        DeliverNombre = deliverNombre;
        Color = color;
    }

    public String getDeliverID() {
        return DeliverID;
    }

    public void setDeliverID(String deliverID) {
        DeliverID = deliverID;
    }

    public String getDeliverNombre() {
        return DeliverNombre;
    }

    public void setDeliverNombre(String deliverNombre) {
        DeliverNombre = deliverNombre;
    }

    public boolean getColor() {
        return Color;
    }

    public void setColor(boolean color) {
        Color = color;
    }
}
