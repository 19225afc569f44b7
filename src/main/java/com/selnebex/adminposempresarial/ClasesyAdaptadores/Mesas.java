/*
 * A mutable table entry with an int id, an int color and the mesa text.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class Mesas {

    private int id,color;
    private String mesa;


    /**
     * Arguments go id, color, mesa, which differs from the getter and setter order below.
     */
    public Mesas(int id,int color, String mesa) {
        this.id=id;
        this.color = color;
        this.mesa = mesa;
    }

    public int getColor() {
        return color;
    }

    public String getMesa() {
        return mesa;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
