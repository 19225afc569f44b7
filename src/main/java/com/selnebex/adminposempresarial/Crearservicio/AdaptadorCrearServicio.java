/*
 * Empty public class with no fields, constructors or methods.
 */
package com.selnebex.adminposempresarial.Crearservicio;

public class AdaptadorCrearServicio {

}
