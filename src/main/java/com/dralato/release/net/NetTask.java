/*
 * Runs each BaseApi request on a new thread. It POSTs the body to serverUrl plus the api's path,
 * reads the answer as text, and calls the api's JsonResponse with either an error message or the
 * parsed JSON. setResponse must come before postExecute, because both callbacks go through
 * api.response.
 */
package com.dralato.release.net;

import com.dralato.release.util.SDKUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs an api's request off the calling thread and hands the result to its JsonResponse there.
 */
public class NetTask {

    public void postExecute(BaseApi api) {
        new Thread(() -> execute(api), "NetTask").start();
    }

    private void execute(BaseApi api) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BaseApi.serverUrl + api.getPath()).openConnection();
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(api.getBody());
            outputStream.close();
            // An HTTP error status throws here.
            body = SDKUtils.readText(connection.getInputStream());
        } catch (Exception e) {
            // A bad URL, a refused connection, a failing getBody or an error status all end here,
            // with the exception's text as the message.
            api.response.requestError(e.toString());
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
        } catch (Exception ignored) {
        }
        api.response.requestSuccess(jsonObject);
    }
}
