/*
 * Supplies only the mating endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class MateRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/mating/mate";
    }
}
