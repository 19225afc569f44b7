package com.selnebex.adminposempresarial.Utils;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Number helpers for amounts; all output uses Locale.US, so the decimal mark is always '.'
 * whatever the device locale.
 */
public class Herramientas {

    /**
     * Convierte un String con formato numérico (puede incluir ',' o '$') en un valor double.
     * - Elimina cualquier carácter no numérico, excepto el signo negativo y punto decimal.
     * - Maneja números con o sin signo negativo, y con o sin decimales.
     * @param input String con el formato "$123,456.78" o "-1234.56"
     * @return double correspondiente al número en el String
     * @throws NumberFormatException si el input no contiene un número válido
     */
    public static double StringParseToDouble(String input) throws NumberFormatException {
        // Null or blank returns 0.0 instead of throwing.
        if (input == null || input.trim().isEmpty()) {
            return 0.0;  // Si es nulo o vacío, devolver 0.0 por defecto
        }

        // Eliminar todos los caracteres excepto dígitos, punto y el signo negativo
        String sanitized = input.replaceAll("[^0-9.-]", "");

        // Verificar que no quede vacío después de la limpieza
        if (sanitized.isEmpty() || sanitized.equals("-")) {
            // Every other character is dropped first: "$1,234.50" becomes "1234.50", "12abc3"
            // becomes 123, and "1,5" becomes 15 because commas are treated as separators.
            throw new NumberFormatException("El input no contiene números válidos: " + input);
        }

        // Validar que el signo menos solo aparezca al inicio
        if (sanitized.indexOf('-') > 0 || sanitized.lastIndexOf('-') > 0) {
            // Only a leading minus is accepted: "-5" passes, "5-3" and "--5" throw.
            throw new NumberFormatException("El input contiene un formato inválido: " + sanitized);
        }

        // Verificar que solo haya un punto decimal
        int dotCount = 0;
        for (char c : sanitized.toCharArray()) {
            if (c == '.') {
                dotCount++;
            }
        }
        if (dotCount > 1) {
            throw new NumberFormatException("El input contiene más de un punto decimal: " + sanitized);
        }

        // Convertir el número limpio a double
        if (sanitized.startsWith(".")) {
            // A lone "." becomes "0." and parses as 0.0; "-." becomes "-0." and gives -0.0.
            sanitized = "0" + sanitized;  // Asegurar que comience con un 0 antes del punto
        }

        if (sanitized.startsWith("-.")) {
            sanitized = "-0" + sanitized.substring(1);  // Manejar el caso de números negativos sin parte entera
        }

        return Double.parseDouble(sanitized);
    }

    public static String StringFormatterMoney(String input) {
        // Blank gives "0.00", but unparseable text throws IllegalArgumentException, unlike
        // StringFormatterNumber which falls back to "0.00". Rounds half up with grouping:
        // 1234567.891 gives "1,234,567.89".
        if (input == null || input.trim().isEmpty()) {
            return String.format(Locale.US, "%,.2f", 0.0);  // Si la entrada es nula o vacía, retornar 0.00
        }

        try {
            double value = StringParseToDouble(input);  // Convertir a double
            return String.format(Locale.US, "%,.2f", value);  // Formato con comas y 2 decimales
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Input inválido para formatear como dinero: " + input, e);
        }
    }

    /**
     * Formatea un número double como una cadena con formato monetario.
     * Utiliza comas como separador de miles y dos decimales.
     *
     * @param value El número a formatear en formato double.
     * @return El número formateado como cadena con el formato "X,XXX.xx".
     */
    public static String StringFormatterMoney(double value) {
        // NaN and infinities are formatted as text ("NaN", "Infinity"), not turned into 0.00.
        try {
            // Formatear el double con comas y dos decimales
            return String.format(Locale.US, "%,.2f", value);
        } catch (NumberFormatException e) {
            return String.format(Locale.US, "%,.2f", 0.0);  // Si hay error, retornar 0.00
        }
    }

