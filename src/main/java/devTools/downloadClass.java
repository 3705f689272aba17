package devTools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Downloads a file in the background: execute(url, localPath). The listener gets, on the UI
 * thread, this request code and the local path, or null when the download failed.
 */
public class downloadClass extends AsyncTask<String, Void, String> {

    public interface OnJsonComplete {
        void getJSON(int requestCode, String result);
    }

    private int requestCode;
    private OnJsonComplete listener;

    public downloadClass(int requestCode, OnJsonComplete listener, Context context) {
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            FileUtils.copyURLToFile(new URL(params[0]), new File(params[1]), 15000, 30000);
            return params[1];
        } catch (Exception e) {
            Log.e("downloadClass", params[0] + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.getJSON(requestCode, result);
        }
    }
}
