/*
 * Constants: a web-service path segment and two HTTPS base URLs.
 */
package com.selnebex.adminposempresarial.Url;

public interface Rutas {

    String wbs="wbsEmpresarial/";

    String URL = "https://www.pos-server.example/";
    String URLF = "https://invoicing.pos-server.example/";

}
