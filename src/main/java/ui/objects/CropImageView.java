/*
 * Builds an image matrix that scales the drawable by the larger of the two view-to-picture ratios,
 * then moves it left and up by the offset. Both setOffset and every frame change rebuild that
 * matrix, so it follows a new offset as well as a new size.
 */
package ui.objects;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is scaled to cover the view and shifted by an offset from its
 * top-left corner; the overflow is cropped.
 */
public class CropImageView extends ImageView {

    private int offsetX = 0, offsetY = 0;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type the view ignores the matrix that updateMatrix sets.
        setScaleType(ScaleType.MATRIX);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        // Before layout the width is 0, and an unsized drawable gives no ratio, so the matrix
        // waits for the next setFrame.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        // A 200x100 view showing a 100x100 picture gives max(2, 1) = 2, so the picture is 200x200
        // and 100 px of its height are cropped.
        float scale = Math.max((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-offsetX, -offsetY);
        setImageMatrix(matrix);
    }
}
