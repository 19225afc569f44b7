/*
 * Holds one service record as returned by the server list call: a numeric id, a name, a numeric
 * BaseDatos value and a Usuario string. Fragment_Anadir_Servicio builds these from JSON and
 * AdaptadorServicios shows the name and Usuario; the id is later turned into a string for the
 * modify dialog.
 */
package com.selnebex.adminposempresarial.AnadirServicio;

public class DeliverModel {
    int IdDeliver;
    String DeliverName;
    int BaseDatos;
    String Usuario;

    public DeliverModel(int idDeliver, String deliverName, int baseDatos, String usuario) {
        IdDeliver = idDeliver;
        DeliverName = deliverName;
        BaseDatos = baseDatos;
        Usuario = usuario;
    }

    public int getIdDeliver() {
        return IdDeliver;
    }

    public void setIdDeliver(int idDeliver) {
        IdDeliver = idDeliver;
    }

    public String getDeliverName() {
        return DeliverName;
    }

    public void setDeliverName(String deliverName) {
        DeliverName = deliverName;
    }

    public int getBaseDatos() {
        return BaseDatos;
    }

    public void setBaseDatos(int baseDatos) {
        BaseDatos = baseDatos;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }
}
