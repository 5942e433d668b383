/*
 * Supplies only the tagRes endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class TagResRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/tagRes/tagList";
    }

}
