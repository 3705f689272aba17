/*
 * A live connection for the current business and this device. openSocket builds the address from
 * the websocket_url resource, the business id and the URL-encoded device id, then connects. Each
 * text message is parsed as JSON and handed to the activity on its UI thread. Failures are only
 * logged. closeSocket closes the stored socket and forgets it.
 */
package devTools;

import android.app.Activity;
import android.util.Log;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;

import java.net.URI;
import java.net.URLEncoder;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import user.userData;

/**
 * The business app's live channel (the websocket_url setting): the server sends this device's
 * prizes of the current business ({"type": "point"|"scratch", "data": ...}), which reach the
 * activity on the UI thread. One socket at a time.
 */
public class BobileWebSocket {

    public interface OnMessage {
        void onMessageWebSocket(JSONObject json);
    }

    /**
     * The single stored client, shared by openSocket and closeSocket.
     */
    private static WebSocketClient socket;

    /**
     * The activity must also implement OnMessage, so it can both run code on its UI thread and
     * receive messages.
     */
    public static <T extends Activity & OnMessage> void openSocket(final T activity) {
        try {
            socket = new WebSocketClient(new URI(String.format("%s?bizid=%s&deviceID=%s", activity.getString(R.string.websocket_url),
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), URLEncoder.encode(userData.getDeviceId(), "utf-8")))) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                    try {
                        final JSONObject json = new JSONObject(message);
                        // Java-WebSocket calls back on its own thread, so views may only be
                        // touched after switching threads here.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.onMessageWebSocket(json);
                            }
                        });
                    } catch (Exception e) {
                        // A message that is not JSON is logged with its text and dropped.
                        Log.e("BobileWebSocket", message + ": " + e);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception e) {
                    Log.e("BobileWebSocket", String.valueOf(e));
                }
            };
            // connect() returns at once and connects in the background; errors arrive in onError.
            socket.connect();
        } catch (Exception e) {
            Log.e("BobileWebSocket", String.valueOf(e));
        }
    }

    public static void closeSocket() {
        if (socket != null) {
            socket.close();
            // Clearing the field makes a second closeSocket call do nothing.
            socket = null;
        }
    }
}
