/*
 * Helpers: one checks whether the app runs in its main process, the other reads a stream into one
 * UTF-8 string.
 */
package com.dralato.release.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.io.InputStream;
import java.util.Scanner;

public class SDKUtils {

    /**
     * True when the current process's name is the app's package name.
     */
    public static boolean isMainProcess(Application application) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the entry with this process's pid decides; if no entry matches, the result is
        // false.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return application.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    public static String readText(InputStream inputStream) {
        // The \A delimiter matches only at the start of input, so the whole stream is one token;
        // an empty stream gives "", and closing the scanner closes the stream.
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
