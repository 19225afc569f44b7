/*
 * Holds one ingredient name for a folio, together with a flag saying whether it is selected. The
 * constructor sets all three values, and each can be read or replaced through its getter and
 * setter. No value is checked, so nulls are stored as given.
 */
package com.selnebex.adminposempresarial.Crearservicio;

public class IngredientesObservaciones {
    private String folio;
    private String ingrediente;
    private boolean seleccionado;

    public IngredientesObservaciones(String folio, String ingrediente, boolean seleccionado) {
        this.folio = folio;
        this.ingrediente = ingrediente;
        this.seleccionado = seleccionado;
    }


    public String getFolio() {
        return folio;
    }

    public String getIngrediente() {
        return ingrediente;
    }

    public boolean getSeleccionado() {
        return seleccionado;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setIngrediente(String ingrediente) {
        this.ingrediente = ingrediente;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }
}
