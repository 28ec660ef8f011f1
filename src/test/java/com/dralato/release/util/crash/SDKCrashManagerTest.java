/*
 * Crashes a worker thread in a Robolectric app that ran SDKCrashManager.init. It then checks that
 * the throwable still reached the host's earlier handler, and that filesDir/log/crash holds a
 * report and a log containing a line logged before the crash.
 */
package com.dralato.release.util.crash;

import static org.junit.Assert.*;

import android.util.Log;

import com.dralato.release.ExampleHostApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHostApp.class)
public class SDKCrashManagerTest {

    /**
     * Volatile, because the crashing worker thread writes it and the test thread reads it.
     */
    private static volatile Throwable handedOn;

    @BeforeClass
    public static void installHostHandler() {
        // The host's own handler, there before init; it keeps the JVM alive.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn = throwable);
    }

    @Test
    public void crashIsSavedWithReportAndLogsThenHandedOn() throws Exception {
        Log.i("ExampleHost", "line before the crash");
        Thread.sleep(1000); // lets logcat stream the line
        RuntimeException crash = new IllegalStateException("boom", new RuntimeException("root cause"));
        Thread thread = new Thread(() -> {
            throw crash;
        }, "worker");
        thread.start();
        // The uncaught handler runs on the dying thread itself, so join returns only after it has
        // finished.
        thread.join();

        assertSame(crash, handedOn);
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/crash").listFiles();
        Arrays.sort(files); // <id>_crash.log, <id>_log.log
        String report = new String(Files.readAllBytes(files[0].toPath()));
        // (?s) lets . span newlines; the platform id, thread name, message and cause must appear
        // in that order, the order in which the builder puts them.
        assertTrue(report, report.matches("(?s).*example-platform.*worker.*IllegalStateException: boom.*root cause.*"));
        assertTrue(new String(Files.readAllBytes(files[1].toPath())).contains("line before the crash"));
    }
}
