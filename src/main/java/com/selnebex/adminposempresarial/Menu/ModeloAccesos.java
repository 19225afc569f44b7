package com.selnebex.adminposempresarial.Menu;

/**
 * One shortcut tile of the main menu: an id, the drawable shown as its icon, its title and the
 * activity that a tap opens.
 */
public class ModeloAccesos {
    private final int id;
    private final int icono;
    private final String titulo;
    private final Class<?> clase;

    public ModeloAccesos(int id, int icono, String titulo, Class<?> clase) {
        this.id = id;
        this.icono = icono;
        this.titulo = titulo;
        this.clase = clase;
    }

    public int getId() {
        return id;
    }

    /**
     * Drawable resource id of the tile's icon.
     */
    public int getIcono() {
        return icono;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Activity that Admin_Menu starts when the tile is tapped.
     */
    public Class<?> getClase() {
        return clase;
    }
}
