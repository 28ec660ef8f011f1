/*
 * Single shared instance that sets up crash capture once, and only in the main process: it creates
 * the log file manager, logcat collector, crash file writer and report builder, installs
 * SDKCrashHandler as the default uncaught handler, then starts upload of crashes cached earlier.
 * When the handler fires, handleCrash stops log collection, builds the report text and writes it
 * with the logs to disk.
 */
package com.dralato.release.util.crash;

import android.app.Application;
import android.util.Log;

import com.dralato.release.util.SDKUtils;
import com.dralato.release.util.crash.upload.SDKCrashUploader;

/**
 * Core coordinator for SDK runtime logging and crash capture.
 */
public class SDKCrashManager {

    private static final SDKCrashManager INSTANCE = new SDKCrashManager();

    private String platformId = "";
    private boolean mainProcess;
    private boolean processChecked;
    private boolean initialized;

    private SDKLogcatCollector logcatCollector;
    private SDKCrashFileWriter crashFileWriter;
    private SDKCrashReportBuilder crashReportBuilder;

    private SDKCrashManager() {
    }

    public static SDKCrashManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        try {
            initInternal(application);
        } catch (Exception ignored) {
        }
    }

    public void init(Application application, String platformId) {
        // Stored before init runs, so a later call replaces the id used in reports even after
        // setup is done.
        this.platformId = platformId == null ? "" : platformId;
        init(application);
    }

    private synchronized void initInternal(Application application) {
        // The initialized flag, read under the lock, turns repeat or concurrent calls into no-ops.
        if (application == null || initialized) {
            return;
        }
        checkMainProcess(application);
        if (!mainProcess) {
            return;
        }
        Log.e("YYReleaseSDK", "SDKCrashManager initInternal");
        SDKLogFileManager logFileManager = new SDKLogFileManager();
        logFileManager.init(application);
        logcatCollector = new SDKLogcatCollector(logFileManager);
        crashFileWriter = new SDKCrashFileWriter(application, logFileManager);
        crashReportBuilder = new SDKCrashReportBuilder(application);

        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // An existing SDKCrashHandler is left in place, so one is not wrapped inside another.
        if (!(previousHandler instanceof SDKCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new SDKCrashHandler(this, previousHandler));
        }
        logcatCollector.start();
        initialized = true;

        //发现已存在的崩溃信息，上传到服务器
        SDKCrashUploader.getInstance().uploadCachedCrashes(application);
    }

    /**
     * Holds the same lock as initInternal. Logcat is stopped and flushed before the writer merges
     * the log files, so the merge reads the final lines.
     */
    synchronized void handleCrash(String crashId, Thread thread, Throwable throwable) {
        if (!mainProcess || !initialized) {
            return;
        }
        if (logcatCollector != null) {
            logcatCollector.stopAndFlush();
        }
        String content = "";
        if (crashReportBuilder != null) {
            content = crashReportBuilder.build(crashId, platformId, thread, throwable);
        }
        if (crashFileWriter != null) {
            crashFileWriter.writeCrashFiles(crashId, content);
        }
    }

    private void checkMainProcess(Application application) {
        if (processChecked || application == null) {
            return;
        }
        mainProcess = SDKUtils.isMainProcess(application);
        // Cached so SDKUtils.isMainProcess is asked at most once.
        processChecked = true;
    }
}
