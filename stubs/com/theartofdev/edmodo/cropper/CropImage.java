/*
 * Stand-in for Android-Image-Cropper, which no registry here serves: CropImage.activity(uri)
 * collects the options and start() opens CropImageActivity, which crops the picture's centre to
 * the aspect ratio, scales it to the requested size and answers request 203 with its file.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data == null ? null : data.getParcelableExtra("uri"));
    }

    public static class ActivityBuilder {
        private final Intent options = new Intent();

        ActivityBuilder(Uri uri) { options.putExtra("source", uri); }
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) { return this; }
        public ActivityBuilder setMinCropResultSize(int w, int h) { return put("minW", w, "minH", h); }
        public ActivityBuilder setAspectRatio(int x, int y) { return put("ratioX", x, "ratioY", y); }
        public ActivityBuilder setRequestedSize(int w, int h) { return put("reqW", w, "reqH", h); }

        private ActivityBuilder put(String k1, int v1, String k2, int v2) {
            options.putExtra(k1, v1).putExtra(k2, v2);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(options).setClass(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) { this.uri = uri; }
        public Uri getUri() { return uri; }
    }
}
