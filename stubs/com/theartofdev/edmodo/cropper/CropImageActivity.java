/* Part of the stand-in for Android-Image-Cropper (see CropImage.java): the crop itself, without a UI. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops without any window, unlike the library's activity where the user moves the crop area: the
 * centred largest area of the given ratio is scaled and saved as PNG.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try (InputStream stream = getContentResolver().openInputStream(in.getParcelableExtra("source"))) {
            Bitmap source = BitmapFactory.decodeStream(stream);
            int rx = Math.max(1, in.getIntExtra("ratioX", source.getWidth())), ry = Math.max(1, in.getIntExtra("ratioY", source.getHeight()));
            int w = Math.min(source.getWidth(), source.getHeight() * rx / ry), h = w * ry / rx;
            if (w < in.getIntExtra("minW", 0) || h < in.getIntExtra("minH", 0)) throw new IllegalArgumentException("picture too small");
            Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap sized = Bitmap.createScaledBitmap(crop, in.getIntExtra("reqW", w), in.getIntExtra("reqH", h), true);
            File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".png");
            try (FileOutputStream file = new FileOutputStream(out)) {
                sized.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            // the file by its path, which an ImageView shows straight from the file
            setResult(RESULT_OK, new Intent().putExtra("uri", Uri.parse(out.getPath())));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
