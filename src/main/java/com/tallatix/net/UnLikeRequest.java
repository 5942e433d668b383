/*
 * Supplies only the resLike unLike endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class UnLikeRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/resLike/unLike";
    }
}
