/*
 * Checks FileUtil against document Uris from each of its three known providers, and against
 * lookups that find no row or no provider. A Uri counts as a document only when a documents
 * provider for its authority is registered, so documentPath registers one before asking for the
 * path. The download and media cases then query RowsProvider under the downloads and media
 * authorities.
 */
package com.seldalio.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.seldalio.RowsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String documentPath(String authority, String id) {
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        // buildDocumentUri puts the id into the Uri, and getPath reads it back and splits it at
        // the colon.
        return FileUtil.getPath(app, DocumentsContract.buildDocumentUri(authority, id));
    }

    @Test
    public void documentUrisResolveByTheirProviderAndARowlessUriHasNoPath() {
        Robolectric.setupContentProvider(RowsProvider.class, "downloads");
        Robolectric.setupContentProvider(RowsProvider.class, "media");
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.apk",
                documentPath("com.android.externalstorage.documents", "primary:Download/a.apk"));
        // Only 8 is kept from msf:8, and RowsProvider prefixes the rewritten path
        // /public_downloads/8 with /sdcard.
        assertEquals("/sdcard/public_downloads/8", documentPath("com.android.providers.downloads.documents", "msf:8"));
        // image:5 selects the images content Uri, whose path external/images/media with 5 appended
        // comes back under /sdcard.
        assertEquals("/sdcard/external/images/media/5", documentPath("com.android.providers.media.documents", "image:5"));

        // A path ending in /gone gives an empty cursor, so moveToFirst fails and the result is
        // null.
        assertNull(FileUtil.getRealPathFromURI(app, Uri.parse("content://media/gone")));
        // No provider answers this authority, so the query returns no cursor and the result is
        // null.
        assertNull(FileUtil.getRealPathFromURI(app, Uri.parse("content://nobody/a.txt")));
    }
}
