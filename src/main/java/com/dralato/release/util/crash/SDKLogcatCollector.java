/*
 * Runs logcat, filtered to this process's pid with timestamped lines, and copies each line into
 * SDKLogFileManager on a daemon thread. stopAndFlush ends logcat, waits briefly for the reader and
 * flushes the log files, so the lines are on disk before they are read back.
 */
package com.dralato.release.util.crash;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// Copies this app's logcat lines into the log files.
class SDKLogcatCollector {

    private final SDKLogFileManager logFileManager;
    private Process process;
    private Thread readerThread;

    SDKLogcatCollector(SDKLogFileManager logFileManager) {
        this.logFileManager = logFileManager;
    }

    // Without a logcat command the collector stays off.
    synchronized void start() {
        try {
            process = new ProcessBuilder("logcat", "-v", "time", "--pid=" + android.os.Process.myPid()).start();
        } catch (IOException e) {
            return;
        }
        readerThread = new Thread(this::copyLines, "SDKLogcatCollector");
        // The thread is a daemon, so a reader blocked on logcat never keeps the process alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private void copyLines() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logFileManager.writeLine(line);
            }
        } catch (IOException ignored) {
        }
    }

    // Lets the reader copy the lines that logcat already sent.
    synchronized void stopAndFlush() {
        if (process != null) {
            process.destroy();
            try {
                // The join waits at most one second; if logcat never started, only the flush runs.
                readerThread.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        logFileManager.flush();
    }
}
