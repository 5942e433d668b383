/*
 * Turns the params map into a JSON object and posts it with HttpClientHelper.postJson, returning
 * the BooleanCallback that call gives back. Params start as an empty map until addParams or
 * resetParams swaps in the application's base params.
 */
package com.tallatix.net;

import com.tallatix.AhaApplication;
import com.tallatix.foundation.callback.HttpClientHelper;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest extends ApiRequest {

    public HashMap<String, Object> params = new HashMap<String, Object>();

    public void addParams(HashMap<String, Object> params) {
        // Replaces the map with the base params before merging, so caller entries override base
        // keys of the same name.
        this.params = AhaApplication.getInstance().getBaseParams();
        if (params != null && params.size() > 0) {
            this.params.putAll(params);
        }
    }

    public void resetParams() {
        this.params = AhaApplication.getInstance().getBaseParams();
    }

    public BooleanCallback send(RequestCallback requestCallback) {
        return HttpClientHelper.postJson(AhaApplication.getInstance(), getUrl(), getBody(), requestCallback);
    }

    @Override
    protected String getBody() {
        JSONObject body = new JSONObject();
        // Adds the device language only when the caller has not set one.
        if (!params.containsKey("language")) {
            params.put("language", DeviceUtil.getLanguage(AhaApplication.getInstance()));
        }
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            try {
                // An entry that JSONObject rejects is printed and left out; the other entries are
                // still sent.
                body.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return body.toString();
    }
}
