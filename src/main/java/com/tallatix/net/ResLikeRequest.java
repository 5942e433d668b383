/*
 * Supplies only the resLike like endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class ResLikeRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/resLike/like";
    }
}
