// Backend stand-in, catalogues area: brands, classifications, warehouses, clients and suppliers (one entity, the app's
// "Empresa", told apart by the Proveedor flag), client visits, and the fixed lists of the client and supplier forms.
package backend;

import static backend.Backend.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalogos {
    /** The columns of a client or supplier that the forms send and read back, in the app's order. */
    private static final String[] CAMPOS = {"Alias", "Nombre", "Tipo_Empresa", "Activo", "Tipo", "Representante", "Telefono",
            "Correo", "Fis_Calle", "Entre_Calles", "Fis_NoInterior", "Fis_NoExterior", "Fis_CodigoPostal", "Referencia",
            "Fis_Colonia", "Fis_Localidad", "Fis_Municipio", "Fis_Pais", "Fis_Estado", "RFC", "NumRegIdTrib",
            "ResidenciaFiscal", "Forma_Pago", "Cuenta_Pago", "Dias", "Credito", "Saldo", "Monedero", "Saldo_Monedero",
            "Observaciones", "Instrucciones", "codigoBarras"};

    static void register() {
        schema("catalogos.sql");

        // ---- brands and classifications: a list by state, a search, insert/rename, enable/disable ----
        for (String[] t : new String[][]{{"marcas", "Marca", "select_marcas.php", "Busqueda_Marcas.php", "Insertar_Marca.php",
                "Inhabilitar_Marca.php"}, {"clasificaciones", "Clasificacion", "select_clasificacion.php",
                "Busqueda_Clasificacion.php", "Insertar_Clasificacion.php", "Inhabilitar_Clasificacion.php"}}) {
            String tabla = t[0], clave = t[1];
            on(t[2], p -> list("insertar", oVacio(text("SELECT ID, Descripcion, Usuario FROM " + tabla
                    + " WHERE (CAST(? AS VARCHAR) IS NULL OR basedatos = ?) AND Modo = ? ORDER BY ID", bd(p), bd(p),
                    modo(p.get("Modo"))), "Usuario"))); // the older product form names no business
            on(t[3], p -> hallados("busqueda", text("SELECT ID, Descripcion, Usuario FROM " + tabla
                    + " WHERE basedatos = ? AND Modo = ? AND LOWER(Descripcion) LIKE ? ORDER BY ID", bd(p), modo(p.get("modo")),
                    like(p.get("Descripcion")))));
            on(t[4], p -> {
                String bd = bd(p), id = p.getOrDefault(clave, "0"), nombre = p.get("Descripcion");
                if (nombre == null || nombre.isBlank()) throw new IllegalArgumentException("falta la descripcion");
                if ("0".equals(id.trim())) {
                    insert("INSERT INTO " + tabla + " (basedatos, Descripcion, Usuario) VALUES (?, ?, ?)", bd, nombre.trim(), p.get("Usuario"));
                } else {
                    bd = deQuien(tabla, id, bd);
                    update("UPDATE " + tabla + " SET Descripcion = ? WHERE ID = ?", nombre.trim(), id.trim());
                }
                return todos(tabla, bd);
            });
            on(t[5], p -> {
                String id = p.getOrDefault(clave, "0"), bd = deQuien(tabla, id, bd(p));
                update("UPDATE " + tabla + " SET Modo = ? WHERE ID = ?", modo(p.get("Modo")), id.trim());
                return todos(tabla, bd);
            });
        }

        // ---- warehouses ----
        on("select_almacenes.php", p -> row("estado", 1, "Producto", almacenes(bd(p))));
        on("Busqueda_Almacenes.php", p -> hallados("busqueda", text(
                "SELECT ID, Descripcion, Creo FROM almacenes WHERE basedatos = ? AND LOWER(Descripcion) LIKE ? ORDER BY ID",
                bd(p), like(p.get("Descripcion")))));
        on("Insertar_Almacen.php", p -> {
            String bd = bd(p), id = p.getOrDefault("Almacen", "0"), nombre = p.get("Descripcion");
            if (nombre == null || nombre.isBlank()) throw new IllegalArgumentException("falta la descripcion");
            if ("0".equals(id.trim())) {
                insert("INSERT INTO almacenes (basedatos, Descripcion, Creo) VALUES (?, ?, ?)", bd, nombre.trim(), p.get("Usuario"));
            } else {
                bd = deQuien("almacenes", id, bd);
                update("UPDATE almacenes SET Descripcion = ? WHERE ID = ?", nombre.trim(), id.trim());
            }
            return list("insertar", text("SELECT ID, Descripcion, Creo FROM almacenes WHERE basedatos = ? ORDER BY ID", bd));
        });

        // ---- clients and suppliers: lists by state, searches, one record, save, enable/disable ----
        on("select_Clientes_A.php", p -> hallados("Clientes", lista(bd(p), 0, "1", null, "Descripcion", "ID")));
        on("select_Clientes_I.php", p -> hallados("Clientes", lista(bd(p), 0, "0", null, "Descripcion", "ID")));
        on("select_descripcion_clientes.php", p -> hallados("Empresa", lista(bd(p), 0, "1", p.get("Empresa"), "Nombre", "ID")));
        on("select_descripcion_cliente_i.php", p -> hallados("Empresa", lista(bd(p), 0, "0", p.get("Empresa"), "Nombre", "ID")));
        on("select_Proveedor_A.php", p -> proveedores(lista(bd(p), 1, "1", null, "Nombre", "Empresa")));
        on("select_Proveedor_I.php", p -> proveedores(lista(bd(p), 1, "0", null, "Nombre", "Empresa")));
        on("select_descripcion_proveedores.php", p -> hallados("Empresa", lista(bd(p), 1, "1", p.get("Empresa"), "Nombre", "ID")));
        on("select_descripcion_proveedores_i.php", p -> hallados("Empresa", lista(bd(p), 1, "0", p.get("Empresa"), "Nombre", "ID")));
        on("select_id_clientes2.php", p -> list("Empresa", registro(p.get("Empresa"))));
        on("select_id_proveedores.php", p -> list("Empresa", registro(p.get("Empresa"))));

        on("crea_actualiza_cliente2.php", p -> list("Mensaje", List.of(row("Mensaje", guardar(p, 0, "Cliente")))));
        on("crea_actualiza_proveedor2.php", p -> {
            p.putIfAbsent("Saldo_Monedero", p.get("Saldo Monedero"));
            return list("Mensaje", List.of(row("Mensaje", guardar(p, 1, "Proveedor"))));
        });
        // the older forms: JSON bodies, answered under "cliente"
        on("crea_actualiza_cliente.php", p -> list("cliente", List.of(row("Resultado", guardar(p, 0, "Cliente")))));
        on("crea_actualiza_proveedor.php", p -> list("cliente", List.of(row("Resultado", guardar(p, 1, "Proveedor")))));

        on("inhabilitar_clientes.php", p -> activo(p, "0", "InhabilitarC", "Cliente inhabilitado"));
        on("habilitar_clientes.php", p -> activo(p, "1", "HabilitarC", "Cliente habilitado"));
        on("inhabilitar_proveedores.php", p -> activo(p, "0", "InhabilitarP", "Proveedor inhabilitado"));
        on("habilitar_proveedores.php", p -> activo(p, "1", "HabilitarP", "Proveedor habilitado"));

        // ---- the fixed lists of the forms ----
        on("select_tipo.php", p -> row("estado", 1, "Tipo", text("SELECT ID, Descripcion FROM tipos_cliente ORDER BY ID")));
        on("select_tipo_proveedor.php", p -> row("estado", 1, "Tipo", text("SELECT ID, Descripcion FROM tipos_proveedor ORDER BY ID")));
        on("select_tipo_empresa.php", p -> row("estado", 1, "Tipo_Empresa", text("SELECT ID, Descripcion FROM tipos_empresa ORDER BY ID")));
        on("select_socio.php", p -> row("estado", 1, "Socio", text("SELECT ID, Descripcion FROM socios ORDER BY ID")));
        on("select_socio_pro.php", p -> row("estado", 1, "Socio", text("SELECT ID, Descripcion FROM socios ORDER BY ID")));
        on("select_residencia.php", p -> row("estado", 1, "Residencia", text("SELECT Clave, Descripcion FROM residencias_fiscales ORDER BY Clave")));
        on("select_formap.php", p -> row("estado", 1, "FormaP", text(
                "SELECT Clave, Descripcion, Clave AS Dato, 'c_FormaPago' AS Tabla FROM formas_pago ORDER BY Clave")));

        // ---- client visits: reading a client's code registers the visit ----
        on("consultar_cliente_codigobarras.php", p -> {
            String codigo = p.getOrDefault("codigoBarras", "").trim();
            List<Map<String, Object>> c = rows("SELECT ID, Alias, Nombre, Telefono, Correo FROM clientes WHERE basedatos = ? AND Proveedor = 0"
                    + " AND (codigoBarras = ? OR CAST(ID AS VARCHAR) = ?) ORDER BY ID", bd(p), codigo, codigo);
            if (c.isEmpty()) return list("busqueda", List.of(row("Mensaje", "1", "Fecha", null)));
            Timestamp ahora = new Timestamp(System.currentTimeMillis());
            insert("INSERT INTO visitas_clientes (basedatos, Cliente, Usuario, Fecha) VALUES (?, ?, ?, ?)",
                    bd(p), c.get(0).get("ID"), p.get("Usuario"), ahora);
            Map<String, Object> r = c.get(0);
            return list("busqueda", List.of(row("Mensaje", "0", "Alias", r.get("Alias"), "Nombre", r.get("Nombre"),
                    "Telefono", r.get("Telefono"), "Correo", r.get("Correo"), "Fecha", date(ahora))));
        });
        on("consultarVisitas.php", p -> list("busqueda", text("SELECT v.Fecha, c.Nombre, c.Alias, v.Usuario FROM visitas_clientes v"
                + " JOIN clientes c ON c.ID = v.Cliente WHERE v.basedatos = ? ORDER BY v.Fecha DESC, v.ID DESC", bd(p))));
    }

    // ---- helpers ----

    /** The business a call names (the app spells the key two ways). */
    private static String bd(Map<String, String> p) {
        return p.containsKey("basedatos") ? p.get("basedatos") : p.get("BaseDatos");
    }

    /** The business of a row found by its id, when the call names none. */
    private static String deQuien(String tabla, String id, String bd) throws Exception {
        return bd != null && !bd.isBlank() ? bd : one("SELECT basedatos FROM " + tabla + " WHERE ID = ?", id.trim());
    }

    private static String modo(String modo) {
        return "0".equals(modo == null ? null : modo.trim()) ? "0" : "1";
    }

    private static String like(String texto) {
        return "%" + (texto == null ? "" : texto.replace("''", "'").trim().toLowerCase()) + "%";
    }

    /** A catalogue list that is empty is answered by one row of ID "0", the app's empty marker. */
    private static List<Map<String, Object>> oVacio(List<Map<String, Object>> filas, String quien) {
        return !filas.isEmpty() ? filas : List.of(row("ID", "0", "Descripcion", "SIN ASIGNAR", quien, ""));
    }

    /** A search or list that found nothing answers without its array, as the app expects of an empty result. */
    private static Map<String, Object> hallados(String clave, List<Map<String, Object>> filas) {
        return filas.isEmpty() ? row() : list(clave, filas);
    }

    /** The whole brand or classification list of a business, with each one's state, after a change. */
    private static Map<String, Object> todos(String tabla, String bd) throws Exception {
        return list("insertar", text("SELECT ID, Descripcion, Usuario, Modo FROM " + tabla + " WHERE basedatos = ? ORDER BY ID", bd));
    }

    private static List<Map<String, Object>> almacenes(String bd) throws Exception {
        List<Map<String, Object>> a = text("SELECT ID, Descripcion, Creo FROM almacenes WHERE basedatos = ? ORDER BY ID", bd);
        return !a.isEmpty() ? a : List.of(row("ID", "0", "Descripcion", "Almacen General", "Creo", ""));
    }

    /** Clients or suppliers of a business by state, optionally those whose name or alias holds a text. */
    private static List<Map<String, Object>> lista(String bd, int proveedor, String activo, String buscar, String nombre, String id)
            throws Exception {
        String sql = "SELECT ID AS " + id + ", Nombre AS " + nombre + ", Telefono, Fis_Municipio AS Ciudad, RFC, Alias FROM clientes"
                + " WHERE basedatos = ? AND Proveedor = ? AND Activo = ?";
        if (buscar == null) return text(sql + " ORDER BY ID", bd, proveedor, activo);
        return text(sql + " AND (LOWER(Nombre) LIKE ? OR LOWER(Alias) LIKE ?) ORDER BY ID", bd, proveedor, activo, like(buscar), like(buscar));
    }

    private static Map<String, Object> proveedores(List<Map<String, Object>> filas) {
        return filas.isEmpty() ? row("estado", 1) : row("estado", 1, "Proveedores", filas);
    }

    /** One client or supplier, found by its id, with every field as text. */
    private static List<Map<String, Object>> registro(String id) throws Exception {
        List<Map<String, Object>> r = text("SELECT ID, " + String.join(", ", CAMPOS) + " FROM clientes WHERE CAST(ID AS VARCHAR) = ?",
                id == null ? "" : id.trim());
        for (Map<String, Object> fila : r) fila.replaceAll((k, v) -> v == null ? "" : v);
        return r;
    }

    /** Inserts (Empresa "0") or updates a client or supplier from the form's fields; gives the message the app shows. */
    private static String guardar(Map<String, String> p, int proveedor, String quien) throws Exception {
        String nombre = sinComillas(p.get("Nombre")), alias = sinComillas(p.get("Alias"));
        if (nombre == null || nombre.isBlank() || alias == null || alias.isBlank()) {
            throw new IllegalArgumentException("faltan el nombre o el alias");
        }
        Map<String, Object> v = new LinkedHashMap<>();
        for (String campo : CAMPOS) {
            if (p.containsKey(campo)) v.put(campo, valor(campo, p.get(campo)));
        }
        v.put("Nombre", nombre.trim());
        v.put("Alias", alias.trim());
        String id = p.getOrDefault("Empresa", "0").trim();
        List<Object> args = new ArrayList<>(v.values());
        if (id.isEmpty() || "0".equals(id)) {
            args.add(0, bd(p));
            args.add(1, proveedor);
            args.add(p.get("Creo"));
            insert("INSERT INTO clientes (basedatos, Proveedor, " + String.join(", ", v.keySet()) + ", Creo) VALUES (?, ?"
                    + ", ?".repeat(v.size()) + ", ?)", args.toArray());
            return quien + " registrado correctamente";
        }
        args.add(id);
        int n = update("UPDATE clientes SET " + String.join(" = ?, ", v.keySet()) + " = ? WHERE CAST(ID AS VARCHAR) = ?", args.toArray());
        return n == 0 ? quien + " no encontrado" : quien + " actualizado correctamente";
    }

    /** A form value as its column takes it: amounts and days as numbers (empty is 0), the flags as "1"/"0". */
    private static Object valor(String campo, String s) {
        String t = s == null ? "" : s.trim();
        switch (campo) {
            case "Dias":
                try {
                    return Integer.parseInt(t);
                } catch (NumberFormatException e) {
                    return 0;
                }
            case "Credito":
            case "Saldo":
            case "Saldo_Monedero":
                try {
                    return new BigDecimal(t.replace(",", ""));
                } catch (NumberFormatException e) {
                    return BigDecimal.ZERO;
                }
            case "Activo":
            case "Monedero":
                return "1".equals(t) ? "1" : "0";
            default:
                return t;
        }
    }

    /** The app doubles single quotes in some fields, as for SQL text; the store keeps them single. */
    private static String sinComillas(String s) {
        return s == null ? null : s.replace("''", "'");
    }

    private static Map<String, Object> activo(Map<String, String> p, String activo, String clave, String hecho) throws Exception {
        int n = update("UPDATE clientes SET Activo = ? WHERE CAST(ID AS VARCHAR) = ?", activo, p.getOrDefault("Empresa", "").trim());
        return list(clave, List.of(row("Resultado", n == 0 ? "No se encontro el registro" : hecho)));
    }

    private Catalogos() {
    }
}
