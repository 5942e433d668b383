/*
 * Supplies only the sysFeedback endpoint; body building and posting are inherited.
 */
package com.tallatix.net;

public class FeedbackRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/sysFeedback/feed";
    }
}
