/*
 * Callbacks through which NetTask reports a request's failure or its parsed answer.
 */
package com.dralato.release.net;

import org.json.JSONObject;

public interface JsonResponse {

    void requestError(String message);

    // Gets null where the body is no JSON object.
    void requestSuccess(JSONObject jsonObject);
}
