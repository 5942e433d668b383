/*
 * Supplies only the diyDetail endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class DiyDetailRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/diyDetail/detail";
    }
}
