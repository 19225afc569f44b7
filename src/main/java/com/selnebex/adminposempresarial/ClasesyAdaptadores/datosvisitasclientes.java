/*
 * Holds one client visit entry as four Strings (fechas, nombres, alias, usuarios). All four are
 * required by the only constructor and can be replaced through setters.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosvisitasclientes {
    private String fechas;
    private String nombres;
    private String alias;
    private String usuarios;

    /**
     * Four adjacent String parameters give no type check on their order, so callers must pass
     * fechas, nombres, alias and usuarios in exactly this sequence.
     */
    public datosvisitasclientes(String fechas, String nombres, String alias, String usuarios) {
        this.fechas = fechas;
        this.nombres = nombres;
        this.alias = alias;
        this.usuarios = usuarios;
    }

    public String getFechas() {
        return fechas;
    }

    public void setFechas(String fechas) {
        this.fechas = fechas;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUsuarios() {
        return usuarios;
    }

    public void setUsuarios(String usuarios) {
        this.usuarios = usuarios;
    }
}
