package omid.code.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uploads one file to the web service. Choise lets the user pick a file (the activity's
 * onActivityResult gets request code 501 and calls Do with its path); Do uploads it in the
 * background and tells the listeners on the main thread.
 */
public class UploadFile {

    public static final int REQUEST_CODE = 501;

    private Context mContext;
    private List<ReadListener> listeners = new ArrayList<>();

    public UploadFile(Context context) {
        this.mContext = context;
    }

    public void addListener(ReadListener l) {
        this.listeners.add(l);
    }

    /**
     * Opens the system file picker; the result comes back to the activity with request code 501.
     */
    public void Choise() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Uploads the file at path to <service>/UploadFile?Name=<its name>. The listeners hear about it
     * later on the main thread (never from inside this call), so they may be added right after it.
     */
    public void Do(String path) {
        new Upload(path).execute();
    }

    private class Upload extends AsyncTask<Void, Void, String[]> {

        private final String path;
        private final String address;

        Upload(String path) {
            this.path = path;
            this.address = new WebService(mContext, null, null, null).WebServiceAddress;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                File file = new File(path);
                String name = file.getName();
                byte[] body = ReadAll(new FileInputStream(file));

                String reply = Post(address + "/UploadFile?Name=" + URLEncoder.encode(name, "UTF-8"), body);
                JSONObject jObj = new JSONObject(reply);
                String url = jObj.getString("Url");
                String replyName = jObj.optString("Name", name);
                if (!MTC.isTextValid(url))
                    return null;
                return new String[]{url, MTC.isTextValid(replyName) ? replyName : name};
            } catch (Exception e) {
                Log.d("UPLOADING", "UploadFile: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            for (ReadListener listener : listeners) {
                if (result != null)
                    listener.done(result[0], result[1]);
                else
                    listener.failed();
            }
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    static byte[] ReadAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * POSTs the raw bytes (application/octet-stream) and returns the reply body (UTF-8). A reply
     * status outside 2xx is an IOException.
     */
    static String Post(String address, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300)
                throw new IOException("HTTP " + status + " from " + address);
            return new String(ReadAll(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public interface ReadListener {
        public void done(String url, String name);

        public void failed();
    }
}
