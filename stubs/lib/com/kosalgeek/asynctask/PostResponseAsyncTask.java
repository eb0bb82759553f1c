// Stand-in for kosalgeek's com.kosalgeek.asynctask.PostResponseAsyncTask (the library is not served
// by any registry). An AsyncTask that POSTs a map form-encoded (UTF-8) to the URL given to
// execute(url) and hands the reply body to AsyncResponse.processFinish on the main thread; on any
// failure (no connection, non-2xx status) it hands over "" instead and never throws to the caller.
package com.kosalgeek.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "PostResponseAsyncTask";
    private static final int TIMEOUT_MS = 20000;

    private final Map<String, String> postData;
    private final AsyncResponse delegate;

    public PostResponseAsyncTask(Context context, AsyncResponse delegate) {
        this(context, new HashMap<String, String>(), false, delegate);
    }

    /** showLoading is accepted and ignored: this stand-in shows no progress dialog. */
    public PostResponseAsyncTask(Context context, Map<String, String> postData, boolean showLoading,
                                 AsyncResponse delegate) {
        this.postData = postData;
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(toAscii(urls[0])).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w(TAG, "HTTP " + status + " from " + urls[0]);
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                buffer.write(chunk, 0, n);
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "POST to " + urls[0] + " failed", e);
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }

    /** Percent-encodes (UTF-8) any non-ASCII characters of the URL, as a browser would. */
    private static String toAscii(String url) {
        try {
            return new URI(url).toASCIIString();
        } catch (Exception e) {
            return url;
        }
    }
}
