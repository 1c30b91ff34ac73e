package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for picked images.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * A readable file path for the uri: file:// (or a bare path) gives its path, content:// gives
     * the MediaStore path when that file can be read, else a copy in the cache dir. null if the
     * content cannot be read.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) return null;

        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }

        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = queryDataColumn(context, uri);
            if (path != null && new File(path).canRead()) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    /** The legacy MediaStore DATA column, or null. */
    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            // no DATA column for this provider
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /** Copies the content to cacheDir/uri_<hash> (replaced on each call for the same uri). */
    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.toString().hashCode()));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
