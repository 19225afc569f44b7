/*
 * Holds one client's name, address, email, phone and integer ID as a mutable record. The
 * constructor fills every field, and each getter or setter reads or replaces one field with no
 * checks, so null strings and any int ID are kept exactly as given.
 */
package com.selnebex.adminposempresarial.EstadosCuentas;

public class ModeloCliente {
    private String nombreCliente;
    private String Direccion;
    private String Correo;
    private String Telefono;
    private int ID;

    /**
     * Arguments come in the order name, address, email, phone, ID; four of them share the String
     * type, so swapping two still compiles.
     */
    public ModeloCliente(String nombreCliente, String direccion, String correo, String telefono, int ID) {
        this.nombreCliente = nombreCliente;
        Direccion = direccion;
        Correo = correo;
        Telefono = telefono;
        this.ID = ID;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public String getCorreo() {
        return Correo;
    }

    public void setCorreo(String correo) {
        Correo = correo;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
