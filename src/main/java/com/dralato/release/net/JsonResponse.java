package com.dralato.release.net;

import org.json.JSONObject;

public interface JsonResponse {

    void requestError(String s);

    // Gets null where the body is no JSON object.
    void requestSuccess(JSONObject jsonObject);
}
