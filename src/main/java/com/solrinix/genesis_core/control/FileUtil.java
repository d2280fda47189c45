/*
 * Copies content behind a uri into the app's cache folder so it can be read as a plain File.
 */
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies the content behind the uri to a file of the same name in the cache folder. */
    public static File from(Context context, Uri uri) throws IOException {
        String name = null;
        // The display name from the content resolver is preferred; a query that returns no row
        // leaves name null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        }
        // Fallback: the last segment of the uri path.
        if (name == null || name.isEmpty()) name = new File(String.valueOf(uri.getPath())).getName();
        // A file already in the cache under that name is overwritten.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return file;
    }
}
