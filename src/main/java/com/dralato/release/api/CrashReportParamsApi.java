/*
 * Posts a crash's metadata to /crash/report as a form body of name=value pairs, built from every
 * field left in CrashReportMetadata.
 */
package com.dralato.release.api;

import com.dralato.release.net.BaseApi;

import java.io.IOException;
import java.util.Iterator;

public class CrashReportParamsApi extends BaseApi {

    private final CrashReportMetadata metadata;

    public CrashReportParamsApi(CrashReportMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    protected String getPath() {
        return "/crash/report";
    }

    @Override
    protected byte[] getBody() throws IOException {
        StringBuilder body = new StringBuilder();
        Iterator<String> names = metadata.fields.keys();
        while (names.hasNext()) {
            String name = names.next();
            // An "&" goes before every pair but the first, and optString turns numbers such as
            // time into text; crashId c1 and platformId p1 give crashId=c1&platformId=p1, in
            // keys() order.
            body.append(body.length() == 0 ? "" : "&").append(param(name, metadata.fields.optString(name)));
        }
        return body.toString().getBytes("UTF-8");
    }
}
