/*
 * Holds one row of a transfer list: the transfer ID, its date, the origin and destination
 * warehouses, and the user. All values are passed to the constructor and exposed through plain
 * getters and setters, with no checks or logic. The warehouses are kept as text, not as numeric
 * IDs.
 */
package com.selnebex.adminposempresarial.Inventario.Traspaso_Almacen;

public class ModeloListaTraspaso {
    private int ID;                 // ID traspaso
    private String Fecha;
    private String AlmacenOrigen;
    private String AlmacenDestino;
    private String Usuario;

    /**
     * The date is stored as a String as given, with no parsing or format check.
     */
    public ModeloListaTraspaso(int ID, String fecha, String almacenOrigen, String almacenDestino, String usuario) {
        this.ID = ID;
        Fecha = fecha;
        AlmacenOrigen = almacenOrigen;
        AlmacenDestino = almacenDestino;
        Usuario = usuario;
    }
    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public String getFecha() {
        return Fecha;
    }
    public void setFecha(String fecha) {
        Fecha = fecha;
    }
    public String getAlmacenOrigen() {
        return AlmacenOrigen;
    }
    public void setAlmacenOrigen(String almacenOrigen) {
        AlmacenOrigen = almacenOrigen;
    }
    public String getAlmacenDestino() {
        return AlmacenDestino;
    }
    public void setAlmacenDestino(String almacenDestino) {
        AlmacenDestino = almacenDestino;
    }
    public String getUsuario() {
        return Usuario;
    }
    public void setUsuario(String usuario) {
        Usuario = usuario;
    }
}
