package com.selnebex.adminposempresarial.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds placeholder bitmaps whose color comes from text, so equal text always gets the same
 * color.
 */
public class GenerateImageByDes {

    // Genera un color basado en el hash completo del String
    public static int generateColorFromString(String input) {
        int hash = input.hashCode();

        // Extraer componentes de color directamente desde el hash
        int red = (hash & 0xFF0000) >> 16;
        // Only the low 24 bits of the hash are used; the top byte is ignored.
        int green = (hash & 0x00FF00) >> 8;
        int blue = (hash & 0x0000FF);

        // Ajustar el rango de los valores para evitar colores demasiado claros o demasiado oscuros
        red = (red + 128) / 2;
        // Each channel 0–255 is pulled into 64–191: 0 gives 64, 255 gives 191.
        green = (green + 128) / 2;
        blue = (blue + 128) / 2;

        return Color.rgb(red, green, blue);
    }
    /**
     * Draws a 300x300 dp square in the given color with the text wrapped in white 32 dp type and
     * centered vertically; at most 8 lines are drawn and later words are dropped.
     */
    public static Bitmap createPlaceholderImage(String letter, int color, Context context) {
        // Generar una imagen con el texto dado y el color de fondo indicado

        // Definir tamaño de la imagen
        int widthDp = 300;
        int heightDp = 300;
        int widthPx = dpToPx(widthDp, context);
        int heightPx = dpToPx(heightDp, context);

        // Crear un Bitmap vacío
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Dibujar el fondo
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, widthPx, heightPx, paint);

        // Configurar el estilo del texto
        paint.setColor(Color.WHITE);
        paint.setTextSize(dpToPx(32, context));  // Tamaño en dp convertido a px
        paint.setTextAlign(Paint.Align.CENTER);

        // Preparar el texto
        String[] words = letter.split(" ");
        StringBuilder line = new StringBuilder();
        List<String> lines = new ArrayList<>();
        // 10 dp in total, e.g. at density 2 a 600 px width leaves 580 px.
        int maxWidth = widthPx - dpToPx(10, context); // Añadimos un margen de 5dp a cada lado
        int maxLines = 8;
        int currentLine = 0;

        // Agrupar palabras en líneas que no exceden el ancho máximo
        for (String word : words) {
            String testLine = line + " " + word;
            float lineWidth = paint.measureText(testLine);

            // A single word wider than maxWidth is not broken; it gets its own line and is
            // clipped.
            if (lineWidth > maxWidth && line.length() > 0) {
                lines.add(line.toString());
                line = new StringBuilder(word);
                currentLine++;
                // Once 8 lines exist the pending line is discarded, since the check below requires
                // currentLine under maxLines.
                if (currentLine >= maxLines) {
                    break;  // Evitar más de maxLines líneas
                }
            } else {
                if (line.length() > 0) {
                    line.append(" ");
                }
                line.append(word);
            }
        }

        // Añadir la última línea si no se ha alcanzado el máximo y hay texto pendiente
        if (currentLine < maxLines && line.length() > 0) {
            lines.add(line.toString());
        }

        // Calcular la altura total del texto
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Line height is ascent plus descent with no extra leading; yPos is the first baseline so
        // the block sits centered.
        float totalTextHeight = (Math.abs(fontMetrics.ascent) + fontMetrics.descent) * lines.size();
        float yPos = (heightPx - totalTextHeight) / 2 + Math.abs(fontMetrics.ascent);

        // Dibujar cada línea de texto
        float xPos = widthPx / 2f;
        for (String textLine : lines) {
            canvas.drawText(textLine, xPos, yPos, paint);
            yPos += Math.abs(fontMetrics.ascent) + fontMetrics.descent;
        }

        return bitmap;
    }

    private static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates, e.g. 32 dp at density 2.75 gives 88 px.
        return (int) (dp * density);
    }
}
