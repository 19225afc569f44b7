/*
 * Holds one order for the service monitor with the same fields as ModeloMonitor, plus two lists of
 * character ranges and three extra counters, and renders the orders as styled text. A caller
 * builds it with one of three constructors, each setting a different subset of the extra counters.
 * It then calls GetPedidosWithFormat to get a SpannableString whose listed ranges are blue, or red
 * with strike-through. The ranges are PosicionColor start and end offsets into the text that the
 * method itself builds, so they must be computed against that same layout.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.util.ArrayList;

public class ModeloMonitorColor {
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

    ArrayList<String> Renglon;

    /**
     * These are two separate lists of offsets into the text built by GetPedidosWithFormat. A range
     * may appear in both, and then both sets of spans are attached to it.
     */
    ArrayList<PosicionColor> posicionColores;
     ArrayList<PosicionColor> posicionCancelados;

    /**
     * Stays 0 unless the second constructor or setImpreso sets it.
     */
    private int Impreso;

    public int getPrimerpedido() {
        return primerpedido;
    }

    public void setPrimerpedido(int primerpedido) {
        this.primerpedido = primerpedido;
    }

    /**
     * Set only by the third constructor or its setter; otherwise it stays 0.
     */
    private int primerpedido;

    public int getNumPedido() {
        return numPedido;
    }

    public void setNumPedido(int numPedido) {
        this.numPedido = numPedido;
    }

    private int numPedido;

    boolean deliver;
    int concurrencia;

    /**
     * Leaves Impreso, numPedido and primerpedido at 0. The lists are stored by reference, not
     * copied.
     */
    public ModeloMonitorColor(String persona, String reparto, String fecha, String hora, String comanda, ArrayList<String> pedido, ArrayList<String> numberPersona, ArrayList<String> renglon, boolean deliver, int concurrencia,ArrayList<PosicionColor> posicionColor, ArrayList<PosicionColor> posicionCancelados) {
        Persona = persona;
        Reparto = reparto;
        Fecha = fecha;
        Hora = hora;
        Comanda = comanda;
        Pedido = pedido;
        NumberPersona = numberPersona;
        Renglon = renglon;

        this.deliver = deliver;
        this.concurrencia = concurrencia;
        this.posicionColores=posicionColor;
        this.posicionCancelados=posicionCancelados;

    }




    /**
     * Same as the first constructor, but it also sets Impreso and numPedido; primerpedido stays 0.
     */
    public ModeloMonitorColor(int impreso,int numPedido,String persona, String reparto, String fecha, String hora, String comanda, ArrayList<String> pedido, ArrayList<String> numberPersona, ArrayList<String> renglon, boolean deliver, int concurrencia,ArrayList<PosicionColor> posicionColor, ArrayList<PosicionColor> posicionCancelados) {
        Persona = persona;
        Reparto = reparto;
        Fecha = fecha;
        Hora = hora;
        Comanda = comanda;
        Pedido = pedido;
        NumberPersona = numberPersona;
        Renglon = renglon;

        this.deliver = deliver;
        this.concurrencia = concurrencia;
        this.posicionColores=posicionColor;
        this.posicionCancelados=posicionCancelados;
        Impreso = impreso;
        this.numPedido= numPedido;

    }


    /**
     * Same as the first constructor, but it also sets primerpedido; Impreso and numPedido stay 0.
     */
    public ModeloMonitorColor(
            String persona, String reparto, String fecha, String hora, String comanda, ArrayList<String> pedido, ArrayList<String> numberPersona, ArrayList<String> renglon, boolean deliver, int concurrencia,
            ArrayList<PosicionColor> posicionColor, ArrayList<PosicionColor> posicionCancelados, int primerpedido )

    {Persona = persona;
        Reparto = reparto;
        Fecha = fecha;
        Hora = hora;
        Comanda = comanda;
        Pedido = pedido;
    NumberPersona = numberPersona;
    Renglon = renglon;

    this.deliver = deliver;
    this.concurrencia = concurrencia;
        this.posicionColores= posicionColor;
        this.posicionCancelados= posicionCancelados;
        this.primerpedido = primerpedido;

    }

    public int getImpreso() {
        return Impreso;
    }

    public void setImpreso(int impreso) {
        Impreso = impreso;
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

    /**
     * Returns one product by index rather than the whole list, so an index outside Pedido throws
     * IndexOutOfBoundsException.
     */
    public String getPedido(int i) {
        return Pedido.get(i);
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
     * Builds the same text as ModeloMonitor, then applies spans: blue on posicionColores, red with
     * strike-through on posicionCancelados. Both lists must be non-null. Offsets count every
     * character, so with "Persona: 1\n" (11 characters) first, the first order starts at offset
     * 11.
     */
    public SpannableString GetPedidosWithFormat() {
        String pedidos = "";
        // Pairs NumberPersona and Pedido by index, so Pedido must be at least as long as
        // NumberPersona. The resulting layout is what the PosicionColor offsets refer to.
        for (int i = 0; i < NumberPersona.size(); i++) {
            pedidos += "Persona: " + NumberPersona.get(i) + "\n";
            pedidos += Pedido.get(i) + "\n";
        }


        // setSpan throws IndexOutOfBoundsException if a range ends past the text length or starts
        // after it ends, so the offsets must match this exact string.
        SpannableString s = new SpannableString(pedidos);

        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);

        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.BLUE);

        // Cada rango necesita su propia instancia de span; reusar una la mueve al último rango
        for(int i =0;i<posicionColores.size();i++)
        {
            s.setSpan(CharacterStyle.wrap(fcsBlue), posicionColores.get(i).getPinicio(), posicionColores.get(i).getPfinal(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Canceled ranges are styled after the blue ones, and each one gets red text and a
        // strike-through.
        for(int i =0;i<posicionCancelados.size();i++)
        {
            s.setSpan(CharacterStyle.wrap(fcsRed), posicionCancelados.get(i).getPinicio(), posicionCancelados.get(i).getPfinal(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A new StrikethroughSpan is made for each canceled range, for the same reason the
            // color spans are wrapped. The red color and the strike-through cover exactly the same
            // offsets.
            StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
            s.setSpan(STRIKE_THROUGH_SPAN, posicionCancelados.get(i).getPinicio(), posicionCancelados.get(i).getPfinal(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }




        return s;
    }

}