    /**
     * Formatea una cadena de texto que representa un número y lo devuelve con 2 decimales.
     * Si la entrada es nula o vacía, retornará "0.00".
     *
     * @param input La cadena de texto que representa un número.
     * @return El número formateado como cadena con 2 decimales.
     */
    public static String StringFormatterNumber(String input) {
        // No grouping separators: "1,234.5" gives "1234.50"; text without digits yields "0.00"
        // silently.
        if (input == null || input.trim().isEmpty()) {
            return String.format(Locale.US, "%.2f", 0.00);  // Si es nulo o vacío, retornar 0.00
        }

        try {
            double value = StringParseToDouble(input);  // Convertir la cadena a double
            return String.format(Locale.US, "%.2f", value);  // Formatear con 2 decimales
        } catch (NumberFormatException e) {
            // En caso de error, retornar 0.00 como valor por defecto
            return String.format(Locale.US, "%.2f", 0.00);
        }
    }

    /**
     * Formatea un número double y lo devuelve con 2 decimales.
     *
     * @param value El valor double a formatear.
     * @return El número formateado como cadena con 2 decimales.
     */
    public static String StringFormatterNumber(double value) {
        try {
            return String.format(Locale.US, "%.2f", value);  // Formatear con 2 decimales
        } catch (NumberFormatException e) {
            return String.format(Locale.US, "%.2f", 0.00);  // En caso de error, retornar 0.00 como valor por defecto
        }
    }

    /**
     * Formatea una cadena de texto que representa un número y lo devuelve con 6 decimales.
     * Si la entrada es nula o vacía, retornará "0.000000".
     *
     * @param input La cadena de texto que representa un número.
     * @return El número formateado como cadena con 6 decimales.
     */
    public static String StringFormatterNumberSAT(String input) {
        // E.g. "0.16" gives "0.160000".
        if (input == null || input.trim().isEmpty()) {
            return String.format(Locale.US, "%.6f", 0.000000);  // Si es nulo o vacío, retornar 0.000000
        }

        try {
            double value = StringParseToDouble(input);  // Convertir la cadena a double
            return String.format(Locale.US, "%.6f", value);  // Formatear con 6 decimales
        } catch (NumberFormatException e) {
            // En caso de error, retornar 0.000000 como valor por defecto
            return String.format(Locale.US, "%.6f", 0.000000);
        }
    }

    /**
     * Formatea un número double y lo devuelve con 6 decimales.
     *
     * @param value El valor double a formatear.
     * @return El número formateado como cadena con 6 decimales.
     */
    public static String StringFormatterNumberSAT(double value) {
        try {
            return String.format(Locale.US, "%.6f", value);  // Formatear con 6 decimales
        } catch (NumberFormatException e) {
            return String.format(Locale.US, "%.6f", 0.000000);  // En caso de error, retornar 0.000000 como valor por defecto
        }
    }

    /**
     * Returns trimmed text of any TextView, EditText included; other views and null give "".
     */
    public static  String getTextET(View view) {
        String text = "";
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            if (editText.getText() != null) {
                text = editText.getText().toString().trim();
            }
        }
        else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText() != null) {
                text = textView.getText().toString().trim();
            }
        }
        return text;
    }
    /**
     * Removes two compounded rates, total / ((1+t1)(1+t2)); rates are fractions, not percents.
     * E.g. 125.28 with 0.16 and 0.08 gives 100.
     */
    public static double calcularPrecioSinImpuestos(double totalCompra, double tasa1, double tasa2) {
        // Fórmula para calcular el precio sin impuestos
        return totalCompra / (1.0 + tasa1 + tasa2 + (tasa1 * tasa2));
    }

    /**
     * Puts the names and ids a background task read into the lists a spinner shows. Call it on the
     * UI thread, so no frame draws a list while it is being refilled.
     */
    public static void llenar(List<String> lista, List<String> nombres, List<String> listaIds, List<String> ids) {
        lista.clear();
        lista.addAll(nombres);
        listaIds.clear();
        listaIds.addAll(ids);
    }

    /**
     * Ends a failed print: closes its printer socket, if it has one, and tells the user on the UI
     * thread, if the screen is still there. Safe to call from a printing thread.
     */
    public static void falloImpresion(Activity activity, BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (activity != null)
            activity.runOnUiThread(() -> Toast.makeText(activity, "No se pudo imprimir", Toast.LENGTH_SHORT).show());
    }
}
