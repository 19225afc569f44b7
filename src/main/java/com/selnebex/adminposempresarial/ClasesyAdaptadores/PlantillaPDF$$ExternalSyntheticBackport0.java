/*
 * Declares an empty final class with no fields or methods, so it holds no state and adds no
 * behavior.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

public final class PlantillaPDF$$ExternalSyntheticBackport0 {
}
