/*
 * Lets JavaScript pick a file through a system chooser and receive its filesystem path as a
 * promise result. pickerFile stores the caller's promise in mPickerPromise and starts the chooser
 * with a fixed request code. The listener registered in the constructor matches that code on the
 * activity result and either resolves with a path or rejects with an error code. Only one promise
 * is held, so a new pick replaces any promise still waiting.
 */
package com.seldalio.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 文件选择相关
 */

public class FileModule extends ReactContextBaseJavaModule {

    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_PICKER_CANCELLED = "E_PICKER_CANCELLED";
    private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";
    private static final String E_NO_PICKER_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
    /**
     * The listener checks this request code to tell this module's chooser result apart from other
     * activity results.
     */
    private static final int FILE_PICKER_REQUEST = 467081;
    private Context mContext;

    private Promise mPickerPromise;

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Results for other requests, or results arriving with no stored promise, are ignored.
            if (requestCode == FILE_PICKER_REQUEST && mPickerPromise != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();

                    if (uri != null) {
                        // A file URI already carries the filesystem path, so it is resolved
                        // directly without the FileUtil lookup.
                        if ("file".equalsIgnoreCase(uri.getScheme())) {
                            String filePath = uri.getPath();
                            mPickerPromise.resolve(filePath);
                            return;
                        } else {
                            String filePath;

                            // Above KITKAT FileUtil.getPath resolves the path; older releases use
                            // getRealPathFromURI instead.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                filePath = FileUtil.getPath(activity, uri);
                            } else {
                                filePath = FileUtil.getRealPathFromURI(activity, uri);
                            }
                            mPickerPromise.resolve(filePath);
                        }
                    } else {
                        mPickerPromise.reject(E_NO_PICKER_DATA_FOUND, "No select data found");
                    }
                    mPickerPromise = null;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mPickerPromise.reject(E_PICKER_CANCELLED , "File Select was cancelled");
                }
            }

        }
    };

    public FileModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here is what routes chooser results into mActivityEventListener.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "FileModule";
    }

    @ReactMethod
    public void pickerFile(final Promise promise) {
        final Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return ;
        }

        // The promise is stored before the chooser launches so the listener can settle it when the
        // result comes back.
        mPickerPromise = promise;

        try {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is accepted, limited to content that can be opened as a stream.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            final Intent chooserIntent = Intent.createChooser(intent, "Pick an File");
            currentActivity.startActivityForResult(chooserIntent, FILE_PICKER_REQUEST);
        } catch (final Exception e) {
            System.out.print("============e=============" + e);
            // A launch failure rejects with the exception and clears the promise, so no later
            // result is matched to it.
            mPickerPromise.reject(E_FAILED_TO_SHOW_PICKER, e);
            mPickerPromise = null;

        }
    }
}
