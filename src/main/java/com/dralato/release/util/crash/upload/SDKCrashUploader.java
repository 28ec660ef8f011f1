/*
 * Uploads crashes saved under filesDir/log/crash, each a <id>_crash.log JSON report with an
 * optional <id>_log.log beside it. For each report it sends the metadata first, then the log, then
 * the crash file, and deletes each file once its upload succeeds; any failure leaves the remaining
 * files for a later call.
 */
package com.dralato.release.util.crash.upload;

import android.app.Application;

import com.dralato.release.api.CrashReportMetadata;
import com.dralato.release.service.CrashReportService;
import com.dralato.release.util.SDKUtils;

import java.io.File;
import java.io.FileInputStream;

public class SDKCrashUploader {

    private static final SDKCrashUploader INSTANCE = new SDKCrashUploader();

    private final CrashReportService crashReportService = new CrashReportService();

    public static SDKCrashUploader getInstance() {
        return INSTANCE;
    }

    public void uploadCachedCrashes(Application application) {
        File[] files = new File(application.getFilesDir(), "log/crash").listFiles();
        // listFiles gives null when the folder is missing, which is treated as an empty folder.
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith("_crash.log")) {
                upload(file, new File(file.getPath().replace("_crash.log", "_log.log")));
            }
        }
    }

    private void upload(File crashFile, File logFile) {
        try {
            // A report that cannot be read or is not JSON is skipped and stays on disk.
            CrashReportMetadata metadata = new CrashReportMetadata(SDKUtils.readText(new FileInputStream(crashFile)));
            crashReportService.uploadMetadata(metadata, success -> {
                if (success) {
                    uploadFiles(metadata, crashFile, logFile);
                }
            });
        } catch (Exception ignored) {
        }
    }

    // The crash file goes last, so that a crash whose log was refused is found again.
    private void uploadFiles(CrashReportMetadata metadata, File crashFile, File logFile) {
        // length is 0 for a missing or deleted log, so once the log is up, the recursive call
        // picks the crash file.
        File file = logFile.length() > 0 ? logFile : crashFile;
        crashReportService.uploadFile(metadata.getPlatformId(), metadata.getCrashId(), file, success -> {
            if (success && file.delete()) {
                if (file == crashFile) {
                    // Clears a log that was empty and so was never uploaded.
                    logFile.delete();
                } else {
                    uploadFiles(metadata, crashFile, logFile);
                }
            }
        });
    }
}
