package ui.objects;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import devTools.appHelpers;

/**
 * Picasso transformation that rounds the corners with a radius of ratio times the shorter side.
 */
public class RoundedCornersTransform implements Transformation {

    private final float ratio;

    public RoundedCornersTransform(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap rounded = appHelpers.getRoundedCornerBitmap(source, Math.round(ratio * Math.min(source.getWidth(), source.getHeight())));
        if (rounded != source) {
            source.recycle();
        }
        return rounded;
    }

    @Override
    public String key() {
        return "rounded_corners_" + ratio;
    }
}
