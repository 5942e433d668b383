/*
 * Supplies only the versionCheck endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class VersionCheckRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/versionCheck/check";
    }

}
