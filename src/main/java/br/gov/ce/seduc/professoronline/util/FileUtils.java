package br.gov.ce.seduc.professoronline.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * True when the content type of the Uri is an image type.
     */
    public static boolean isImage(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return type != null && type.startsWith("image/");
    }

    /**
     * Deletes the file, or the directory with everything inside it.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
