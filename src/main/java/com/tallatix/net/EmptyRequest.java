/*
 * Supplies only a constant URL; body building and posting are inherited.
 */
package com.tallatix.net;

public class EmptyRequest extends BaseRequest{
    @Override
    public String getUrl() {
        return "";
    }
}
