/*
 * Posts like BaseRequest to the deviceLogin endpoint, but always starts from fresh base params.
 */
package com.tallatix.net;

import com.tallatix.AhaApplication;
import com.tallatix.foundation.callback.HttpClientHelper;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;

public class LoginRequest extends BaseRequest {
    @Override
    public BooleanCallback send(RequestCallback requestCallback) {
        // Drops anything added through addParams, so the body holds only the base params plus
        // language.
        resetParams();
        return HttpClientHelper.postJson(AhaApplication.getInstance(), getUrl(), getBody(), requestCallback);
    }

    @Override
    public String getUrl() {
        return  "http://www.api.example/lwps/deviceLogin/login";
    }
}
