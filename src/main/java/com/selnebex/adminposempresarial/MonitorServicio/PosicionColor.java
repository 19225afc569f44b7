/*
 * Holds the start and end character offsets of one styled range. ModeloMonitorColor passes them to
 * setSpan, which needs start to be no greater than end.
 */
package com.selnebex.adminposempresarial.MonitorServicio;

public class PosicionColor {

    private int pinicio, pfinal;

    public PosicionColor(int pinicio, int pfinal) {
        this.pinicio = pinicio;
        this.pfinal = pfinal;
    }

    public int getPinicio() {
        return pinicio;
    }

    public int getPfinal() {
        return pfinal;
    }

    public void setPinicio(int pinicio) {
        this.pinicio = pinicio;
    }

    public void setPfinal(int pfinal) {
        this.pfinal = pfinal;
    }
}
