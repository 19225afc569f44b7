/*
 * A mutable record of an id and a nombre as text plus an int Cocina value.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class Cocinero {
    private String id,nombre;

    /**
     * Inside this class the name Cocina refers to this int field, not to the Cocina class in the
     * same package.
     */
    private int Cocina;

    public Cocinero(String id, String nombre, int cocina) {
        this.id = id;
        this.nombre = nombre;
        Cocina = cocina;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getCocina() {
        return Cocina;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setCocina(int cocina) {
        Cocina = cocina;
    }
}
