/*
 * Hands React Native its native modules, one for downloads and one for files, and no view
 * managers. Any further module has to be added to the list built here before JavaScript can reach
 * it.
 */
package com.seldalio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.seldalio.download.DownloadApk;
import com.seldalio.file.FileModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 把原生模块交给 React Native
 */

public class SeldalioPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Both modules share the one context and are built anew on each call. JavaScript finds a
        // module by its name, so the two names must differ.
        return Arrays.<NativeModule>asList(new DownloadApk(reactContext), new FileModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
