// Backend stand-in, accounts area: the geography lists, sign-up, log-in, links of personal accounts to a business,
// the business settings, the server time and the uploaded log.
package backend;

import static backend.Backend.*;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Cuentas {
    static final String REGISTRADO = "Se registro correctamente";

    static void register() {
        on("obtener_pais.php", p -> list("Paises", text("SELECT ID, Nombre AS NombrePais FROM paises ORDER BY ID")));
        on("obtener_pais_nombre.php", p -> list("Paises",
                text("SELECT ID, Nombre FROM paises WHERE LOWER(Nombre) LIKE ? ORDER BY ID", like(p.get("cadena")))));
        on("obtener_estado_nombre.php", p -> list("Estados", text(
                "SELECT ID, Nombre FROM estados WHERE Pais = ? AND LOWER(Nombre) LIKE ? ORDER BY ID",
                p.get("id_pais"), like(p.get("cadena")))));
        on("obtener_ciudad_nombre.php", p -> {
            List<Map<String, Object>> c = text("SELECT ID, Nombre FROM ciudades WHERE Estado = ? AND LOWER(Nombre) LIKE ? ORDER BY ID",
                    p.get("id_estado"), like(p.get("cadena")));
            return c.isEmpty() ? row() : list("Ciudad", c); // a state without cities: no "Ciudad" key
        });
        on("select_estado.php", p -> {
            String sql = "SELECT ID, Nombre, Nombre AS Descripcion FROM estados"
                    + (p.get("id_pais") == null ? "" : " WHERE Pais = ?") + " ORDER BY ID";
            List<Map<String, Object>> e = p.get("id_pais") == null ? text(sql) : text(sql, p.get("id_pais"));
            return row("estado", 1, "Estado", e, "Estados", e);
        });
        on("buscarIdsCiudad.php", p -> list("ids", text(
                "SELECT c.Estado AS Estado, e.Pais AS Pais FROM ciudades c JOIN estados e ON e.ID = c.Estado WHERE c.ID = ?",
                p.get("ciudad"))));

        on("crear_usuario.php", p -> {
            String mensaje = libre(p.get("nombreUsuario"), p.get("Correo"));
            long id = 0;
            if (mensaje == null) {
                Timestamp hoy = new Timestamp(System.currentTimeMillis());
                id = insert("INSERT INTO usuarios (Cuenta, NombreUsuario, Correo, Contrasena, Pais, Ciudad, NombreCliente, Celular,"
                                + " Vendedor, Permisos, Vinculado, Fecha) VALUES ('Principal', ?, ?, ?, ?, ?, ?, ?, ?, '1', '1', ?)",
                        p.get("nombreUsuario"), p.get("Correo"), p.get("Contraseña"), entero(p.get("Pais")),
                        entero(p.get("Ciudad")), p.get("NombreCliente"), p.get("Celular"), p.get("Vendedor"),
                        Timestamp.valueOf(hoy.toLocalDateTime().plusDays(30)));
                String bd = "negocio" + id;
                update("UPDATE usuarios SET BaseDatos = ? WHERE ID = ?", bd, id);
                update("INSERT INTO negocios (BaseDatos, NombreNegocio) VALUES (?, ?)", bd, p.get("NombreNegocio"));
                mensaje = REGISTRADO;
            }
            return insertado(mensaje, id);
        });
        on("RegistrarUsTienda.php", p -> {
            String mensaje = libre(p.get("NombreUs"), p.get("Correo"));
            long id = 0;
            if (mensaje == null) {
                id = insert("INSERT INTO usuarios (Cuenta, NombreUsuario, Correo, Contrasena, Ciudad, Token, BaseDatos, Permisos,"
                                + " Vinculado) VALUES ('Secundaria', ?, ?, ?, ?, ?, ?, '0', ?)",
                        p.get("NombreUs"), p.get("Correo"), p.get("Contraseña"), entero(p.get("Ciudad")), p.get("token"),
                        p.getOrDefault("bdEmp", "0"), p.getOrDefault("Vinculado", "0"));
                mensaje = REGISTRADO;
            }
            return insertado(mensaje, id);
        });
        on("CrearUsuarioTienda.php", p -> {
            String mensaje = libre(p.get("nombreUsuario"), p.get("Correo"));
            long id = 0;
            if (mensaje == null) {
                id = insert("INSERT INTO usuarios (Cuenta, NombreUsuario, Correo, Contrasena, Pais, Ciudad, Celular)"
                                + " VALUES ('Tienda', ?, ?, ?, ?, ?, ?)", p.get("nombreUsuario"), p.get("Correo"),
                        p.get("Contraseña"), entero(p.get("Pais")), entero(p.get("Ciudad")), p.get("Celular"));
                mensaje = REGISTRADO;
            }
            return insertado(mensaje, id);
        });

        on("Login_Ultimate2.php", p -> {
            List<Map<String, Object>> u = rows("SELECT * FROM usuarios WHERE (NombreUsuario = ? OR Correo = ?) AND Cuenta <> 'Tienda'",
                    p.get("correo"), p.get("correo"));
            if (u.isEmpty()) return row("Cuenta", "Principal", "login", List.of(row("Resultado", "el usuario no existe")));
            Map<String, Object> us = u.get(0);
            boolean secundaria = "Secundaria".equals(us.get("Cuenta"));
            String clave = secundaria ? "Mensaje" : "Resultado";
            if (!us.get("Contrasena").equals(p.get("contraseña"))) {
                return row("Cuenta", us.get("Cuenta"), "login", List.of(row(clave, "contraseña incorrecta")));
            }
            update("UPDATE usuarios SET Token = ?, Device = ?, Version = ? WHERE ID = ?",
                    p.get("token"), p.get("device"), p.get("version"), us.get("ID"));
            Object fecha = us.get("Fecha") == null ? null : date((Timestamp) us.get("Fecha"));
            if (secundaria) {
                return row("Cuenta", "Secundaria", "login", List.of(row("Mensaje", "OK", "NombreUsuario", us.get("NombreUsuario"),
                        "BD_Empresa", us.get("BaseDatos"), "Permisos", us.get("Permisos"), "Fecha", fecha,
                        "Usuario", us.get("ID").toString(), "Vinculado", us.get("Vinculado"))));
            }
            return row("Cuenta", "Principal", "login", List.of(row("Resultado", "OK", "NombreUsuario", us.get("NombreUsuario"),
                    "BaseDatos", us.get("BaseDatos"), "Permiso", us.get("Permisos"), "Fecha", fecha)));
        });
        on("Login_Tienda.php", p -> {
            String clave = one("SELECT Contrasena FROM usuarios WHERE (NombreUsuario = ? OR Correo = ?) AND Cuenta = 'Tienda'",
                    p.get("correo"), p.get("correo"));
            String mensaje = clave == null ? "El usuario no existe" : clave.equals(p.get("contraseña")) ? "OK" : "Contraseña incorrecta";
            // the store's business goes with a successful log-in
            return list("login", List.of(!mensaje.equals("OK") ? row("Mensaje", mensaje) : row("Mensaje", mensaje, "BaseDatos",
                    one("SELECT BaseDatos FROM usuarios WHERE (NombreUsuario = ? OR Correo = ?) AND Cuenta = 'Tienda'",
                            p.get("correo"), p.get("correo")))));
        });

        // a personal account accepts or refuses (or its business undoes) the link to a business
        on("AceptarVinculacion.php", p -> {
            String mensaje;
            if ("Aceptar".equals(p.get("Vinculacion"))) {
                update("UPDATE usuarios SET Vinculado = '1' WHERE NombreUsuario = ? AND BaseDatos <> '0'", p.get("NombreUs"));
                mensaje = "Has aceptado la vinculacion";
            } else {
                update("UPDATE usuarios SET Vinculado = '0', BaseDatos = '0', Permisos = '0' WHERE NombreUsuario = ?", p.get("NombreUs"));
                mensaje = "Has rechazado la vinculacion";
            }
            return list("Aceptar", List.of(row("Mensaje", mensaje)));
        });

        on("ObtenerAjustesNegocios3.php", p -> list("Negocio", text(
                "SELECT PedirMontoDeclaradoCaja, LT, LT_text, quitarprecios, PrecioSinImpuestos, Tiempo FROM negocios WHERE BaseDatos = ?",
                p.get("BaseDatos"))));
        on("NombreNegocio.php", p -> list("Empresa", text("SELECT NombreNegocio FROM negocios WHERE BaseDatos = ?", p.get("basedatos"))));
        on("ObtenerHora.php", p -> row("hora", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        on("subirLog.php", p -> {
            byte[] txt = Base64.getDecoder().decode(p.getOrDefault("txt", "").replaceAll("\\s", ""));
            String ruta = "/logNegocios/" + p.get("nombre") + ".txt";
            byte[] antes = rows("SELECT datos FROM archivos WHERE ruta = ?", ruta).stream()
                    .map(r -> (byte[]) r.get("datos")).findFirst().orElse(new byte[0]);
            update("MERGE INTO archivos (ruta, datos) KEY (ruta) VALUES (?, ?)", ruta,
                    (new String(antes, StandardCharsets.UTF_8) + new String(txt, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            return row("Resultado", "OK");
        });
    }

    /** null when neither the name nor the e-mail is taken, else why not. */
    private static String libre(String nombre, String correo) throws Exception {
        if (nombre == null || nombre.isBlank()) return "Falta el nombre de usuario";
        if (one("SELECT ID FROM usuarios WHERE NombreUsuario = ?", nombre) != null) return "El usuario ya existe";
        if (correo != null && !correo.isBlank() && one("SELECT ID FROM usuarios WHERE Correo = ?", correo) != null) {
            return "El correo ya esta registrado";
        }
        return null;
    }

    private static Map<String, Object> insertado(String mensaje, long id) {
        return list("insertar", List.of(row("Resultado", mensaje, "ID", String.valueOf(id))));
    }

    private static String like(String cadena) {
        return "%" + (cadena == null ? "" : cadena.toLowerCase()) + "%";
    }

    private static Integer entero(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private Cuentas() {
    }
}
