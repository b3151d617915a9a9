/*
 * Scales an ImageView's drawable with an explicit matrix so that it fills one dimension of the
 * view and hugs one edge. The edge comes from the ImagePosition read from the view's styled
 * attributes. setFrame reapplies the matrix after each bounds change, but only when the scale type
 * is MATRIX.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hqy.yzj.R;

public class MatrixImageView extends ImageView {
    private ImagePosition scalePosition;

    public MatrixImageView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public MatrixImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MatrixImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * LEFT and RIGHT scale by the height ratio. BOTTOM and the remaining case scale by the width
     * ratio; the remaining case is TOP, or a null scalePosition when no attributes were given.
     * Each case is anchored so the chosen edge stays fixed.
     */
    private void applyMatrixScale() {
        if (getDrawable() == null) {
            return;
        }
        Matrix mat = getImageMatrix();
        mat.reset();

        float testHeight = getHeight();
        float testWidth = getWidth();
        float imgHeight = getDrawable().getIntrinsicHeight();
        float imgWidth = getDrawable().getIntrinsicWidth();

        float scalePercentX = testWidth / imgWidth;
        float scalePercentY = testHeight / imgHeight;

        if (scalePosition == ImagePosition.LEFT) {
            mat.postScale(scalePercentY, scalePercentY, 0, 0);
        } else if (scalePosition == ImagePosition.RIGHT) {
            // Moving the image to the right edge first and then scaling about (testWidth, 0) keeps
            // that edge in place. Example: a 200x100 view and a 50x50 image give a translate of
            // 150 and a scale of 2, so the image spans x 100 to 200.
            mat.postTranslate(testWidth - imgWidth, 0);
            mat.postScale(scalePercentY, scalePercentY, testWidth, 0);
        } else if (scalePosition == ImagePosition.BOTTOM) {
            mat.postTranslate(0, (testHeight - imgHeight));
            mat.postScale(scalePercentX, scalePercentX, 0, testHeight);
        } else {
            mat.postScale(scalePercentX, scalePercentX, 0, 0);
        }

        setImageMatrix(mat);
    }

    private void initAttrs(Context context,  AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MatrixImageView, 0, 0);
            try {
                // The int is used as an index into values(), which works because each constant's
                // nativeInt equals its ordinal. A value outside 0 to 3 throws.
                scalePosition = ImagePosition.values()[a.getInt(0, ImagePosition.TOP.nativeInt)];
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean retval = super.setFrame(l, t, r, b);
        if (getScaleType() == ScaleType.MATRIX) {
            applyMatrixScale();
        }
        return retval;
    }

    public enum ImagePosition {
        LEFT(0),
        TOP(1),
        RIGHT(2),
        BOTTOM(3);

        final int nativeInt;

        ImagePosition(int ni) {
            nativeInt = ni;
        }
    }
}
