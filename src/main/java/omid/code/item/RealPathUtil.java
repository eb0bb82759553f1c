package omid.code.item;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a path of a readable file.
 */
public class RealPathUtil {

    public RealPathUtil() {
    }

    /**
     * A "file" Uri gives its own path. A "content" Uri gives the provider's _data column when it
     * has one; otherwise its content is copied into the app's cache folder and that copy's path is
     * returned. "" when neither works.
     */
    public String getRealPath(Context context, Uri uri) {
        if (uri == null)
            return "";
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme))
            return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
            return "";

        String data = getColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (MTC.isTextValid(data) && new File(data).canRead())
            return data;

        return copyToCache(context, uri);
    }

    private String getColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            Log.d("RealPathUtil", column + ": " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private String copyToCache(Context context, Uri uri) {
        String name = getColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (!MTC.isTextValid(name))
            name = uri.getLastPathSegment();
        if (!MTC.isTextValid(name))
            name = "file";
        // keep only the last part of the name, so the copy stays inside the cache folder
        name = new File(name).getName();

        File out = new File(context.getCacheDir(), name);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null)
                return "";
            output = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            return out.getPath();
        } catch (Exception e) {
            Log.d("RealPathUtil", "copy: " + e.getMessage());
            return "";
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
