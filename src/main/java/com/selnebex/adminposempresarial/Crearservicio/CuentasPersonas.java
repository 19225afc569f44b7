/*
 * Pairs a person number with that person's list of CarritoComandas and can render the list as
 * text.
 */
package com.selnebex.adminposempresarial.Crearservicio;

import java.util.ArrayList;

public class CuentasPersonas {

    private int persona;
    private ArrayList<CarritoComandas> contenido;

    public CuentasPersonas(int persona, ArrayList<CarritoComandas> contenido) {
        this.persona = persona;
        this.contenido = contenido;
    }

    public int getPersona() {
        return persona;
    }

    /**
     * Builds two lines per item: quantity and description, then "Observaciones:" with the notes.
     * For example, cantidad 2.0, "Taco" and notes "sin cebolla" give "2.0 Taco\nObservaciones: sin
     * cebolla\n". A null note prints as "null", an empty list gives "", and a null list throws
     * NullPointerException.
     */
    public String getContenido() {

        String textoresultante = "";

        for (int i=0; i< contenido.size(); i++){
            textoresultante += contenido.get(i).getCantidad() +" "+ contenido.get(i).getDescripcion()+"\n";
            textoresultante += "Observaciones: "+ contenido.get(i).getObservaciones()+"\n";
        }

        return textoresultante;
    }

    public void setPersona(int persona) {
        this.persona = persona;
    }

    public void setContenido(ArrayList<CarritoComandas> contenido) {
        this.contenido = contenido;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<CarritoComandas> getobjetoContenido(){
        return contenido;
    }
}
