/*
 * Sends crash data to a server in two kinds of request, one for report metadata and one for a
 * crash file, and turns each JSON reply into a single success flag for the caller. Each upload
 * builds its API object, attaches a response handler, then hands it to a new NetTask for posting.
 */
package com.dralato.release.service;

import com.dralato.release.api.CrashReportFileApi;
import com.dralato.release.api.CrashReportMetadata;
import com.dralato.release.api.CrashReportParamsApi;
import com.dralato.release.net.JsonResponse;
import com.dralato.release.net.NetTask;

import java.io.File;

import org.json.JSONObject;

/**
 * 崩溃联网请求
 */
public class CrashReportService {

    /**
     * Receives the outcome of one upload; true only when the reply carried code 0.
     */
    public interface CrashReportCallback {
        void onResult(boolean success);
    }

    public void uploadMetadata(CrashReportMetadata metadata, final CrashReportCallback callback) {
        CrashReportParamsApi api = new CrashReportParamsApi(metadata);
        api.setResponse(new JsonResponse() {
            @Override
            public void requestError(String message) {
                notifyResult(callback, false);
            }

            @Override
            public void requestSuccess(JSONObject jsonObject) {
                // optInt falls back to -1 when "code" is absent or not numeric, so a reply without
                // it counts as failure, as does a null body.
                if (jsonObject == null || jsonObject.optInt("code", -1) != 0) {
                    notifyResult(callback, false);
                } else {
                    notifyResult(callback, true);
                }
            }
        });
        new NetTask().postExecute(api);
    }

    public void uploadFile(String platformId, String crashId, File file, final CrashReportCallback callback) {
        CrashReportFileApi api = new CrashReportFileApi(platformId, crashId, file);
        api.setResponse(new JsonResponse() {
            @Override
            public void requestError(String message) {
                notifyResult(callback, false);
            }

            @Override
            public void requestSuccess(JSONObject jsonObject) {
                if (jsonObject == null || jsonObject.optInt("code", -1) != 0) {
                    notifyResult(callback, false);
                } else {
                    notifyResult(callback, true);
                }
            }
        });
        new NetTask().postExecute(api);
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private void notifyResult(CrashReportCallback callback, boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
