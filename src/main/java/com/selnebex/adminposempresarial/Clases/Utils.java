package com.selnebex.adminposempresarial.Clases;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Image helpers for the ESC/POS printers.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Turns a bitmap into the ESC/POS raster command GS v 0, one bit per dot, ready to be written
     * to the printer. A dot is black when the pixel is opaque (alpha of at least 128) and its
     * luminance is below 128, so a white or transparent background prints nothing. The width is
     * padded to whole bytes with white dots. The bitmap is printed at its own size: one pixel is
     * one dot (8 dots per mm on a 203 dpi printer), so it must fit the paper (384 dots on 58 mm,
     * 576 on 80 mm). Returns null when the bitmap is null or empty.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0) {
            return null;
        }
        int ancho = bmp.getWidth();
        int alto = bmp.getHeight();
        int bytesPorFila = (ancho + 7) / 8;

        int[] pixeles = new int[ancho * alto];
        bmp.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);

        byte[] comando = new byte[8 + bytesPorFila * alto];
        comando[0] = PrinterCommands.GS;
        comando[1] = 0x76; // v
        comando[2] = 0x30; // 0
        comando[3] = 0x00; // modo normal
        comando[4] = (byte) (bytesPorFila & 0xFF);
        comando[5] = (byte) ((bytesPorFila >> 8) & 0xFF);
        comando[6] = (byte) (alto & 0xFF);
        comando[7] = (byte) ((alto >> 8) & 0xFF);

        int indice = 8;
        for (int y = 0; y < alto; y++) {
            for (int b = 0; b < bytesPorFila; b++) {
                int valor = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < ancho && esNegro(pixeles[y * ancho + x])) {
                        valor |= 0x80 >> bit;
                    }
                }
                comando[indice++] = (byte) valor;
            }
        }
        return comando;
    }

    private static boolean esNegro(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        // Luminancia con los pesos de ITU-R BT.601.
        int luminancia = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminancia < 128;
    }
}
