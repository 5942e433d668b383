/*
 * Supplies only the resDetail endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class ResDetailRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/resDetail/detail";
    }
}
