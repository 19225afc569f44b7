/*
 * Produces a grayscale copy of a bitmap. A new ARGB_8888 bitmap of the same width and height gets
 * a canvas, and the source is drawn onto it at the origin through a paint whose color filter
 * removes all saturation.
 */
package com.selnebex.adminposempresarial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

class Conversion_a_Gris {

    public Bitmap toGrayscale(Bitmap mBitmap) {

        int mWidth = mBitmap.getWidth();
        int mHeight = mBitmap.getHeight();

        // The result is always ARGB_8888, whatever the source's config; the source is only read by
        // drawBitmap.
        Bitmap mBitmap2 = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap2);
        Paint mPaint = new Paint();

        ColorMatrix mColorMatrix = new ColorMatrix();
        mColorMatrix.setSaturation(0);  //Saturacion 0 = escala de grises

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(mColorMatrix);

        mPaint.setColorFilter(f);   //Se dibuja la imagen original con el filtro de grises
        mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);

        return mBitmap2;
    }
}
