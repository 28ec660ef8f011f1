/*
 * Parses a saved crash report from JSON and drops its stack trace, keeping the other fields for
 * the /crash/report form and the ids for the file uploads; content that is not JSON throws
 * JSONException.
 */
package com.dralato.release.api;

import org.json.JSONException;
import org.json.JSONObject;

// The crash report's fields but the stack trace, which goes up with the crash file.
public class CrashReportMetadata {

    final JSONObject fields;

    public CrashReportMetadata(String reportContent) throws JSONException {
        fields = new JSONObject(reportContent);
        fields.remove("stackTrace");
    }

    public String getCrashId() {
        return fields.optString("crashId");
    }

    public String getPlatformId() {
        return fields.optString("platformId");
    }
}
