/*
 * Handles an uncaught exception by having SDKCrashManager record it under a fresh random id, then
 * passes the same exception on to the handler installed before it, or ends the process when there
 * was none.
 */
package com.dralato.release.util.crash;

import android.os.Process;

import java.util.UUID;

/**
 * Uncaught exception handler used by SDK crash capture.
 */
class SDKCrashHandler implements Thread.UncaughtExceptionHandler {

    private final SDKCrashManager crashManager;
    private final Thread.UncaughtExceptionHandler previousHandler;

    SDKCrashHandler(SDKCrashManager crashManager, Thread.UncaughtExceptionHandler previousHandler) {
        this.crashManager = crashManager;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String crashId = UUID.randomUUID().toString();
            if (crashManager != null) {
                crashManager.handleCrash(crashId, thread, throwable);
            }
        } catch (Exception ignored) {
        } finally {
            // Runs even if recording failed; the != this check keeps the handler from calling
            // itself forever.
            if (previousHandler != null && previousHandler != this) {
                previousHandler.uncaughtException(thread, throwable);
            } else {
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        }
    }
}
