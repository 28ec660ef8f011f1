/*
 * Turns a crash into a JSON report string with the ids, the time in milliseconds, the package, the
 * device model, the OS release, the crashing thread's name, the full stack trace and the app's
 * versionName. A failure in any put keeps the fields put so far, and the JSON is still returned.
 */
package com.dralato.release.util.crash;

import android.app.Application;
import android.os.Build;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

// JSON, so that the upload can read the report back.
class SDKCrashReportBuilder {

    private final Application application;

    SDKCrashReportBuilder(Application application) {
        this.application = application;
    }

    String build(String crashId, String platformId, Thread thread, Throwable throwable) {
        JSONObject report = new JSONObject();
        StringWriter stackTrace = new StringWriter();
        // printStackTrace also writes the cause chain as "Caused by:" sections, so a wrapped root
        // cause lands in the report.
        throwable.printStackTrace(new PrintWriter(stackTrace));
        try {
            report.put("crashId", crashId);
            report.put("platformId", platformId);
            report.put("time", System.currentTimeMillis());
            report.put("packageName", application.getPackageName());
            report.put("model", Build.MODEL);
            report.put("osVersion", Build.VERSION.RELEASE);
            report.put("thread", thread.getName());
            report.put("stackTrace", stackTrace.toString());
            // Last, as a missing package info ends this block.
            report.put("versionName", application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName);
        } catch (Exception ignored) {
        }
        return report.toString();
    }
}
