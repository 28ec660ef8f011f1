/*
 * Keeps a bounded log of text lines in behavior_0.log and behavior_1.log under filesDir/log. init
 * must run before writeLine. All methods are synchronized, so the logcat reader and the flushing
 * callers share one stream and one size count.
 */
package com.dralato.release.util.crash;

import android.app.Application;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Two log files: when one is full, writing empties the other and goes on there.
class SDKLogFileManager {

    /**
     * 256 KiB is 262144 bytes. The size is checked before each write, so a file can go past the
     * limit by up to one line.
     */
    static final long MAX_FILE_SIZE = 256 * 1024;

    private final File[] logFiles = new File[2];
    private int current;
    private long currentSize;
    private OutputStream outputStream;

    synchronized void init(Application application) {
        File logDir = new File(application.getFilesDir(), "log");
        logDir.mkdirs();
        logFiles[0] = new File(logDir, "behavior_0.log");
        logFiles[1] = new File(logDir, "behavior_1.log");
        // Goes on with the newer file of an earlier run.
        current = logFiles[1].lastModified() > logFiles[0].lastModified() ? 1 : 0;
        // lastModified is 0 for a missing file, so a first run starts on behavior_0; open(true)
        // then appends to whichever file was chosen.
        open(true);
    }

    synchronized void writeLine(String line) {
        try {
            if (currentSize >= MAX_FILE_SIZE) {
                outputStream.close();
                current = 1 - current;
                open(false);
            }
            byte[] bytes = (line + "\n").getBytes("UTF-8");
            outputStream.write(bytes);
            currentSize += bytes.length;
        } catch (Exception ignored) {
        }
    }

    synchronized void flush() {
        try {
            outputStream.flush();
        } catch (Exception ignored) {
        }
    }

    synchronized File[] getExistingLogFiles() {
        // Gives the older file first, then the one being written; the other file exists only after
        // a first switch.
        File other = logFiles[1 - current];
        return other.exists() ? new File[]{other, logFiles[current]} : new File[]{logFiles[current]};
    }

    private void open(boolean append) {
        File file = logFiles[current];
        // Appending keeps the size from an earlier run, while a switch truncates the other file
        // and so drops its oldest lines.
        currentSize = append ? file.length() : 0;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file, append));
        } catch (IOException e) {
            outputStream = null;
        }
    }
}
