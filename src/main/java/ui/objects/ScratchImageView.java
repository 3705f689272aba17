/*
 * Copies the given bitmap into a mutable cover that onDraw stretches over the image. Touch strokes
 * are traced into a path and erased from the cover with a clearing paint, and the wiped share is
 * sampled and reported when the finger lifts. reveal clears the whole cover and reports onRevealed
 * once, and after that touches are swallowed.
 */
package ui.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView covered by a scratch layer (the bitmap given) that the finger wipes away. The
 * listener hears the wiped share (0 to 1) after each stroke and when all is revealed.
 */
public class ScratchImageView extends ImageView {

    public interface IRevealListener {
        void onRevealed(ScratchImageView iv);

        void onRevealPercentChangedListener(ScratchImageView siv, float percent);
    }

    private final Bitmap cover;

    private final Canvas coverCanvas;

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private IRevealListener revealListener;

    private boolean revealed = false;

    public ScratchImageView(Context context, Bitmap scratchBitmap) {
        super(context);
        // Canvas needs a mutable bitmap, and the ARGB_8888 copy keeps the alpha that wipedShare
        // reads.
        cover = scratchBitmap.copy(Bitmap.Config.ARGB_8888, true);
        coverCanvas = new Canvas(cover);
        // CLEAR makes the stroked pixels transparent, so the image underneath shows through.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        // The width is in cover pixels: a 400x300 cover gets a 40 px stroke.
        eraser.setStrokeWidth(Math.max(cover.getWidth(), cover.getHeight()) / 10f);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    public void reveal() {
        cover.eraseColor(Color.TRANSPARENT);
        invalidate();
        // The flag keeps onRevealed to one call if reveal runs again.
        if (!revealed) {
            revealed = true;
            if (revealListener != null) revealListener.onRevealed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(cover, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a zero size the scaling below would divide by zero, so those touches are consumed
        // without drawing.
        if (revealed || getWidth() == 0 || getHeight() == 0) return true;
        // Maps view coordinates to cover pixels, since the cover is stretched to the view: a view
        // 800 wide over a cover 400 wide turns x = 600 into 300.
        float x = event.getX() * cover.getWidth() / getWidth(), y = event.getY() * cover.getHeight() / getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // The whole path is redrawn on each move; clearing pixels that are already clear
                // changes nothing.
                coverCanvas.drawPath(path, eraser);
                break;
            case MotionEvent.ACTION_UP:
                coverCanvas.drawPath(path, eraser);
                if (revealListener != null) revealListener.onRevealPercentChangedListener(this, wipedShare());
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The share of the cover already wiped, measured on a grid of sample points.
     */
    private float wipedShare() {
        // The grid is about 40 by 40: a 400x300 cover gives steps 10 and 7, so 40 x 43 = 1720
        // samples.
        int stepX = Math.max(1, cover.getWidth() / 40), stepY = Math.max(1, cover.getHeight() / 40), wiped = 0, all = 0;
        for (int x = 0; x < cover.getWidth(); x += stepX) {
            for (int y = 0; y < cover.getHeight(); y += stepY) {
                all++;
                if (Color.alpha(cover.getPixel(x, y)) == 0) wiped++;
            }
        }
        // all is 0 only for an empty cover, which counts as fully wiped.
        return all == 0 ? 1f : (float) wiped / all;
    }
}
