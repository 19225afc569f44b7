/*
 * Holds one kitchen order (comanda) for the service monitor: person, delivery, date and time
 * strings, parallel lists of person numbers, products and rows, a deliver flag and a concurrency
 * count. Values come in through the constructor or setters and are read back through getters, and
 * GetPedidosWithFormat turns the two parallel lists into display text.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import java.util.ArrayList;

public class ModeloMonitor {
    String Persona;
    String Reparto;
    String Fecha;
    String Hora;
    String Comanda;

    public String getComanda() {
        return Comanda;
    }

    public void setComanda(String comanda) {
        Comanda = comanda;
    }

    //Arreglo para almacenar el o los productos pedidos por la persona
    ArrayList<String> Pedido;

    //Arreglo de que almacena el número de la persona que se le hizo el pedido
    ArrayList<String> NumberPersona;

    /**
     * Stored as passed in; only its getter and setter use it here.
     */
    ArrayList<String> Renglon;

    boolean deliver;
    int concurrencia;

    /**
     * Keeps the given list references without copying them, so later changes the caller makes to
     * those lists show up here.
     */
    public ModeloMonitor(String persona, String reparto, String fecha, String hora,String comanda, ArrayList<String> pedido, ArrayList<String> numberPersona, ArrayList<String> renglon,boolean deliver, int concurrencia) {
        Persona = persona;
        Reparto = reparto;
        Fecha = fecha;
        Hora = hora;
        Comanda =comanda;
        Pedido = pedido;
        NumberPersona = numberPersona;
        Renglon=renglon;

        this.deliver = deliver;
        this.concurrencia = concurrencia;
    }

    public String getPersona() {
        return Persona;
    }

    public void setPersona(String persona) {
        Persona = persona;
    }

    public String getReparto() {
        return Reparto;
    }

    public void setReparto(String reparto) {
        Reparto = reparto;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getHora() {
        return Hora;
    }

    public void setHora(String hora) {
        Hora = hora;
    }

    public ArrayList<String> getPedido() {
        return Pedido;
    }

    public void setPedido(ArrayList<String> pedido) {
        Pedido = pedido;
    }

    public ArrayList<String> getNumberPersona() {
        return NumberPersona;
    }

    public void setNumberPersona(ArrayList<String> numberPersona) {
        NumberPersona = numberPersona;
    }

    public ArrayList<String> getRenglon() {
        return Renglon;
    }

    public void setRenglon(ArrayList<String> renglon) {
        Renglon = renglon;
    }

    public boolean isDeliver() {
        return deliver;
    }

    public void setDeliver(boolean deliver) {
        this.deliver = deliver;
    }

    public int getConcurrencia() {
        return concurrencia;
    }

    public void setConcurrencia(int concurrencia) {
        this.concurrencia = concurrencia;
    }

    /**
     * Walks NumberPersona by index and takes the product at the same index in Pedido, so Pedido
     * must have at least as many entries. With numbers ["1","2"] and products ["Taco","Sopa"] it
     * returns "Persona: 1\nTaco\nPersona: 2\nSopa\n". Empty lists give an empty string.
     */
    public String GetPedidosWithFormat() {
        String pedidos = "";
        for (int i = 0; i < NumberPersona.size(); i++) {
            pedidos += "Persona: " + NumberPersona.get(i) + "\n";
            pedidos += Pedido.get(i) + "\n";
        }
        return pedidos;
    }

}
