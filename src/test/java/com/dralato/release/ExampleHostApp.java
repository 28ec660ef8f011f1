/*
 * Test host Application that starts SDKCrashManager with platform id example-platform, which the
 * crash test expects to find in the report.
 */
package com.dralato.release;

import android.app.Application;

import com.dralato.release.util.crash.SDKCrashManager;

public class ExampleHostApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKCrashManager.getInstance().init(this, "example-platform");
    }
}
