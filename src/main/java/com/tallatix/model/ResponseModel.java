/*
 * Holds the three envelope fields of a server answer; callers fill them from JSON and check
 * success() before reading result as payload.
 */
package com.tallatix.model;

/**
 * Envelope of every server answer: {"code":..,"message":..,"result":".."}. result is the JSON text
 * of the payload.
 */
public class ResponseModel {

    public int code;
    public String message;
    public String result;

    /**
     * Code 200 means success; any other code is a failure.
     */
    public boolean success() {
        return code == 200;
    }
}
