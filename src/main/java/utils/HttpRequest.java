/*
 * Posts params as a JSON body to the saved server URL plus path, on a new thread. The reply body,
 * or the error text, is delivered to the callback on the main thread.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.w38s.App;
import com.w38s.R;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequest {
    public interface Callback {
        void onError(String response);

        void onSuccess(String response);
    }

    public static void post(Context context, String path, Map<String, ?> params, Callback callback) {
        // The path is appended directly, so a saved server_url must end with "/".
        String url = ((App) context.getApplicationContext()).getPreferences().getString("server_url", context.getString(R.string.server_url)) + path;
        byte[] body = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Enabling output makes HttpURLConnection send a POST. An HTTP error status makes
                // getInputStream throw, so it reaches onError as e.toString().
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
                String response = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                handler.post(() -> callback.onSuccess(response));
            } catch (IOException e) {
                handler.post(() -> callback.onError(e.toString()));
            }
        }).start();
    }
}
