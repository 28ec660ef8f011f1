/*
 * Saves a crash to disk as two files under log/crash in the app's files directory: one holding the
 * crash text and one holding the behavior logs kept by SDKLogFileManager, joined together. Both
 * names come from the crash id, so one id maps to a fixed pair of paths and writing the same id
 * again overwrites them. Write errors are swallowed and never reach the caller.
 */
package com.dralato.release.util.crash;

import android.app.Application;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Persists crash files and behavior logs under the agreed crash directory.
 */
class SDKCrashFileWriter {

    private static final String LOG_DIR_NAME = "log";
    private static final String CRASH_DIR_NAME = "crash";
    private static final String CRASH_SUFFIX = "_crash.log";
    private static final String LOG_SUFFIX = "_log.log";

    private final Application application;
    private final SDKLogFileManager logFileManager;

    SDKCrashFileWriter(Application application, SDKLogFileManager logFileManager) {
        this.application = application;
        this.logFileManager = logFileManager;
    }

    /**
     * Does nothing without an application or a non-empty id. For id "abc" it writes abc_crash.log
     * with the content, then abc_log.log with the merged logs.
     */
    void writeCrashFiles(String crashId, String crashContent) {
        if (application == null || crashId == null || crashId.length() == 0) {
            return;
        }
        File crashDir = getCrashDir();
        if (crashDir == null) {
            return;
        }
        File crashFile = new File(crashDir, crashId + CRASH_SUFFIX);
        writeText(crashFile, crashContent);
        File behaviorLogFile = new File(crashDir, crashId + LOG_SUFFIX);
        mergeBehaviorLogs(behaviorLogFile);
    }

    private File getCrashDir() {
        File logDir = new File(application.getFilesDir(), LOG_DIR_NAME);
        File crashDir = new File(logDir, CRASH_DIR_NAME);
        // mkdirs creates both the log and crash levels; null means the directory could not be made
        // and the caller skips writing.
        if (crashDir.exists() || crashDir.mkdirs()) {
            return crashDir;
        }
        return null;
    }

    private void writeText(File targetFile, String content) {
        FileOutputStream outputStream = null;
        try {
            // Opened in overwrite mode, so a null content still leaves an existing file truncated
            // to empty.
            outputStream = new FileOutputStream(targetFile, false);
            if (content != null) {
                outputStream.write(content.getBytes("UTF-8"));
            }
            outputStream.flush();
        } catch (Exception ignored) {
        } finally {
            closeQuietly(outputStream);
        }
    }

    private void mergeBehaviorLogs(File targetFile) {
        if (logFileManager == null || targetFile == null) {
            return;
        }
        // Flushed first so buffered log lines reach disk before the files are read.
        logFileManager.flush();
        File[] candidates = logFileManager.getExistingLogFiles();
        sortByLastModified(candidates);

        FileOutputStream outputStream = null;
        try {
            // Files are appended in array order into one stream, so the order set just above
            // decides their order in the merged log.
            outputStream = new FileOutputStream(targetFile, false);
            for (int i = 0; i < candidates.length; i++) {
                copyIfExists(candidates[i], outputStream);
            }
            outputStream.flush();
        } catch (Exception ignored) {
        } finally {
            closeQuietly(outputStream);
        }
    }

    private void copyIfExists(File source, FileOutputStream outputStream) throws IOException {
        // Missing or non-file entries are skipped instead of failing the merge; read errors
        // propagate to the caller's catch.
        if (source == null || outputStream == null || !source.exists() || !source.isFile()) {
            return;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            closeQuietly(inputStream);
        }
    }

    private void sortByLastModified(File[] files) {
        if (files == null || files.length < 2) {
            return;
        }
        File first = files[0];
        File second = files[1];
        // A null or missing file gets Long.MAX_VALUE so it goes after an existing one; e.g. first
        // missing and second modified at 100 gives MAX > 100, so the two swap.
        long firstTime = first != null && first.exists() ? first.lastModified() : Long.MAX_VALUE;
        long secondTime = second != null && second.exists() ? second.lastModified() : Long.MAX_VALUE;
        if (firstTime > secondTime) {
            files[0] = second;
            files[1] = first;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
