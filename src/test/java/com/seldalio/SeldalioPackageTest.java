/*
 * Registers the package's modules by name before each test, then calls them directly under
 * Robolectric. Download tests read the stored download id from shared preferences and inspect the
 * shadow download manager. Completion tests change a request's status, broadcast completion and
 * idle the main looper so the receiver runs. Picker tests call pickerFile and then feed an
 * activity result back through the context.
 */
package com.seldalio;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.*;
import com.seldalio.download.DownloadApk;
import com.seldalio.file.FileModule;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Each native call as JavaScript reaches it: through the modules that SeldalioPackage hands to React Native. */
@RunWith(RobolectricTestRunner.class)
public class SeldalioPackageTest {

    private static final String APK = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = new ReactApplicationContext(app);
    /**
     * This map is filled before each test and keyed by getName, so tests fetch modules by the
     * names JavaScript uses.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    /**
     * Shadow of the app's download manager, used to read back enqueued requests and to set their
     * status.
     */
    private final ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));

    @Before
    public void registerModules() {
        for (NativeModule module : new SeldalioPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /**
     * Returns the id the module stored under ng_download_apk, or -1 if nothing was stored.
     */
    private long download(String description) {
        ((DownloadApk) modules.get("DownloadApk")).downloading("https://example.com/app.apk", description);
        return app.getSharedPreferences("ng_download", 0).getLong("ng_download_apk", -1);
    }

    @Test
    public void downloadingEnqueuesTheApkAndKeepsItsId() {
        // This passes only if the stored id is the id of the request that was enqueued.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(download("")));
        assertEquals("https://example.com/app.apk", request.getUri().toString());
        assertEquals("下载", request.getTitle());
        assertEquals("目标apk正在下载", request.getDescription());
        assertEquals(APK, request.getMimeType());
        // Only the ending is asserted, so the storage directory itself is left unchecked.
        assertTrue(request.getDestination().getPath().endsWith("/Download/目标apk正在下载"));
    }

    @Test
    public void getNowVersionCallsBackWithTheManifestsVersionName() {
        Object[] answer = new Object[1];
        ((DownloadApk) modules.get("DownloadApk")).getNowVersion(args -> answer[0] = args[0]);
        // 1.0 must match the versionName of the manifest the test runs with.
        assertEquals("1.0", answer[0]);
    }

    @Test
    public void theManifestDeclaresAndUsesTheCustomPermission() throws Exception {
        PackageManager manager = app.getPackageManager();
        // The permission must be declared by this package and also listed among the permissions it
        // requests.
        assertEquals("com.seldalio", manager.getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0).packageName);
        assertTrue(Arrays.asList(manager.getPackageInfo("com.seldalio", PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.JPUSH_MESSAGE));
    }

    /**
     * The completion broadcast carries id plus sentIdOffset. An offset of 1 sends an id that
     * matches no stored download.
     */
    private long complete(int status, long sentIdOffset) {
        long id = download("v2");
        shadowOf(downloads.getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + sentIdOffset));
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    @Test
    public void aCompletedDownloadOpensTheInstaller() {
        complete(DownloadManager.STATUS_SUCCESSFUL, 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file", install.getData().getScheme());
        assertEquals(APK, install.getType());
        // Masking checks that the new-task flag is set without requiring every other flag to be
        // clear.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aFailedDownloadIsRemovedWithAToastAndAnotherIdIsLeftAlone() {
        // A success reported for the wrong id must be ignored, so no toast appears yet.
        complete(DownloadManager.STATUS_SUCCESSFUL, 1);
        assertNull(ShadowToast.getLatestToast());
        long id = complete(DownloadManager.STATUS_FAILED, 0);
        assertEquals("下载失败，删除残留文件", ShadowToast.getTextOfLatestToast());
        // The failed request must be gone from the download manager.
        assertNull(downloads.getRequest(id));
        // Neither the mismatched success nor the failure may start the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Promise pick(Activity activity, int resultCode, Intent data) {
        Promise promise = mock(Promise.class);
        ((FileModule) modules.get("FileModule")).pickerFile(promise);
        context.onActivityResult(activity, 467081, resultCode, data);
        return promise;
    }

    @Test
    public void pickerFileResolvesThePickedPath() {
        // With no activity attached to the context, the promise is rejected with
        // E_ACTIVITY_DOES_NOT_EXIST.
        verify(pick(null, Activity.RESULT_OK, null)).reject(eq("E_ACTIVITY_DOES_NOT_EXIST"), anyString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes the activity current, so pickerFile can launch the chooser from it.
        context.onHostResume(activity);
        verify(pick(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")))).resolve("/sdcard/a.txt");
        // The chooser wraps the actual GET_CONTENT intent in its EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(467081, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());

        Robolectric.setupContentProvider(RowsProvider.class, "files");
        verify(pick(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/b.txt")))).resolve("/sdcard/b.txt");
        // A result without a data Uri is rejected, and a cancelled result gets its own rejection
        // code.
        verify(pick(activity, Activity.RESULT_OK, new Intent())).reject(eq("E_NO_IMAGE_DATA_FOUND"), anyString());
        verify(pick(activity, Activity.RESULT_CANCELED, null)).reject(eq("E_PICKER_CANCELLED"), anyString());
    }
}
