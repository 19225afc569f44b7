/*
 * Keeps one process-wide screen orientation in a static field, starting as sensor-driven, which
 * can be set from small settings codes 1 to 4. From that orientation it also derives how many grid
 * columns to show.
 */
package com.selnebex.adminposempresarial.Utils;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class OrientationManager {
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    // Establecer la orientación
    public static void setOrientation(int newOrientation) {
        orientation = newOrientation;
    }

    // Obtener la orientación
    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientationFromValue(int value) {
        setOrientation(getOrientationFromValue(value));
    }

    // Calcular el número de columnas basado en la orientación
    public static int calculateSpanCount(Context context) {
        int orientation = getOrientation();
        // Only the two portrait values give 3 columns; the landscape values and the sensor default
        // all give 6.
        return (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ? 3 : 6; // 3 columnas para portrait, 6 para landscape
    }


    /**
     * Codes 1 to 4 give portrait, landscape, reverse landscape and reverse portrait; any other
     * value, 0 or negative included, falls back to sensor orientation.
     */
    public static int getOrientationFromValue(int orientationValue) {
        switch (orientationValue) {
            case 1:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 1
            case 2:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // 0
            case 3:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; // 8
            case 4:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; // 9
            default:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR; // 4
        }
    }

}
