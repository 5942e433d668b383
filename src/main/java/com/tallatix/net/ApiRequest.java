/*
 * Contract for a request: its endpoint URL and its serialized body.
 */
package com.tallatix.net;

public abstract class ApiRequest {
    public abstract String getUrl();
    protected abstract String getBody();
}
