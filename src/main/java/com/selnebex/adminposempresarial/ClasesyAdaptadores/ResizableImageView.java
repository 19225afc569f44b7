/*
 * Measures an ImageView so it keeps its drawable's aspect ratio while filling whichever of the
 * available width or height runs out first.
 */
package com.selnebex.adminposempresarial.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // Without a drawable there is no ratio to keep, so the standard ImageView measurement is
        // used.
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int imageHeight = d.getIntrinsicHeight();
        int imageWidth = d.getIntrinsicWidth();

        // Only the sizes are read, not the spec modes, so a height spec reporting 0 makes ratio2 0
        // and sends measurement to the width branch.
        int widthAvailable = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightAvailable = View.MeasureSpec.getSize(heightMeasureSpec);

        // Relaciones de aspecto de la imagen y del espacio disponible
        float ratio1 = imageHeight > 0 ? (float) imageWidth / imageHeight : 0;
        float ratio2 = heightAvailable > 0 ? (float) widthAvailable / heightAvailable : 0;

        int scaledWidth, scaledHeight;

        // For a 400x200 image in a 300x300 space, ratio1 = 2 is at least ratio2 = 1, so the width
        // is 300 and the height 200*300/400 = 150. A 200x400 image instead gets height 300 and
        // width 150.
        if (ratio1  >= ratio2) {
            scaledWidth = widthAvailable;
            scaledHeight = imageHeight * scaledWidth / imageWidth;
        } else {
            scaledHeight = heightAvailable;
            scaledWidth = imageWidth * scaledHeight / imageHeight;
        }

        setMeasuredDimension(scaledWidth, scaledHeight);
    }
}
