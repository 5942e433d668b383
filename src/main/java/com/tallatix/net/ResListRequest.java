/*
 * Supplies only the resList endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class ResListRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/resList/list";
    }
}
