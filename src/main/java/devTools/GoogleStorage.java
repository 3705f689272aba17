/*
 * Uploads a bitmap or a picked file to Cloud Storage on a new thread and reports back to the
 * activity that created it, which is also the listener. The whole payload is read into memory
 * first, then written in fixed parts over one POST so each part can raise a progress event. Every
 * event goes through respond, so the listener always runs on the UI thread. Each call ends with
 * exactly one final result.
 */
package devTools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.global.globalConstants;
import com.paptap.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Uploads a file or a bitmap to Cloud Storage (the host of the google_storage_domain setting) as
 * bucket/objectName, in the background. The activity hears, on the UI thread, code
 * globalConstants.PROGRESS_BAR_TIK (56) for each part sent (progress), then 1 with the stored
 * object (its "mediaLink" is the URL it is served at), or 0 when the upload failed.
 */
public class GoogleStorage {

    public enum contentType { png, pdf }

    public interface OnGoogleComplete {
        void getResponse(int responseCode, JSONObject ob);
    }

    /**
     * A 150 KiB payload is written as 64, 64 and 22 KiB, giving three progress events. An empty
     * payload writes nothing and gives none.
     */
    private static final int PART = 64 * 1024;

    private Activity activity;
    private OnGoogleComplete listener;

    /**
     * The type bound makes the caller be both the Activity and the listener, so one object fills
     * both fields.
     */
    public <T extends Activity & OnGoogleComplete> GoogleStorage(T activity) {
        this.activity = activity;
        this.listener = activity;
    }

    public void simpleUpload(String bucket, String objectName, contentType type, Uri fileUri) {
        simpleUpload(bucket, objectName, type, fileUri, null);
    }

    /**
     * Sends bmp as a PNG when it is given, else the file at fileUri.
     */
    public void simpleUpload(final String bucket, final String objectName, final contentType type, final Uri fileUri, final Bitmap bmp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject stored = null;
                HttpURLConnection con = null;
                try {
                    byte[] data;
                    // A given bitmap wins over fileUri. PNG is lossless, so the quality argument
                    // of 100 has no effect.
                    if (bmp != null) {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
                        data = png.toByteArray();
                    } else {
                        try (InputStream in = activity.getContentResolver().openInputStream(fileUri)) {
                            data = IOUtils.toByteArray(in);
                        }
                    }
                    // Only the object name is URL-encoded, so spaces and slashes in it survive the
                    // query. The bucket goes into the path as it is.
                    con = (HttpURLConnection) new URL(String.format("https://%s/upload/storage/v1/b/%s/o?uploadType=media&name=%s",
                            activity.getString(R.string.google_storage_domain), bucket, URLEncoder.encode(objectName, "utf-8"))).openConnection();
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", type == contentType.png ? "image/png" : "application/pdf");
                    // Declares the exact length up front, so the body streams without being
                    // buffered again. The loop must then write exactly data.length bytes.
                    con.setFixedLengthStreamingMode(data.length);
                    try (OutputStream out = con.getOutputStream()) {
                        for (int sent = 0; sent < data.length; sent += PART) {
                            out.write(data, sent, Math.min(PART, data.length - sent));
                            respond(globalConstants.PROGRESS_BAR_TIK, null);
                        }
                    }
                    // Only HTTP 200 has its body parsed. Any other status leaves stored null,
                    // which becomes the error result.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = con.getInputStream()) {
                            stored = new JSONObject(new String(IOUtils.toByteArray(in), "UTF-8"));
                        }
                    }
                } catch (Exception e) {
                    // A read, network or JSON failure is only logged and falls through to the
                    // error report below.
                    Log.e("GoogleStorage", bucket + "/" + objectName + ": " + e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                respond(stored == null ? globalConstants.ERROR : 1, stored);
            }
        }).start();
    }

    /**
     * Posts to the UI thread, so progress events and the final result reach the listener in the
     * order they were sent.
     */
    private void respond(final int code, final JSONObject ob) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.getResponse(code, ob);
            }
        });
    }
}
