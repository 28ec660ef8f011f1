/*
 * Uploads one crash file as a POST to /crash/file. The platform id, crash id and file name go
 * URL-encoded in the query, and the file's whole text is the body; NetTask asks for both.
 */
package com.dralato.release.api;

import com.dralato.release.net.BaseApi;
import com.dralato.release.util.SDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sends one text file of a crash as the body; the ids and the file name go in the query.
 */
public class CrashReportFileApi extends BaseApi {

    private final String platformId;
    private final String crashId;
    private final File file;

    public CrashReportFileApi(String platformId, String crashId, File file) {
        this.platformId = platformId;
        this.crashId = crashId;
        this.file = file;
    }

    @Override
    protected String getPath() throws IOException {
        return "/crash/file?" + param("platformId", platformId) + "&" + param("crashId", crashId)
                + "&" + param("name", file.getName());
    }

    @Override
    protected byte[] getBody() throws IOException {
        // The file is read as UTF-8 text and encoded back to UTF-8 bytes, and readText closes the
        // stream; an empty file gives an empty body.
        return SDKUtils.readText(new FileInputStream(file)).getBytes("UTF-8");
    }
}
