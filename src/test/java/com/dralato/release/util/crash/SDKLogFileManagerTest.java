/*
 * Writes two and a half files' worth of lines, then checks the rotation. The older file stays near
 * the size limit and holds no line from the first file, and the newer file ends with the last
 * line.
 */
package com.dralato.release.util.crash;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SDKLogFileManagerTest {

    @Test
    public void fullFileSwitchesToTheOtherAndTheOldestLinesAreDropped() throws Exception {
        SDKLogFileManager manager = new SDKLogFileManager();
        manager.init(RuntimeEnvironment.getApplication());
        int lines = (int) SDKLogFileManager.MAX_FILE_SIZE / 400; // two and a half files
        for (int i = 0; i < lines; i++) {
            manager.writeLine(String.format("line %-994d", i)); // 1000 bytes with the newline
        }
        manager.flush();
        File[] files = manager.getExistingLogFiles();
        assertTrue(files[0].length() < SDKLogFileManager.MAX_FILE_SIZE + 1000);
        assertFalse(new String(Files.readAllBytes(files[0].toPath())).contains("line 0 "));
        assertTrue(new String(Files.readAllBytes(files[1].toPath())).endsWith(String.format("line %-994d\n", lines - 1)));
    }
}
