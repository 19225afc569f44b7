package com.selnebex.adminposempresarial.ClasesyAdaptadores;

/**
 * One linked sub-account as listed by subcuentas_menu: its user name and the second text its row
 * shows. subcuentas_menu fills that second text with the account's permission name
 * (BuscarVinculados.php "Permiso"); Adaptador_subcuentas reads it through getContraseña.
 */
public class datossubcuentas {
    private String nombre;
    private String contraseña;

    public datossubcuentas(String nombre, String contraseña) {
        this.nombre = nombre;
        this.contraseña = contraseña;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getContraseña() {
        return contraseña;
    }

    public void setContraseña(String contraseña) {
        this.contraseña = contraseña;
    }
}
