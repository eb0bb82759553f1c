package omid.code.item;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lets the user pick an image and uploads it to the web service with its ImageType code. The
 * activity hands its results on to onActivityResult; after the upload File.Url holds the image's
 * address and the listeners hear about it on the main thread.
 */
public class uploadImage {

    public static final int REQUEST_CODE = 500;

    private Activity mActivity;
    private ItemsClass.File file = new ItemsClass.File();
    private ItemsClass.ImageType type = ItemsClass.ImageType.None;
    private List<UploadListener> listeners = new ArrayList<>();

    public uploadImage(Activity activity) {
        this.mActivity = activity;
    }

    public void addListener(UploadListener l) {
        this.listeners.add(l);
    }

    public void Import(ItemsClass.File file, ItemsClass.ImageType type) {
        Import(file, type, 0, 0);
    }

    /**
     * x:y is the crop ratio the screen wants. No crop library is available, so the picked image is
     * uploaded as it is and the ratio is not used.
     */
    public void Import(ItemsClass.File file, ItemsClass.ImageType type, int x, int y) {
        this.file = file;
        this.type = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE)
            return;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            for (UploadListener listener : listeners) {
                listener.failed();
            }
            return;
        }
        new Upload(file, type, data.getData()).execute();
    }

    /**
     * Reads the picked image, POSTs it to <service>/UploadImage?Type=<code>&Name=<name> and reads
     * the reply as ItemsClass.Images.
     */
    private class Upload extends AsyncTask<Void, Void, Boolean> {

        private final ItemsClass.File file;
        private final ItemsClass.ImageType type;
        private final Uri uri;
        private final String address;

        Upload(ItemsClass.File file, ItemsClass.ImageType type, Uri uri) {
            this.file = file;
            this.type = type;
            this.uri = uri;
            this.address = new WebService(mActivity, null, null, null).WebServiceAddress;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ContentResolver resolver = mActivity.getContentResolver();
                InputStream input = resolver.openInputStream(uri);
                if (input == null)
                    return false;
                byte[] body = UploadFile.ReadAll(input);

                String reply = UploadFile.Post(address + "/UploadImage?Type=" + type.type
                        + "&Name=" + URLEncoder.encode(GetName(resolver), "UTF-8"), body);
                ItemsClass.Images images = new ItemsClass.Images().SetIn(new JSONObject(reply));
                if (!MTC.isTextValid(images.Image))
                    return false;
                file.Url = images.Image;
                return true;
            } catch (Exception e) {
                Log.d("UPLOADING", "uploadImage: " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            for (UploadListener listener : listeners) {
                if (result)
                    listener.done(file);
                else
                    listener.failed();
            }
        }

        // The provider's display name, else the Uri's last segment; an extension from the type
        // when the name has none.
        private String GetName(ContentResolver resolver) {
            String name = null;
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } catch (Exception e) {
                Log.d("UPLOADING", "name: " + e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            if (!MTC.isTextValid(name))
                name = uri.getLastPathSegment();
            if (!MTC.isTextValid(name))
                name = "image";
            if (!name.contains(".")) {
                String extension = null;
                try {
                    String mime = resolver.getType(uri);
                    if (mime != null)
                        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                } catch (Exception e) {
                    Log.d("UPLOADING", "type: " + e);
                }
                name += "." + (MTC.isTextValid(extension) ? extension : "jpg");
            }
            return name;
        }
    }

    public interface UploadListener {
        public void done(ItemsClass.File file);

        public void failed();
    }
}
