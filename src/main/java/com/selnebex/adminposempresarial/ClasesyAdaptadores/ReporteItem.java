/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public class ReporteItem {
}
