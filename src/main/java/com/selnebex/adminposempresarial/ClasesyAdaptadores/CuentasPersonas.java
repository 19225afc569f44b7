/*
 * Groups a list of CarritoComandas under an int persona and can render them as plain text.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import java.util.ArrayList;

public class CuentasPersonas {
    private int persona;
    private ArrayList<CarritoComandas> contenido;

    public CuentasPersonas(int persona, ArrayList<CarritoComandas> contenido){
        this.persona=persona;
        this.contenido=contenido;
    }

    public int getPersona() {
        return persona;
    }

    public String getContenido() {
        // Each item adds two lines: quantity and description, then its observations. For one item
        // with quantity 2 the text is "2.0 <descripcion>\nObservaciones: <observaciones>\n", and
        // an empty list gives "".
        String texto="";
        for (int a=0;a<contenido.size();a++){
            texto+=contenido.get(a).getCantidad()+" "+contenido.get(a).getDescripcion()+"\n";
            texto+="Observaciones: "+contenido.get(a).getObservaciones()+"\n";
        }
        return texto;
    }

    public void setPersona(int persona) {
        this.persona = persona;
    }

    public void setContenido(ArrayList<CarritoComandas> contenido) {
        this.contenido = contenido;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in getContenido.
     */
    public ArrayList<CarritoComandas> getobjetoContenido() {
        return contenido;
    }
}
