/*
 * Supplies the fixed endpoint that BaseRequest posts statistics events to; only getUrl is
 * overridden.
 */
package com.tallatix.net;

public class StatisticsRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return "http://www.api.example/lwps/statistics/upload";
    }
}
