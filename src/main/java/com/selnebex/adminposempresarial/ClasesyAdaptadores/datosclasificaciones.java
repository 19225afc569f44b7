package com.selnebex.adminposempresarial.ClasesyAdaptadores;

/**
 * One row of the enabled classifications list (Fragment_Habilitadas.listaclasificaciones).
 * Callers do not agree on what goes in the first slot: Fragment_Habilitadas and Entrada_Texto
 * pass the "Usuario" of the row, Admin_Clasificacion's search passes its "ID". The adapter
 * shows it as it is.
 */
public class datosclasificaciones {
    private String usuario;
    private String descripcion;

    public datosclasificaciones(String usuario, String descripcion) {
        this.usuario = usuario;
        this.descripcion = descripcion;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
