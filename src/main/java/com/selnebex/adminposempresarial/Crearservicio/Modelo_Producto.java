package com.selnebex.adminposempresarial.Crearservicio;

/**
 * Element type of Fragment_Carrito_Servicio.paqueteNotificaciones, a list that is declared there
 * but never filled or read. Nothing reads a member of this type, so it declares none and has only
 * the implicit no-argument constructor.
 */
public class Modelo_Producto {

}
