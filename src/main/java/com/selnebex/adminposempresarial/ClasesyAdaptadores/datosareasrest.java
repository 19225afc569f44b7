/*
 * Pairs an area String with a modifico String. Both are set by the constructor, can be replaced
 * through setters, and are never validated.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class datosareasrest {
    private String area;
    private String modifico;

    public datosareasrest(String area, String modifico) {
        this.area = area;
        this.modifico = modifico;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getModifico() {
        return modifico;
    }

    public void setModifico(String modifico) {
        this.modifico = modifico;
    }
}
