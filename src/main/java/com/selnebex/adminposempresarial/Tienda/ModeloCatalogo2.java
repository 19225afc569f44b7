/*
 * Carries a product's title, price text, ID, IVA and IEPS values, a count, image path, optional
 * stock and unit key, and can be passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order. existencia is the one
 * nullable number, so it travels behind a presence byte. The other constructors set growing
 * subsets of the fields and leave the rest null or 0.
 */
package com.selnebex.adminposempresarial.Tienda;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ModeloCatalogo2 implements Parcelable {

    /**
     * Required by Parcelable; Android calls it to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<ModeloCatalogo2> CREATOR = new Creator<ModeloCatalogo2>() {
        @Override
        public ModeloCatalogo2 createFromParcel(Parcel in) {
            return new ModeloCatalogo2(in);
        }

        @Override
        public ModeloCatalogo2[] newArray(int size) {
            return new ModeloCatalogo2[size];
        }
    };
    private String Title;
    /**
     * Kept as text, unlike the numeric prices in the other models.
     */
    private String Precio;
    private int ID;
    private double Iva;
    private double Ieps;
    private String claveMedida;
    private int Totalpro;
    private String ruta;
    /**
     * Boxed so an unknown stock can be null; only the two longest constructors set it.
     */
    private Double existencia;

    /**
     * Leaves every field null or 0; such an object still round-trips through a Parcel, because a
     * null existencia is written as the 0 marker.
     */
    public ModeloCatalogo2() {
    }

    public ModeloCatalogo2(String title, int ID, int Totalpro, String Precio, double iva, double ieps) {
        this.Title = title;
        this.Precio = Precio;
        this.ID = ID;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Totalpro = Totalpro;

    }

    public ModeloCatalogo2(String title, int ID, int Totalpro, String ruta, String Precio, double iva, double ieps) {
        this.Title = title;
        this.Precio = Precio;
        this.ID = ID;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Totalpro = Totalpro;
        this.ruta = ruta;

    }

    public ModeloCatalogo2(String title, int ID, int Totalpro, String ruta, String Precio, double iva, double ieps, Double existencia) {
        this.Title = title;
        this.Precio = Precio;
        this.ID = ID;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Totalpro = Totalpro;
        this.ruta = ruta;
        this.existencia = existencia;
    }

    public ModeloCatalogo2(String title, int ID, int Totalpro, String ruta, String Precio, double iva, double ieps, Double existencia, String claveMedida) {
        this.Title = title;
        this.Precio = Precio;
        this.ID = ID;
        this.Iva = iva;
        this.Ieps = ieps;
        this.Totalpro = Totalpro;
        this.ruta = ruta;
        this.existencia = existencia;
        this.claveMedida = claveMedida;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added on one side must go in the
     * same place on the other, or every later value is read wrong.
     */
    protected ModeloCatalogo2(Parcel in) {
        Title = in.readString();
        Precio = in.readString();
        ID = in.readInt();
        Iva = in.readDouble();
        Ieps = in.readDouble();
        Totalpro = in.readInt();
        ruta = in.readString();
        if (in.readByte() == 0) {
            existencia = null;
        } else {
            existencia = in.readDouble();
        }
        claveMedida = in.readString();
    }

    public String getClaveMedida() {
        return claveMedida;
    }

    public void setClaveMedida(String claveMedida) {
        this.claveMedida = claveMedida;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getPrecio() {
        return Precio;
    }

    public void setPrecio(String precio) {
        this.Precio = precio;
    }

    /**
     * Iva and Ieps are primitives boxed on read; setIva or setIeps with null throws a
     * NullPointerException on unboxing.
     */
    public Double getIva() {
        return Iva;
    }

    public void setIva(Double iva) {
        this.Iva = iva;
    }

    public Double getIeps() {
        return Ieps;
    }

    public void setIeps(Double ieps) {
        this.Ieps = ieps;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTotalpro() {
        return Totalpro;
    }

    public void setTotalpro(int totalpro) {
        this.Totalpro = totalpro;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public Double getExistencia() {
        return existencia;
    }

    public void setExistencia(Double existencia) {
        this.existencia = existencia;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Precio);
        dest.writeInt(ID);
        dest.writeDouble(Iva);
        dest.writeDouble(Ieps);
        dest.writeInt(Totalpro);
        dest.writeString(ruta);
        // null marker expected by the Parcel constructor
        if (existencia == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(existencia);
        }
        dest.writeString(claveMedida);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
