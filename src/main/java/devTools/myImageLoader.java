package devTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Loads pictures from a URL or from the disk cache (folders under appHelpers.diskCacheDir, such as
 * theme/<name> or bizImages/<bizId>) on a worker thread and shows them on the UI thread. Sizes are
 * in dp. A failed load leaves the view as it was (or with its placeholder).
 */
public class myImageLoader {

    private static final ExecutorService workers = Executors.newFixedThreadPool(3);

    /**
     * The last picture asked for each view, so a recycled row never shows an older answer.
     */
    private static final Map<View, String> requested = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private final Context context;

    private final File root;

    public myImageLoader(Context context) {
        this.context = context;
        root = appHelpers.diskCacheDir != null ? new File(appHelpers.diskCacheDir) : context.getCacheDir();
    }

    public void createDataDir(String dir) {
        new File(root, dir).mkdirs();
    }

    public void DeleteImage(String fileName, String dir) {
        new File(new File(root, dir), fileName).delete();
    }

    /**
     * Downloads url into dir when it isn't cached yet (blocking).
     */
    public void SaveImageFromUrl(String url, String dir) {
        cachedFile(url, dir, null);
    }

    /**
     * A local file path or a URL (cached in dir), decoded for w x h; null on failure (blocking).
     */
    public Bitmap getBitmapUrlOrFile(String urlOrPath, String dir, int w, int h) {
        try {
            File file = new File(urlOrPath);
            return decode(file.exists() ? file : cachedFile(urlOrPath, dir, null), w, h);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A drawable resource decoded for w x h.
     */
    public void setDrawebleResource(ImageView image, int drawableRes, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableRes, opts);
        opts.inSampleSize = sampleSize(opts, w, h);
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableRes, opts);
        if (bmp != null) image.setImageBitmap(bmp);
        else image.setImageResource(drawableRes);
    }

    /**
     * Cached under dir. An ImageView gets the picture, any other view gets it as background.
     */
    public void DisplayImage(String url, Activity activity, View target, String dir, int w, int h) {
        display(target, url, () -> decode(cachedFile(url, dir, null), w, h), false);
    }

    public void DisplayImage(String url, Activity activity, ImageView image, String dir, int w, int h, boolean fadeIn) {
        DisplayImage(url, activity, image, dir, w, h, null, fadeIn, 0);
    }

    public void DisplayImage(String url, Activity activity, ImageView image, String dir, int w, int h, int placeholderRes) {
        DisplayImage(url, activity, image, dir, w, h, null, false, placeholderRes);
    }

    /**
     * fileName names the cached copy (null: the URL's last segment); fadeIn fades the picture in.
     */
    public void DisplayImage(String url, Activity activity, ImageView image, String dir, int w, int h, String fileName, boolean fadeIn, int placeholderRes) {
        if (placeholderRes != 0) image.setImageResource(placeholderRes);
        display(image, url, () -> decode(cachedFile(url, dir, fileName), w, h), fadeIn);
    }

    /**
     * Not cached: fetched each time, decoded for w x h.
     */
    public void DisplayLiveImage(String url, Activity activity, ImageView image, int w, int h) {
        display(image, url, () -> decode(fetch(url), w, h), false);
    }

    /**
     * Not cached: fetched each time, up to the screen's width.
     */
    public void DisplayLiveFullImage(String url, Activity activity, ImageView image) {
        display(image, url, () -> {
            byte[] data = fetch(url);
            if (appHelpers.screenWidth == 0) return BitmapFactory.decodeByteArray(data, 0, data.length);
            BitmapFactory.Options opts = bounds(data);
            opts.inSampleSize = 1;
            while (opts.outWidth / (opts.inSampleSize * 2) >= appHelpers.screenWidth) opts.inSampleSize *= 2;
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }, false);
    }

    /**
     * An SVG icon (cached in dir as fileName) drawn at w x h in the colour colorHex.
     */
    public void DisplaySVG(String svgUrl, String fileName, ImageView image, String dir, String colorHex, int w, int h) {
        display(image, svgUrl, () -> {
            SVG svg;
            try (InputStream in = new FileInputStream(cachedFile(svgUrl, dir, fileName))) {
                svg = SVG.getFromInputStream(in);
            }
            if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0) {
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            }
            int pw = appHelpers.convertDpToPx(w), ph = appHelpers.convertDpToPx(h);
            Bitmap bmp = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            svg.renderToCanvas(canvas, new RectF(0, 0, pw, ph));
            canvas.drawColor(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN);
            return bmp;
        }, false);
    }

    private void display(final View target, final String key, final Callable<Bitmap> load, final boolean fadeIn) {
        requested.put(target, key);
        final Handler ui = new Handler(Looper.getMainLooper());
        workers.execute(() -> {
            Bitmap bmp;
            try {
                bmp = load.call();
            } catch (Exception e) {
                bmp = null;
            }
            if (bmp == null) return;
            final Bitmap result = bmp;
            ui.post(() -> {
                if (!key.equals(requested.get(target))) return;
                requested.remove(target);
                if (target instanceof ImageView) ((ImageView) target).setImageBitmap(result);
                else target.setBackground(new BitmapDrawable(target.getResources(), result));
                if (fadeIn) {
                    AlphaAnimation fade = new AlphaAnimation(0, 1);
                    fade.setDuration(300);
                    target.startAnimation(fade);
                }
            });
        });
    }

    /**
     * The cached copy of url in dir, downloaded first when missing; null when that fails.
     */
    private File cachedFile(String url, String dir, String fileName) {
        File file = new File(new File(root, dir), fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1));
        if (file.exists()) return file;
        try {
            File part = new File(file.getPath() + ".part");
            FileUtils.writeByteArrayToFile(part, fetch(url));
            return part.renameTo(file) ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            return IOUtils.toByteArray(in);
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap decode(File file, int w, int h) throws Exception {
        return decode(FileUtils.readFileToByteArray(file), w, h);
    }

    private static Bitmap decode(byte[] data, int w, int h) {
        BitmapFactory.Options opts = bounds(data);
        opts.inSampleSize = sampleSize(opts, w, h);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static BitmapFactory.Options bounds(byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        return opts;
    }

    /**
     * The largest power of two that keeps the picture at least w x h dp.
     */
    private static int sampleSize(BitmapFactory.Options opts, int w, int h) {
        int pw = appHelpers.convertDpToPx(w), ph = appHelpers.convertDpToPx(h), sample = 1;
        while (opts.outWidth / (sample * 2) >= pw && opts.outHeight / (sample * 2) >= ph) sample *= 2;
        return sample;
    }
}
