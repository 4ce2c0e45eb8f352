package pl.fenvitix.android.jellyfish.request;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import pl.fenvitix.android.mobistat.R;

/**
 * A call to the server (R.string.server_url + path) with the code given to execute() as HTTP Basic
 * credentials. An empty answer arrives as null, a JSON answer as it is, anything else as an object
 * whose "result_error" says what failed.
 */
abstract class ServerRequest extends AsyncTask<String, Void, JSONObject> {

    private final String serverUrl;
    private final RequestCallback callback;
    private final int id;

    ServerRequest(Context context, RequestCallback callback, int id) {
        this.serverUrl = context.getString(R.string.server_url);
        this.callback = callback;
        this.id = id;
    }

    abstract String getMethod();

    abstract String getPath();

    @Override
    protected void onPreExecute() {
        callback.onError(id);
    }

    @Override
    protected JSONObject doInBackground(String... code) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + getPath()).openConnection();
            connection.setRequestMethod(getMethod());
            connection.setRequestProperty("Authorization", "Basic " + code[0]);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            connection.disconnect();
            body = out.toString("UTF-8").trim();
        } catch (Exception e) {
            return error("Cannot reach the server: " + e);
        }
        try {
            return body.isEmpty() ? null : new JSONObject(body);
        } catch (JSONException e) {
            return error("Unexpected answer from the server: " + body);
        }
    }

    private static JSONObject error(String message) {
        return new JSONObject(Collections.singletonMap("result_error", message));
    }

    @Override
    protected void onPostExecute(JSONObject data) {
        callback.onFailure(id);
        callback.onResult(data, id);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
