package devTools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.global.globalConstants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

import user.userData;

/**
 * Calls the app's server. execute(url, bizId[, postBody]) runs in the background and hands the reply
 * to the listener on the UI thread with this call's request code, or with 0 when the call failed.
 * A GET carries the common parameters of userData in its query; a POST body carries them already
 * (userData.getPostStringJson).
 */
public class apiClass extends AsyncTask<String, Void, String> {

    public interface OnJsonComplete {
        void getJSON(int requestCode, String json);
    }

    private int requestCode;
    private OnJsonComplete listener;
    private Context context;

    public apiClass(Context context) {
        this(0, null, context);
    }

    public apiClass(int requestCode, OnJsonComplete listener, Context context) {
        this.requestCode = requestCode;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Synchronous GET of {paptapUrl}/api/{module}.php?action={action}; null when it failed.
     */
    public String getServerData(String module, String action) {
        return getServerData(module, action, "");
    }

    public String getServerData(String module, String action, String query) {
        return getServerData(module, action, query, null);
    }

    /**
     * As above; a postBody (userData.getPostStringJson) makes it a POST.
     */
    public String getServerData(String module, String action, String query, String postBody) {
        String url = String.format("%s/api/%s.php?action=%s", appHelpers.getSession("paptapUrl", context), module, action);
        if (!appHelpers.isNullOrEmpty(query)) {
            url += "&" + query;
        }
        return call(url, null, postBody);
    }

    @Override
    protected String doInBackground(String... params) {
        return call(params[0], params.length > 1 ? params[1] : null, params.length > 2 ? params[2] : null);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.getJSON(result == null ? globalConstants.ERROR : requestCode, result);
        }
    }

    private String call(String url, String bizId, String postBody) {
        HttpURLConnection con = null;
        try {
            if (postBody == null) {
                url += (url.contains("?") ? "&" : "?") + userData.getQueryString(bizId, context);
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (postBody != null) {
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(postBody.getBytes("UTF-8"));
                }
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                return IOUtils.toString(in, "UTF-8");
            }
        } catch (Exception e) {
            Log.e("apiClass", url + ": " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
