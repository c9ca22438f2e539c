/*
 * Looks up a filesystem path for a Uri, giving null whenever none is found. getPath sorts document
 * Uris by their provider authority. It turns external-storage ids straight into a path and
 * rewrites download and media ids into content Uris. Those rewritten Uris, and any Uri that is not
 * a document, go to getRealPathFromURI. That method reads the _data column from the first row of a
 * content-resolver query.
 */
package com.seldalio.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把文件选择器返回的 Uri 转成文件路径
 */

public class FileUtil {

    public static String getPath(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return getRealPathFromURI(context, uri);
        }
        // Document ids have the form type:rest. For example, primary:Download/a.apk splits into
        // primary and Download/a.apk.
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // Only the primary volume maps to a path under external storage; any other volume
                // gives null.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            case "com.android.providers.downloads.documents":
                return getRealPathFromURI(context, Uri.parse("content://downloads/public_downloads/" + split[split.length - 1]));
            case "com.android.providers.media.documents":
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                // Only the image, video and audio types are queried; any other type gives null
                // without a query.
                return contentUri == null ? null : getRealPathFromURI(context, Uri.withAppendedPath(contentUri, split[1]));
            default:
                return null;
        }
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        // The resolver may return no cursor at all, for example when no provider answers the
        // authority; that means no path.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, while a cursor without a _data column throws from
            // getColumnIndexOrThrow.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            cursor.close();
        }
    }
}
