/*
 * Base of the upload requests: a subclass supplies the path with its query and the body bytes, and
 * NetTask posts them to serverUrl plus that path, reporting to the response set here.
 */
package com.dralato.release.net;

import java.io.IOException;
import java.net.URLEncoder;

public abstract class BaseApi {

    /**
     * The server's address; a host or a test may set it, a JVM takes -Dcrash.report.server.
     */
    public static String serverUrl = System.getProperty("crash.report.server", "http://localhost:8765");

    JsonResponse response;

    public void setResponse(JsonResponse response) {
        this.response = response;
    }

    protected abstract String getPath() throws IOException;

    protected abstract byte[] getBody() throws IOException;

    protected static String param(String name, String value) throws IOException {
        // Values are form-encoded in UTF-8, so a space becomes + and & or = are escaped.
        return name + "=" + URLEncoder.encode(value, "UTF-8");
    }
}
